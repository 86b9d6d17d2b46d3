/*
 * Replaces a device's deviceactivealerts rows with a copy of its alerts taken when the command is
 * built. execute deletes every row for the device and then inserts one row per alert, both on the
 * pump's connection.
 */
package kohler.oncue.midtierservice.command;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;

import kohler.oncue.IDevice;
import kohler.power.respondprocessor.DeviceEvent;

/**
 * Replaces the device's stored active alerts with its alerts as they were when the command was
 * made. An alert with no event definition is not written.
 */
public class UpdateDeviceActiveAlertsSnapShot extends QueuedCommand {

    private final IDevice device;
    private final List<DeviceEvent> activeAlerts;

    public UpdateDeviceActiveAlertsSnapShot(IDevice device) {
        this.device = device;
        // Copied now, so changes the device makes to its list after queuing do not reach this
        // command.
        this.activeAlerts = new ArrayList<>(device.getActiveAlerts());
    }

    @Override
    public void execute(Connection connection) throws Exception {
        // The insert selects the definition id by event id on each run, so an alert without a
        // definition inserts no row, and each matching definition row inserts one.
        try (PreparedStatement delete = connection.prepareStatement("delete from deviceactivealerts where device_id = ?");
                PreparedStatement insert = connection.prepareStatement("insert into deviceactivealerts (device_id, eventdefinition_id) select ?, id from host_view_event_definition where eventid = ?")) {
            delete.setInt(1, device.getDeviceID());
            delete.execute();
            for (DeviceEvent alert : activeAlerts) {
                insert.setInt(1, device.getDeviceID());
                insert.setInt(2, alert.getEventId());
                insert.execute();
            }
        }
    }
}
