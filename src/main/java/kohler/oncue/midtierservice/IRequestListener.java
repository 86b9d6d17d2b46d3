package kohler.oncue.midtierservice;

/**
 * Implemented by the device connection side: receives requests stored in the database, with the
 * value converted to the bytes the device takes.
 */
public interface IRequestListener {

    public void requestReceived(int requestId, int deviceId, int pdiId, byte[] value);
}
