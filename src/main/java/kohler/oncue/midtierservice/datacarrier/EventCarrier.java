package kohler.oncue.midtierservice.datacarrier;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import kohler.oncue.IDevice;
import kohler.oncue.midtierservice.ADataBaseConnection;
import kohler.power.respondprocessor.DeviceEvent;

/**
 * One event of a device, written to deviceeventlog under its definition's row id.
 */
public class EventCarrier implements IDataCarrier {

    /**
     * Keyed by the device's event id, holding the eventdefinitions row id.
     */
    private static volatile Map<Integer, Integer> eventDefinitions = new HashMap<>();

    static {
        updateEventDefinition();
    }

    private final IDevice device;
    private final DeviceEvent event;

    public EventCarrier(IDevice device, DeviceEvent event) {
        this.device = device;
        this.event = event;
    }

    /**
     * Replaces the map with a fresh read. A failure is logged and the old map stays.
     */
    public static void updateEventDefinition() {
        try (PreparedStatement statement = ADataBaseConnection.getMyConnection(1).prepareStatement("SELECT * FROM host_view_event_definition")) {
            ResultSet rs = statement.executeQuery();
            Map<Integer, Integer> definitions = new HashMap<>();
            while (rs.next()) {
                definitions.put(rs.getInt("eventid"), rs.getInt("id"));
            }
            eventDefinitions = definitions;
        } catch (Exception ex) {
            Logger.getLogger(EventCarrier.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * An event with no definition is not written.
     */
    @Override
    public void save(Connection connection) throws Exception {
        Integer definitionId = eventDefinitions.get(event.getEventId());
        if (null == definitionId) {
            return;
        }
        try (PreparedStatement statement = connection.prepareStatement("insert into deviceeventlog (device_id, eventdefinition_id, active) values (?, ?, ?)")) {
            statement.setInt(1, device.getDeviceID());
            statement.setInt(2, definitionId);
            statement.setBoolean(3, event.isActive());
            statement.execute();
        }
    }
}
