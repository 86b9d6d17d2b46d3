// Stand-in for the host's identifiers: the one host error code the service uses.
package kohler.oncue;

public class Identifiers {

    /**
     * Negative, so that it never equals a result code of a device.
     */
    public enum HostError {
        InvalidRequest((short) -1);

        private final short value;

        HostError(short value) {
            this.value = value;
        }

        public short getValue() {
            return value;
        }
    }
}
