/*
 * Saves each parameter of a copy taken at construction through ParameterCarrier, whose replace
 * into overwrites the device's row for that parameter. No delete runs, so rows for parameters
 * absent from the copy stay as they were.
 */
package kohler.oncue.midtierservice.command;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import kohler.oncue.IDevice;
import kohler.oncue.midtierservice.datacarrier.ParameterCarrier;
import kohler.power.respondprocessor.ParameterFromDevice;

/**
 * Writes the device's parameters as they were when the command was made.
 */
public class UpdateDeviceParametersSnapShot extends QueuedCommand {

    private final IDevice device;
    private final List<ParameterFromDevice> parameters;

    public UpdateDeviceParametersSnapShot(IDevice device) {
        this.device = device;
        this.parameters = new ArrayList<>(device.getParameters());
    }

    @Override
    public void execute(Connection connection) throws Exception {
        for (ParameterFromDevice parameter : parameters) {
            new ParameterCarrier(device, parameter).save(connection);
        }
    }
}
