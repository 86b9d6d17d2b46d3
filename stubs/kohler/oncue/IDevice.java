// Stand-in for the host's device type: the device connection side implements it for each device it talks to.
package kohler.oncue;

import java.util.List;

import kohler.power.respondprocessor.DeviceEvent;
import kohler.power.respondprocessor.ParameterFromDevice;

public interface IDevice {

    public int getDeviceID();

    public String getIpAddress();

    public List<ParameterFromDevice> getParameters();

    public List<DeviceEvent> getEventLog();

    public List<DeviceEvent> getActiveAlerts();

    public void addActiveAlert(DeviceEvent event);
}
