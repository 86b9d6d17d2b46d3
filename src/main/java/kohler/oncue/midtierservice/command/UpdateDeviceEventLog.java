/*
 * Rebuilds a device's deviceeventlog rows from a copy of its event log taken at construction. The
 * delete runs and its statement closes first; then each event is saved through its own
 * EventCarrier.
 */
package kohler.oncue.midtierservice.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import kohler.oncue.IDevice;
import kohler.oncue.midtierservice.datacarrier.EventCarrier;
import kohler.power.respondprocessor.DeviceEvent;

/**
 * Replaces the device's stored event log with its event log as it was when the command was made.
 */
public class UpdateDeviceEventLog extends QueuedCommand {

    private final IDevice device;
    private final List<DeviceEvent> eventLog;

    public UpdateDeviceEventLog(IDevice device) {
        this.device = device;
        this.eventLog = new ArrayList<>(device.getEventLog());
    }

    @Override
    public void execute(Connection connection) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement("delete from deviceeventlog where device_id = ?")) {
            statement.setInt(1, device.getDeviceID());
            statement.execute();
        }
        // save skips any event missing from EventCarrier's cached definitions, so the stored log
        // can be shorter than the copy.
        for (DeviceEvent event : eventLog) {
            new EventCarrier(device, event).save(connection);
        }
    }
}
