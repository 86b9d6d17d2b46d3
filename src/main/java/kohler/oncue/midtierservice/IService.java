/*
 * Declares the callbacks a mid-tier service receives: lifecycle (start, shuttingDown,
 * bindToHostFailed), per-device connection and snapshot notices, data received from devices, and
 * request progress and results. DataTransmitQueue turns most of these into queued commands, and
 * EmptyService ignores them all.
 */
package kohler.oncue.midtierservice;

import java.util.Date;
import java.util.List;

import kohler.oncue.IDevice;
import kohler.oncue.Identifiers;
import kohler.power.respondprocessor.DeviceEvent;
import kohler.power.respondprocessor.ParameterFromDevice;

public interface IService {

    public void bindToHostFailed();

    public void addRequestListener(IRequestListener listener);

    public void removeRequestListener(IRequestListener requestListener);

    /**
     * In DataTransmitQueue this launches the worker threads that are given its queues.
     */
    public void start() throws Exception;

    public Date getLastConnectedDateTime(int deviceId);

    /**
     * Server has received header packet from a device.
     */
    public void headerRecieved(IDevice device);

    public void deviceConnected(IDevice device);

    public void updateParameterSnapShot(IDevice device);

    public void updateEventLog(IDevice device);

    public void updateActiveAlert(IDevice device);

    public void initialSubscribeCompleted(IDevice device);

    public void subscribeRIAMessage(IDevice device);

    public void deviceDisconncted(IDevice device);

    public void abortConnecting(IDevice device);

    public void receivedSupportedServicesFromDevice(int deviceId, List<Integer> services);

    /**
     * May throw. DataTransmitQueue throws when its event queue has no room.
     */
    public void receivedEventsFromDevice(IDevice device, List<DeviceEvent> events) throws Exception;

    public void receivedParametersFromDevice(IDevice device, List<ParameterFromDevice> parameters) throws Exception;

    public void setRequestProcessingProgress(int requestId);

    public void rollbackRequestProcessing(int requestId);

    public void setResult(int requestId, short resultId);

    /**
     * DataTransmitQueue maps this form onto the short form through getValue.
     */
    public void setResult(int requestId, Identifiers.HostError errorCode);

    public void logProtocalFault(int deviceId, Integer requestId, Short respondResultId, byte[] respondContent, String error) throws Exception;

    public void shuttingDown();
}
