/*
 * Polls the requests table once a second and delivers each new request for a subscribed device to
 * every registered listener. Subscriptions are kept in a concurrent set that callers change from
 * other threads while the loop reads it. Each delivered row is first marked processing on the
 * pump's own connection, and its text is then converted by ADataBaseConnection. A conversion
 * failure is answered through the IService given at construction.
 */
package kohler.oncue.midtierservice.pump;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import kohler.oncue.Identifiers;
import kohler.oncue.midtierservice.ADataBaseConnection;
import kohler.oncue.midtierservice.IRequestListener;
import kohler.oncue.midtierservice.IService;
import kohler.oncue.midtierservice.command.SetRequestProcessingProgress;

/**
 * Every second, hands the new requests for subscribed devices to the listeners, with their values
 * converted to bytes. A request is marked processing before it is handed on, so it is handed on
 * once. One whose value cannot be converted is answered with HostError.InvalidRequest instead.
 */
public class RequestPump implements Runnable {

    private final List<IRequestListener> listeners;
    private final IService dataTransmitQueue;
    /**
     * A concurrent set, because callers change it from their own threads while run iterates it.
     */
    private final Set<Integer> subscribedDevices = ConcurrentHashMap.newKeySet();

    public RequestPump(List<IRequestListener> listeners, IService dataTransmitQueue) {
        this.listeners = listeners;
        this.dataTransmitQueue = dataTransmitQueue;
    }

    public void subscribe(int deviceId) {
        subscribedDevices.add(deviceId);
    }

    public void unSubscribe(int deviceId) {
        subscribedDevices.remove(deviceId);
    }

    public void unSubscribeAll() {
        subscribedDevices.clear();
    }

    /**
     * The subscribed devices as an SQL list, such as "(3,7)". With none, "(NULL)", which matches
     * no row.
     */
    public String getIncludeConnectedDevicesSQL() {
        String list = subscribedDevices.stream().map(String::valueOf).collect(Collectors.joining(",", "(", ")"));
        return "()".equals(list) ? "(NULL)" : list;
    }

    @Override
    public void run() {
        while (true) {
            try {
                Thread.sleep(1000);
                Connection connection = ADataBaseConnection.getMyConnection(this);
                // Every new row is read, and rows of devices that are not subscribed are skipped
                // here; those rows stay at status 0.
                try (PreparedStatement statement = connection.prepareStatement("select id, device_id, pdiid, value from requests where status = 0");
                        ResultSet rs = statement.executeQuery()) {
                    while (rs.next()) {
                        int requestId = rs.getInt("id");
                        int deviceId = rs.getInt("device_id");
                        int pdiId = rs.getInt("pdiid");
                        if (!subscribedDevices.contains(deviceId)) {
                            continue;
                        }
                        // Executed directly rather than queued, so the row is already processing
                        // before any listener sees it, and the next poll cannot pick it up again.
                        new SetRequestProcessingProgress(requestId).execute(connection);
                        byte[] value;
                        try {
                            // Any failure lands here, including an unknown pdiid. The row is
                            // already processing, and setResult queues status 2 with result
                            // InvalidRequest.
                            value = ADataBaseConnection.toBytesFromStringForHumanEyes(pdiId, rs.getString("value"));
                        } catch (Exception ex) {
                            dataTransmitQueue.setResult(requestId, Identifiers.HostError.InvalidRequest);
                            continue;
                        }
                        // Delivery holds the list's lock, so changes made under the same lock
                        // never interleave with a delivery.
                        synchronized (listeners) {
                            for (IRequestListener listener : listeners) {
                                listener.requestReceived(requestId, deviceId, pdiId, value);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                // A failure ends this poll. Rows not yet reached stay new and are read again in
                // the next poll, while a row already marked processing is not handed on again.
                Logger.getLogger(RequestPump.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }
}
