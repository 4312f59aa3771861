/*
 * Reports a finished file transfer. run() stops the pairing session with reason "done", then sends
 * a "received" message describing the file and a "closed" message through the session's event
 * outbox. The four fields are set once in the constructor and only read by run(). A failure at any
 * step skips the steps after it and is rethrown unchanged.
 */
package app.licence2;

import org.json.JSONObject;

public final class FileDoneNotifier implements Runnable {

    public final PairingSession session;
    public final String id;
    public final String fileName;
    public final long size;

    public FileDoneNotifier(
            PairingSession session,
            String id,
            String fileName,
            long size
    ) {
        this.session = session;
        this.id = id;
        this.fileName = fileName;
        this.size = size;
    }

    @Override
    public final void run() {
        try {
            // Stop the session first, then send the file-received and closed messages.
            session.stop("done", false);

            ActivityBridge bridge = session.eventOutbox;
            // The file details are turned into a JSON string before they go under "content", so
            // receivers get text to parse, not a nested object. The name passes through
            // sanitizeFileName, which keeps the part after the last slash or backslash, drops
            // control characters, trims, and cuts the result to 80 characters.
            bridge.send(
                    PairingSession.pairingMessage("received")
                            .put(
                                    "content",
                                    new JSONObject()
                                            .put("v", 1)
                                            .put("kind", "file")
                                            .put("id", id)
                                            .put("name", FileStorage.sanitizeFileName(fileName))
                                            .put("size", size)
                                            .toString()
                            )
            );
            bridge.send(
                    PairingSession.pairingMessage("closed")
                            .put("reason", "done")
            );
        } catch (Throwable error) {
            // The throw keyword is there only for the compiler's flow check; sneakyThrow throws by
            // itself, so checked exceptions leave run() without a wrapper.
            throw sneakyThrow(error);
        }
    }

    // Rethrows checked exceptions unchanged from a method that cannot declare them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
