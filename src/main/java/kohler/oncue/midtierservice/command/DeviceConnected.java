/*
 * Writes a device's connection or disconnection to the database as one queued command. The
 * constructor fixes the direction and a signed device count. execute runs later on the pump's
 * connection: it updates the device's devices row and then adds a deviceconnectionlog row.
 */
package kohler.oncue.midtierservice.command;

import java.net.InetAddress;
import java.sql.Connection;
import java.sql.PreparedStatement;

import kohler.oncue.ConnectedDevices;
import kohler.oncue.IDevice;

/**
 * Records the device's address and this host on its devices row, and logs the connection with the
 * number of connected devices.
 */
public class DeviceConnected extends QueuedCommand {

    private final IDevice device;
    private final boolean connected;
    private final int connectionCount;

    public DeviceConnected(IDevice device) {
        this(device, true);
    }

    DeviceConnected(IDevice device, boolean connected) {
        this.device = device;
        this.connected = connected;
        // Taken at construction, so the log holds the list's size when the command is made, not
        // when the pump runs it. With 3 devices listed, a connection logs 3 and a disconnection
        // logs -3.
        this.connectionCount = (connected ? 1 : -1) * ConnectedDevices.getDeviceList().size();
    }

    @Override
    public void execute(Connection connection) throws Exception {
        String hostname = InetAddress.getLocalHost().getHostName();
        try (PreparedStatement update = connection.prepareStatement("update devices set ipaddress = ?, hostname = ? where id = ?");
                PreparedStatement log = connection.prepareStatement("insert into deviceconnectionlog (device_id, connection_count, hostname) values (?, ?, ?)")) {
            update.setString(1, connected ? device.getIpAddress() : null);
            update.setString(2, connected ? hostname : null);
            update.setInt(3, device.getDeviceID());
            update.execute();
            log.setInt(1, device.getDeviceID());
            log.setInt(2, connectionCount);
            // The host is logged in both directions, even though a disconnection writes NULL over
            // it on the devices row.
            log.setString(3, hostname);
            log.execute();
        }
    }
}
