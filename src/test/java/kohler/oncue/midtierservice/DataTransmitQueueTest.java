/*
 * Starts one DataTransmitQueue on a database reset by Database.reset and checks each of its calls
 * by reading the tables back with SQL. All tests share the service and the database, so each test
 * uses its own device ids. The last test drives a separate CommandPump with its own queue, to
 * check that a failing command does not stop the next one.
 */
package kohler.oncue.midtierservice;

import static kohler.oncue.midtierservice.Database.query;
import static kohler.oncue.midtierservice.Database.expect;
import static org.junit.Assert.*;

import java.net.InetAddress;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import kohler.oncue.ConnectedDevices;
import kohler.oncue.ConsoleHost.Device;
import kohler.oncue.Identifiers;
import kohler.oncue.midtierservice.command.QueuedCommand;
import kohler.oncue.midtierservice.command.SubscribeComplete;
import kohler.oncue.midtierservice.pump.CommandPump;
import kohler.power.respondprocessor.DeviceEvent;
import kohler.power.respondprocessor.ParameterFromDevice;
import org.junit.BeforeClass;
import org.junit.Test;

public class DataTransmitQueueTest {

    /**
     * Address and host joined by a comma; concat_ws skips NULLs, so a cleared row reads as empty.
     */
    static final String ADDRESS = "select concat_ws(',', ipaddress, hostname) from devices where id = ?";
    /**
     * Definition id and active flag for each row in insertion order, such as 2:1,3:0.
     */
    static final String EVENTS = "select group_concat(eventdefinition_id, ':', active order by id) from deviceeventlog where device_id = ?";
    static final String ALERTS = "select group_concat(eventdefinition_id order by eventdefinition_id) from deviceactivealerts where device_id = ?";
    /**
     * Status and result for each request. With a NULL result only the status shows, such as 1; a
     * finished request shows something like 2:-1.
     */
    static final String REQUESTS = "select group_concat(concat_ws(':', status, result) order by id) from requests where device_id in (?, ?)";
    static String host;
    static DataTransmitQueue service;

    @BeforeClass
    public static void start() throws Exception {
        Database.reset();
        host = InetAddress.getLocalHost().getHostName();
        service = new DataTransmitQueue();
        service.start();
    }

    @Test
    public void startClearsThisHostsDevicesAndLogs() throws Exception {
        // After start, device 90 has no address and device 14 keeps its address under host other.
        // For this host, a -999 log row with count 0 and a start up state are written.
        expect("", ADDRESS, 90);
        expect("127.0.0.1,other", ADDRESS, 14);
        expect("0", "select connection_count from deviceconnectionlog where device_id = -999 and hostname = ?", host);
        expect("start up", "select state from hoststatelog where hostname = ?", host);
    }

    @Test
    public void deviceConnected() throws Exception {
        Device device = new Device(1, "127.0.0.1");
        // The device is added to the list before the call, because the logged count is the list's
        // size when the command is built.
        ConnectedDevices.getDeviceList().add(device);
        service.deviceConnected(device);
        expect("127.0.0.1," + host, ADDRESS, 1);
        expect(String.valueOf(ConnectedDevices.getDeviceList().size()), "select connection_count from deviceconnectionlog where device_id = 1");
    }

    @Test
    public void parameterSnapshotStoresDefinedParametersAsText() throws Exception {
        Device device = new Device(2, null);
        // pdiid 2 maps to definition row 1 and decodes 09 65 with divider 10. pdiid 99 has no
        // definition and is not written.
        device.parameters = Arrays.asList(new ParameterFromDevice(2, new byte[]{0x09, 0x65}), new ParameterFromDevice(99, new byte[]{1}));
        service.updateParameterSnapShot(device);
        expect("1:240.5", "select group_concat(parameterdefinition_id, ':', value) from deviceparameters where device_id = 2");
    }

    @Test
    public void eventLogSnapshotReplacesTheStoredLog() throws Exception {
        Device device = new Device(3, null);
        device.eventLog = Arrays.asList(new DeviceEvent(33, true), new DeviceEvent(34, false));
        service.updateEventLog(device);
        device.eventLog = Arrays.asList(new DeviceEvent(34, true), new DeviceEvent(999, true));
        // The second snapshot replaces the first. Event 34, now active, maps to definition 3, and
        // event 999 has no definition, which leaves 3:1.
        service.updateEventLog(device);
        expect("3:1", EVENTS, 3);
    }

    @Test
    public void activeAlertsSnapshotReplacesTheStoredAlerts() throws Exception {
        Device device = new Device(4, null);
        device.activeAlerts = Arrays.asList(new DeviceEvent(33, true), new DeviceEvent(34, true));
        service.updateActiveAlert(device);
        device.activeAlerts = Arrays.asList(new DeviceEvent(34, true));
        // Only event 34 remains, stored as definition 3.
        service.updateActiveAlert(device);
        expect("3", ALERTS, 4);
    }

    @Test
    public void initialSubscribeCompleted() throws Exception {
        service.initialSubscribeCompleted(new Device(5, null));
        // count ignores NULL, so 1 means the timestamp was set.
        expect("1", "select count(subscribecompleted) from devices where id = 5");
    }

    @Test
    public void liveEventsAreStoredUnderTheirDefinition() throws Exception {
        service.receivedEventsFromDevice(new Device(6, null), Arrays.asList(new DeviceEvent(33, true), new DeviceEvent(999, true), new DeviceEvent(34, false)));
        // Event 999 has no definition and is dropped; events 33 and 34 are stored as 2 and 3.
        expect("2:1,3:0", EVENTS, 6);
    }

    @Test
    public void requestsOfSubscribedDevicesReachTheListenersOnce() throws Exception {
        List<String> received = Collections.synchronizedList(new ArrayList<String>());
        // Records each delivery as device, pdiid and bytes.
        service.addRequestListener((requestId, deviceId, pdiId, value) -> received.add(deviceId + " " + pdiId + " " + Arrays.toString(value)));
        service.subscribeRIAMessage(new Device(7, null));
        // 230.1 converts, abc does not parse, pdiid 99 has no type, and device 8 is not
        // subscribed.
        query("insert into requests (device_id, pdiid, value) values (7, 2, '230.1'), (7, 2, 'abc'), (7, 99, '1'), (8, 2, '1')");
        // The first row is processing with no result, the two unconvertible rows are done with -1,
        // and device 8's row stays new.
        expect("1,2:-1,2:-1,0", REQUESTS, 7, 8);
        Thread.sleep(1500);
        // Only the first row is delivered: 230.1 times 10 is 2301, which is 0x08FD, and its bytes
        // print as 8 and -3.
        assertEquals(Arrays.asList("7 2 [8, -3]"), received);
    }

    @Test
    public void requestProgressRollbackAndResult() throws Exception {
        query("insert into requests (device_id, pdiid, value) values (9, 2, '1')");
        int id = Integer.parseInt(query("select id from requests where device_id = 9"));
        // Steps one request through processing, back to new, and then to done twice; the second
        // setResult overwrites the first result.
        service.setRequestProcessingProgress(id);
        expect("1", REQUESTS, 9, 9);
        service.rollbackRequestProcessing(id);
        expect("0", REQUESTS, 9, 9);
        service.setResult(id, (short) 5);
        expect("2:5", REQUESTS, 9, 9);
        service.setResult(id, Identifiers.HostError.InvalidRequest);
        expect("2:-1", REQUESTS, 9, 9);
    }

    @Test
    public void deviceDisconnectedAndAbort() throws Exception {
        // deviceDisconncted and abortConnecting both leave their device with no address and no
        // host.
        service.deviceDisconncted(new Device(10, "127.0.0.1"));
        service.abortConnecting(new Device(11, "127.0.0.1"));
        expect("", ADDRESS, 11);
        expect("", ADDRESS, 10);
        // Device 10's stored active alert row 1 is still present after disconnecting.
        expect("1", ALERTS, 10);
        // A disconnection logs the negated list size.
        expect(String.valueOf(-ConnectedDevices.getDeviceList().size()), "select connection_count from deviceconnectionlog where device_id = 10");
    }

    @Test
    public void shutdownClearsSubscribedDevicesAndLogs() throws Exception {
        service.subscribeRIAMessage(new Device(12, "127.0.0.1"));
        // Shutting down clears the address of subscribed device 12, logs shut down, and writes a
        // -888 row with the negated device count.
        service.shuttingDown();
        expect("", ADDRESS, 12);
        expect("shut down", "select state from hoststatelog where hostname = ? order by id desc", host);
        expect(String.valueOf(-ConnectedDevices.getDeviceList().size()), "select connection_count from deviceconnectionlog where device_id = -888 and hostname = ?", host);
    }

    @Test
    public void aFailingCommandIsLoggedAndTheNextRuns() throws Exception {
        // A separate pump and queue, so this check does not depend on the service's own pump.
        LinkedBlockingQueue<QueuedCommand> queue = new LinkedBlockingQueue<>();
        new Thread(new CommandPump(queue)).start();
        queue.add(new QueuedCommand() {
            @Override
            public void execute(Connection connection) throws Exception {
                throw new Exception("a failing command");
            }
        });
        // Queued after the failing command; its timestamp appearing shows that the pump went on.
        queue.add(new SubscribeComplete(new Device(13, null)));
        expect("1", "select count(subscribecompleted) from devices where id = 13");
    }
}
