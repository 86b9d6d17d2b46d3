package kohler.oncue.midtierservice.command;

/**
 * Puts a request back to new, so that RequestPump hands it on again.
 */
public class RollbackRequestProcessing extends SetRequestProcessingProgress {

    public RollbackRequestProcessing(int requestId) {
        super(requestId, 0);
    }
}
