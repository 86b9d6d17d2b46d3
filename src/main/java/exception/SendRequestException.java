package exception;

/**
 * A value that cannot be converted for a device, or that does not fit its type.
 */
public class SendRequestException extends Exception {

    public SendRequestException(String message) {
        super(message);
    }
}
