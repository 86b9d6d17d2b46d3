package kohler.oncue.midtierservice.command;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Marks a request as being processed, so that RequestPump does not hand it on again.
 */
public class SetRequestProcessingProgress extends QueuedCommand {

    private final int requestId;
    private final int status;

    public SetRequestProcessingProgress(int requestId) {
        this(requestId, 1);
    }

    /**
     * Status 0 is new, 1 processing.
     */
    SetRequestProcessingProgress(int requestId, int status) {
        this.requestId = requestId;
        this.status = status;
    }

    @Override
    public void execute(Connection connection) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement("update requests set status = ? where id = ?")) {
            statement.setInt(1, status);
            statement.setInt(2, requestId);
            statement.execute();
        }
    }
}
