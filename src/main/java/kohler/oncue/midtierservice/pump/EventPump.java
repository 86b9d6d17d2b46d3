package kohler.oncue.midtierservice.pump;

import java.util.concurrent.BlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import kohler.oncue.midtierservice.ADataBaseConnection;
import kohler.oncue.midtierservice.datacarrier.IDataCarrier;

/**
 * Saves queued data carriers in order, for ever, on its own connection. A failing save is logged
 * and the next one runs.
 */
public class EventPump implements Runnable {

    private final BlockingQueue<IDataCarrier> queue;

    public EventPump(BlockingQueue<IDataCarrier> queue) {
        this.queue = queue;
    }

    @Override
    public void run() {
        while (true) {
            try {
                queue.take().save(ADataBaseConnection.getMyConnection(this));
            } catch (Exception ex) {
                Logger.getLogger(EventPump.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
