package app.licence2;

/**
 * The texts of one confirmation dialog: title, body and the labels of the confirm and cancel buttons; the
 * constructor takes them in field order.
 */
public final class MailMessage {
    public final String title;
    public final String body;
    public final String confirmLabel;
    public final String cancelLabel;

    public MailMessage(String title, String body, String confirmLabel, String cancelLabel) {
        this.title = title;
        this.body = body;
        this.confirmLabel = confirmLabel;
        this.cancelLabel = cancelLabel;
    }
}
