package kohler.oncue.midtierservice.datacarrier;

import java.sql.Connection;
import java.sql.PreparedStatement;

import kohler.oncue.IDevice;
import kohler.oncue.midtierservice.ADataBaseConnection;
import kohler.power.respondprocessor.ParameterFromDevice;

/**
 * One parameter of a device, written to deviceparameters as text for people.
 */
public class ParameterCarrier implements IDataCarrier {

    private final IDevice device;
    private final ParameterFromDevice parameter;

    public ParameterCarrier(IDevice device, ParameterFromDevice parameter) {
        this.device = device;
        this.parameter = parameter;
    }

    /**
     * Replaces the device's row for the parameter. A parameter with no definition is not written.
     */
    @Override
    public void save(Connection connection) throws Exception {
        ADataBaseConnection.PdiType type = ADataBaseConnection.getParameterType(parameter.getPdiId());
        if (null == type) {
            return;
        }
        try (PreparedStatement statement = connection.prepareStatement("replace into deviceparameters (device_id, parameterdefinition_id, value) values (?, ?, ?)")) {
            statement.setInt(1, device.getDeviceID());
            statement.setInt(2, type.getId());
            statement.setString(3, ADataBaseConnection.toStringForHumanEyes(parameter.getPdiId(), parameter.getValue()));
            statement.execute();
        }
    }
}
