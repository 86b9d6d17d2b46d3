// Stand-in for the host, the device connection side: it loads a service and turns lines of standard
// input into the callbacks that the host makes when devices connect, report and disconnect.
package kohler.oncue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kohler.oncue.midtierservice.IService;
import kohler.oncue.midtierservice.datatype.DataType;
import kohler.power.respondprocessor.DeviceEvent;
import kohler.power.respondprocessor.ParameterFromDevice;

public class ConsoleHost {

    /**
     * A device as the console makes it up: its lists are set by the console's lines.
     */
    public static class Device implements IDevice {

        private final int id;
        private final String ipAddress;
        public List<ParameterFromDevice> parameters = new ArrayList<>();
        public List<DeviceEvent> eventLog = new ArrayList<>();
        public List<DeviceEvent> activeAlerts = new ArrayList<>();

        public Device(int id, String ipAddress) {
            this.id = id;
            this.ipAddress = ipAddress;
        }

        @Override
        public int getDeviceID() {
            return id;
        }

        @Override
        public String getIpAddress() {
            return ipAddress;
        }

        @Override
        public List<ParameterFromDevice> getParameters() {
            return parameters;
        }

        @Override
        public List<DeviceEvent> getEventLog() {
            return eventLog;
        }

        @Override
        public List<DeviceEvent> getActiveAlerts() {
            return activeAlerts;
        }

        @Override
        public void addActiveAlert(DeviceEvent event) {
            activeAlerts.add(event);
        }
    }

    private static final Map<Integer, Device> devices = new HashMap<>();

    public static void main(String[] args) throws Exception {
        IService service = (IService) Class.forName("kohler.oncue.midtierservice." + (args.length > 0 ? args[0] : "DataTransmitQueue")).newInstance();
        service.addRequestListener((requestId, deviceId, pdiId, value)
                -> System.out.println("request " + requestId + " device " + deviceId + " pdi " + pdiId + " value " + DataType.ProductId.toString(value, 1)));
        service.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); null != line && !"quit".equals(line.trim()); line = in.readLine()) {
            try {
                if (!line.trim().isEmpty()) {
                    run(service, line.trim().split("\\s+"));
                }
            } catch (Exception ex) {
                System.out.println("cannot run \"" + line + "\": " + ex);
            }
        }
        service.shuttingDown();
        // Gives the pumps a moment to write what is still queued.
        Thread.sleep(1000);
        System.exit(0);
    }

    private static void run(IService service, String[] words) throws Exception {
        int id = Integer.parseInt(words[1]);
        switch (words[0]) {
            case "progress":
                service.setRequestProcessingProgress(id);
                return;
            case "rollback":
                service.rollbackRequestProcessing(id);
                return;
            case "result":
                service.setResult(id, Short.parseShort(words[2]));
                return;
            case "connect":
                Device device = new Device(id, words[2]);
                devices.put(id, device);
                ConnectedDevices.getDeviceList().add(device);
                service.deviceConnected(device);
                service.subscribeRIAMessage(device);
                return;
        }
        Device device = devices.get(id);
        if (null == device) {
            throw new IllegalArgumentException("no device " + id + " is connected");
        }
        switch (words[0]) {
            case "abort":
                service.abortConnecting(device);
                break;
            case "parameters":
                device.parameters = new ArrayList<>();
                for (int i = 2; i < words.length; i++) {
                    String[] pair = words[i].split("=");
                    device.parameters.add(new ParameterFromDevice(Integer.parseInt(pair[0]), DataType.ProductId.toBytes(pair[1], 1)));
                }
                service.updateParameterSnapShot(device);
                break;
            case "eventlog":
                device.eventLog = events(words);
                service.updateEventLog(device);
                break;
            case "alerts":
                device.activeAlerts = events(words);
                service.updateActiveAlert(device);
                break;
            case "subscribed":
                service.initialSubscribeCompleted(device);
                break;
            case "events":
                service.receivedEventsFromDevice(device, events(words));
                break;
            case "disconnect":
                devices.remove(id);
                ConnectedDevices.getDeviceList().remove(device);
                service.deviceDisconncted(device);
                break;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /**
     * EVENT=0|1 pairs; a bare EVENT is active.
     */
    private static List<DeviceEvent> events(String[] words) {
        List<DeviceEvent> events = new ArrayList<>();
        for (int i = 2; i < words.length; i++) {
            String[] pair = words[i].split("=");
            events.add(new DeviceEvent(Integer.parseInt(pair[0]), 1 == pair.length || "1".equals(pair[1])));
        }
        return events;
    }
}
