// Stand-in for the host's list of connected devices, which the host fills.
package kohler.oncue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ConnectedDevices {

    private static final List<IDevice> deviceList = new CopyOnWriteArrayList<>();

    public static List<IDevice> getDeviceList() {
        return deviceList;
    }
}
