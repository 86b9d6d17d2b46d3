/*
 * Stamps one device's devices row with the database's current time, read when the pump executes
 * the command rather than when it was queued.
 */
package kohler.oncue.midtierservice.command;

import java.sql.Connection;
import java.sql.PreparedStatement;

import kohler.oncue.IDevice;

/**
 * Records when the device's initial subscription completed.
 */
public class SubscribeComplete extends QueuedCommand {

    private final IDevice device;

    public SubscribeComplete(IDevice device) {
        this.device = device;
    }

    @Override
    public void execute(Connection connection) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement("update devices set subscribecompleted = now() where id = ?")) {
            // Only the device id is read, and only at execution.
            statement.setInt(1, device.getDeviceID());
            statement.execute();
        }
    }
}
