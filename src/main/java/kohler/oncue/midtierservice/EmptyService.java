/*
 * Implements IService with no behavior: every callback returns at once, start throws nothing, and
 * getLastConnectedDateTime returns null. It fits where an IService is required but no queuing,
 * database work or request handling should occur.
 */
package kohler.oncue.midtierservice;

import java.util.Date;
import java.util.List;

import kohler.oncue.IDevice;
import kohler.oncue.Identifiers;
import kohler.power.respondprocessor.DeviceEvent;
import kohler.power.respondprocessor.ParameterFromDevice;

public class EmptyService implements IService {

    @Override
    public void bindToHostFailed() {
    }

    /**
     * The listener is not stored, so no listener is ever called through this service.
     */
    @Override
    public void addRequestListener(IRequestListener requestListener) {
    }

    @Override
    public void removeRequestListener(IRequestListener requestListener) {
    }

    @Override
    public void start() throws Exception {
    }

    /**
     * Returns null, unlike DataTransmitQueue, which returns the current time, so callers of this
     * implementation must handle a null date.
     */
    @Override
    public Date getLastConnectedDateTime(int deviceId) {
        return null;
    }

    @Override
    public void headerRecieved(IDevice device) {
    }

    @Override
    public void deviceConnected(IDevice device) {
    }

    @Override
    public void updateParameterSnapShot(IDevice device) {
    }

    @Override
    public void updateEventLog(IDevice device) {
    }

    @Override
    public void updateActiveAlert(IDevice device) {
    }

    @Override
    public void initialSubscribeCompleted(IDevice device) {
    }

    @Override
    public void subscribeRIAMessage(IDevice device) {
    }

    @Override
    public void deviceDisconncted(IDevice device) {
    }

    @Override
    public void abortConnecting(IDevice device) {
    }

    @Override
    public void receivedSupportedServicesFromDevice(int deviceId, List<Integer> services) {
    }

    /**
     * Events are dropped and nothing is thrown, so the queue-full failure DataTransmitQueue can
     * raise never occurs here.
     */
    @Override
    public void receivedEventsFromDevice(IDevice device, List<DeviceEvent> events) throws Exception {
    }

    @Override
    public void receivedParametersFromDevice(IDevice device, List<ParameterFromDevice> parameters) throws Exception {
    }

    @Override
    public void setRequestProcessingProgress(int requestId) {
    }

    @Override
    public void rollbackRequestProcessing(int requestId) {
    }

    @Override
    public void setResult(int requestId, short resultId) {
    }

    @Override
    public void setResult(int requestId, Identifiers.HostError errorCode) {
    }

    @Override
    public void logProtocalFault(int deviceId, Integer requestId, Short respondResultId, byte[] respondContent, String error) throws Exception {
    }

    @Override
    public void shuttingDown() {
    }
}
