package app.licence2;

import android.app.AlertDialog;
import java.util.Map;
import java.util.function.Consumer;
import tv.playertv.app.MainActivity;

/* Shows the confirmation dialog for a licence op on the UI thread, in the request's language (English when the
   language has no texts); confirming gives SYSTEM, the cancel button or backing out gives DENIED. */
public final class ConfirmDialogTask implements Runnable {
    public final MainActivity activity;
    public final Consumer<ConfirmDecision> callback;
    public final String lang;
    public final String op;

    public ConfirmDialogTask(MainActivity activity, Consumer<ConfirmDecision> callback, String lang, String op) {
        this.activity = activity;
        this.callback = callback;
        this.lang = lang;
        this.op = op;
    }

    private Object text(Object table) {
        Object text = ((Map) table).get(lang);
        return text != null ? text : ((Map) table).get("en");
    }

    @Override
    public void run() {
        Object table = op.equals("cancelMove") ? LicenceDialogs.stopMoveDialogs : op.equals("linkEmail") ? LicenceDialogs.linkEmailDialogs
                : op.equals("forget") ? LicenceDialogs.deleteDataDialogs : LicenceDialogs.moveLicenceDialogs;
        MailMessage text = (MailMessage) text(table);
        String body = text.body;
        // A code follows a confirmed transfer or e-mail link: the warning comes before it.
        if (op.equals("transferStart") || op.equals("linkEmail")) {
            body = body + "\n\n" + text(LicenceDialogs.codeWarnings);
        }
        new AlertDialog.Builder(activity).setTitle(text.title).setMessage(body)
                .setPositiveButton(text.confirmLabel, (dialog, which) -> callback.accept(ConfirmDecision.SYSTEM))
                .setNegativeButton(text.cancelLabel, (dialog, which) -> callback.accept(ConfirmDecision.DENIED))
                .setOnCancelListener(dialog -> callback.accept(ConfirmDecision.DENIED))
                .show();
    }
}
