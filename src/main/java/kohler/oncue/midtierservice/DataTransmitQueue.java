/*
 * Turns IService callbacks into background work. Most device and request callbacks wrap their
 * argument in a command object and add it to commandQueue. Device events go into eventQueue as
 * EventCarrier objects, and RIA subscriptions go straight to RequestPump. start hands the queues
 * and the request pump to four new threads. start and shuttingDown also clear this host's device
 * rows and write connection-log and host-state rows, each on its own one-time database connection.
 */
package kohler.oncue.midtierservice;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import kohler.oncue.ConnectedDevices;
import kohler.oncue.IDevice;
import kohler.oncue.Identifiers;
import kohler.oncue.midtierservice.command.DeviceConnected;
import kohler.oncue.midtierservice.command.DeviceDisconnected;
import kohler.oncue.midtierservice.command.QueuedCommand;
import kohler.oncue.midtierservice.command.RollbackRequestProcessing;
import kohler.oncue.midtierservice.command.SetRequestProcessingProgress;
import kohler.oncue.midtierservice.command.SetResult;
import kohler.oncue.midtierservice.command.SubscribeComplete;
import kohler.oncue.midtierservice.command.UpdateDeviceActiveAlertsSnapShot;
import kohler.oncue.midtierservice.command.UpdateDeviceEventLog;
import kohler.oncue.midtierservice.command.UpdateDeviceParametersSnapShot;
import kohler.oncue.midtierservice.datacarrier.EventCarrier;
import kohler.oncue.midtierservice.datacarrier.IDataCarrier;
import kohler.oncue.midtierservice.pump.CommandPump;
import kohler.oncue.midtierservice.pump.EventPump;
import kohler.oncue.midtierservice.pump.ParameterPump;
import kohler.oncue.midtierservice.pump.RequestPump;
import kohler.power.respondprocessor.DeviceEvent;
import kohler.power.respondprocessor.ParameterFromDevice;

public class DataTransmitQueue implements IService {

    /**
     * Both queues hold at most 20000 items. add throws IllegalStateException once a queue is full,
     * while receivedEventsFromDevice uses offer and throws its own exception instead.
     */
    LinkedBlockingQueue<IDataCarrier> eventQueue;
    LinkedBlockingQueue<QueuedCommand> commandQueue;
    /**
     * Shared with RequestPump, which is built with this same list; the synchronized wrapper guards
     * appends from addRequestListener.
     */
    final List<IRequestListener> requestListeners = Collections.synchronizedList(new ArrayList<IRequestListener>());
    PreparedStatement logProtocalFault;
    int i = 0;
    RequestPump requestPump;
    /**
     * Written into device and log rows. If the lookup fails it holds "failed to get", and that
     * text is what gets written.
     */
    String localhostName;

    public DataTransmitQueue() {
        eventQueue = new LinkedBlockingQueue<>(20000);
        commandQueue = new LinkedBlockingQueue<>(20000);

        requestPump = new RequestPump(requestListeners, this);
        try {
            localhostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
            localhostName = "failed to get";
            e.printStackTrace();
        }
    }

    @Override
    public void bindToHostFailed() {
    }

    @Override
    public void addRequestListener(IRequestListener requestListener) {
        requestListeners.add(requestListener);
    }

    /**
     * Do nothing, do not remove request listener in this service.
     *
     * @param requestListener
     */
    @Override
    public void removeRequestListener(IRequestListener requestListener) {
    }

    /**
     * The database cleanup runs first, and its failure is only logged; the threads start
     * regardless. Devices whose hostname equals this host get ipaddress and hostname cleared, and
     * a deviceconnectionlog row with device_id -999, count 0 and this host name is added. The host
     * name is placed into the SQL text directly.
     */
    @Override
    public void start() {
        try (Connection connection = ADataBaseConnection.getOneTimeConnection()) {
            String statement = "update devices set ipaddress = null, hostname = null WHERE hostname = '" + localhostName + "'";
            String statement2 = "insert into deviceconnectionlog (device_id, connection_count, hostname) values (-999, 0,\"" + localhostName + "\")";
            connection.createStatement().execute(statement);
            connection.createStatement().execute(statement2);
        } catch (Exception ex) {
            Logger.getLogger(DataTransmitQueue.class.getName()).log(Level.SEVERE, null, ex);
        }

        // ParameterPump gets no queue. requestPump is the instance built in the constructor, so
        // later subscribe calls reach the running one.
        new Thread(new ParameterPump()).start();
        new Thread(new EventPump(eventQueue)).start();
        new Thread(new CommandPump(commandQueue)).start();
        new Thread(requestPump).start();
        LogHostState("start up");
    }

    /**
     * Returns the current time for any deviceId.
     */
    @Override
    public Date getLastConnectedDateTime(int deviceId) {
        return new Date();
    }

    /**
     * Do nothing.
     */
    @Override
    public void headerRecieved(IDevice device) {
    }

    /**
     * These device callbacks only enqueue and return. The queue is FIFO, so commands leave in the
     * order they were added.
     */
    @Override
    public void deviceConnected(IDevice device) {
        this.commandQueue.add(new DeviceConnected(device));
    }

    @Override
    public void updateParameterSnapShot(IDevice device) {
        this.commandQueue.add(new UpdateDeviceParametersSnapShot(device));
    }

    @Override
    public void updateEventLog(IDevice device) {
        commandQueue.add(new UpdateDeviceEventLog(device));
    }

    @Override
    public void updateActiveAlert(IDevice device) {
        commandQueue.add(new UpdateDeviceActiveAlertsSnapShot(device));
    }

    @Override
    public void initialSubscribeCompleted(IDevice device) {
        commandQueue.add(new SubscribeComplete(device));
    }

    @Override
    public void subscribeRIAMessage(IDevice device) {
        requestPump.subscribe(device.getDeviceID());
    }

    /**
     * Unsubscribes first, then queues the disconnect. Alert 327 is added to the device before the
     * active-alert snapshot command is built and queued.
     */
    @Override
    public void deviceDisconncted(IDevice device) {
        requestPump.unSubscribe(device.getDeviceID());
        commandQueue.add(new DeviceDisconnected(device));
        device.addActiveAlert(new DeviceEvent(327, true));
        commandQueue.add(new UpdateDeviceActiveAlertsSnapShot(device));
    }

    /**
     * Unlike deviceDisconncted, this neither unsubscribes nor adds an alert.
     */
    @Override
    public void abortConnecting(IDevice device) {
        commandQueue.add(new DeviceDisconnected(device));
    }

    /**
     * Do nothing.
     *
     * @param deviceId
     * @param services
     */
    @Override
    public void receivedSupportedServicesFromDevice(int deviceId, List<Integer> services) {
    }

    /**
     * Events are offered one at a time without blocking, so on overflow the earlier ones stay
     * queued. With room for 3 and a list of 5, three are queued, the fourth throws, and the fifth
     * is never tried.
     */
    @Override
    public void receivedEventsFromDevice(IDevice device, List<DeviceEvent> events) throws Exception {
        for (DeviceEvent e : events) {
            if (!eventQueue.offer(new EventCarrier(device, e))) {
                throw new Exception("event queue full");
            }
        }
    }

    /**
     * Do nothing.
     */
    @Override
    public void receivedParametersFromDevice(IDevice device, List<ParameterFromDevice> parameters) throws Exception {
    }

    @Override
    public void setRequestProcessingProgress(int requestId) {
        commandQueue.add(new SetRequestProcessingProgress(requestId));
    }

    @Override
    public void rollbackRequestProcessing(int requestId) {
        commandQueue.add(new RollbackRequestProcessing(requestId));
    }

    /**
     * Set result for a request.
     *
     * @param requestId
     * @param resultId
     */
    @Override
    public void setResult(int requestId, short resultId) {
        commandQueue.add(new SetResult(requestId, resultId));
    }

    /**
     * Set result for a request.
     *
     * @param requestId
     * @param errorCode
     */
    @Override
    public void setResult(int requestId, Identifiers.HostError errorCode) {
        // Both setResult forms end in the same SetResult command.
        setResult(requestId, errorCode.getValue());
    }

    /**
     * Do nothing.
     */
    @Override
    public void logProtocalFault(int deviceId, Integer requestId, Short respondResultId, byte[] respondContent, String error) throws Exception {
    }

    /**
     * Both SQL strings are built before connecting. Devices in RequestPump's id list get ipaddress
     * and hostname cleared. The log row uses device_id -888 and minus the connected device count,
     * so 12 devices give -12. unSubscribeAll runs even if the database work failed.
     */
    @Override
    public void shuttingDown() {
        String statement = "update devices set ipaddress = null, hostname = null WHERE id IN" + requestPump.getIncludeConnectedDevicesSQL();
        String statement2 = "insert into deviceconnectionlog (device_id, connection_count, hostname) values (-888, " + (0 - ConnectedDevices.getDeviceList().size()) + ",\"" + localhostName + "\")";

        try (Connection connection = ADataBaseConnection.getOneTimeConnection()) {
            connection.createStatement().execute(statement);
            // Runs between the two statements, on a separate connection of its own.
            LogHostState("shut down");
            connection.createStatement().execute(statement2);
        } catch (Exception ex) {
            Logger.getLogger(DataTransmitQueue.class.getName()).log(Level.SEVERE, null, ex);
        }
        requestPump.unSubscribeAll();
    }

    void LogHostState(String state) {
        LogHostState(state, null);
    }

    /**
     * Calls the log_host_state stored procedure with host name, state and detail; the one-argument
     * form passes null as detail. A connection is opened and closed per call, and failures are
     * only logged.
     */
    void LogHostState(String state, String detail) {
        try (Connection connection = ADataBaseConnection.getOneTimeConnection()) {
            CallableStatement logStatement = connection.prepareCall("call log_host_state(?, ?, ?);");
            logStatement.setString(1, localhostName);
            logStatement.setString(2, state);
            logStatement.setString(3, detail);
            logStatement.execute();
        } catch (Exception ex) {
            Logger.getLogger(DataTransmitQueue.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
