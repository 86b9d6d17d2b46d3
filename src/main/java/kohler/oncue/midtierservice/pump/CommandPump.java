package kohler.oncue.midtierservice.pump;

import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import kohler.oncue.midtierservice.ADataBaseConnection;
import kohler.oncue.midtierservice.command.QueuedCommand;

/**
 * Executes queued commands in order, for ever, on its own connection. A failing command is logged
 * and the next one runs.
 */
public class CommandPump implements Runnable {

    private final BlockingQueue<QueuedCommand> queue;

    public CommandPump(BlockingQueue<QueuedCommand> queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        while (true) {
            try {
                queue.take().execute(ADataBaseConnection.getMyConnection(this));
            } catch (Exception ex) {
                Logger.getLogger(CommandPump.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
