// Stand-in for the host's parameter type: one parameter value as a device sends it.
package kohler.power.respondprocessor;

public class ParameterFromDevice {

    private final int pdiId;
    private final byte[] value;

    public ParameterFromDevice(int pdiId, byte[] value) {
        this.pdiId = pdiId;
        this.value = value;
    }

    public int getPdiId() {
        return pdiId;
    }

    public byte[] getValue() {
        return value;
    }
}
