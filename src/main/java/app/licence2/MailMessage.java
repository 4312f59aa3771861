package app.licence2;

/**
 * Immutable holder of four strings; the constructor takes them in field order.
 */
public final class MailMessage {
    public final String subject;
    public final String body;
    public final String sender;
    public final String signature;

    public MailMessage(String subject, String body, String sender, String signature) {
        this.subject = subject;
        this.body = body;
        this.sender = sender;
        this.signature = signature;
    }
}
