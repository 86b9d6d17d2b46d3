package kohler.oncue.midtierservice.command;

import kohler.oncue.IDevice;

/**
 * Clears the device's address and host, and logs the disconnection with the negated number of
 * connected devices.
 */
public class DeviceDisconnected extends DeviceConnected {

    public DeviceDisconnected(IDevice device) {
        super(device, false);
    }
}
