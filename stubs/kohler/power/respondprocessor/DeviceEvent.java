// Stand-in for the host's event type: one event or alert of a device.
package kohler.power.respondprocessor;

public class DeviceEvent {

    private final int eventId;
    private final boolean active;

    public DeviceEvent(int eventId, boolean active) {
        this.eventId = eventId;
        this.active = active;
    }

    public int getEventId() {
        return eventId;
    }

    public boolean isActive() {
        return active;
    }
}
