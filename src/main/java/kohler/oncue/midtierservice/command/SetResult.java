/*
 * Completes one request with a single update that sets status 2 and stores the given result code,
 * such as -1 for HostError.InvalidRequest.
 */
package kohler.oncue.midtierservice.command;

import java.sql.Connection;
import java.sql.PreparedStatement;

/**
 * Marks a request as done, with its result.
 */
public class SetResult extends QueuedCommand {

    private final int requestId;
    private final short resultId;

    public SetResult(int requestId, short resultId) {
        this.requestId = requestId;
        this.resultId = resultId;
    }

    @Override
    public void execute(Connection connection) throws Exception {
        // Status 2 follows 0 for new and 1 for processing; running it again on the same request
        // overwrites the earlier result.
        try (PreparedStatement statement = connection.prepareStatement("update requests set status = 2, result = ? where id = ?")) {
            statement.setShort(1, resultId);
            statement.setInt(2, requestId);
            statement.execute();
        }
    }
}
