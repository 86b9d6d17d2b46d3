package kohler.oncue.midtierservice.command;

import java.sql.Connection;

/**
 * A database job queued by DataTransmitQueue and executed in order by CommandPump.
 */
public abstract class QueuedCommand {

    public abstract void execute(Connection connection) throws Exception;
}
