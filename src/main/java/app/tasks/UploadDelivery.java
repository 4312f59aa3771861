package app.tasks;

import android.os.Handler;

import java.nio.charset.StandardCharsets;

import kotlin.jvm.internal.Ref;
import org.json.JSONObject;

import app.callbacks.BodyWriter;
import app.licence2.FileDoneNotifier;
import app.licence2.PairingSession;
import app.licence2.PartialDownload;

/* Delivers the final message of a pairing upload on the session's handler: a saved file goes out as FileDoneNotifier's
   "received" + "closed"; any other message as "received" with the message text, then "closed". A message of an
   earlier session is dropped. */
public final class UploadDelivery implements BodyWriter {
    public final PairingSession session;
    public final Ref.ObjectRef holder;
    public final PartialDownload download;
    public final int kind;

    public UploadDelivery(PairingSession session, Ref.ObjectRef holder, PartialDownload download, int kind) {
        this.session = session;
        this.holder = holder;
        this.download = download;
        this.kind = kind;
    }

    @Override
    public final void write(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8);
        ((Handler) this.session.mainThread.handler).post(() -> deliver(text));
    }

    final void deliver(String text) {
        if (this.session.requestHandler != this.holder.element) {
            return;
        }
        try {
            String id = this.download.pendingName;
            if (id != null) {
                new FileDoneNotifier(this.session, id, new JSONObject(text).optString("name"), this.download.written).run();
                return;
            }
            this.session.stop("done", false);
            this.session.eventOutbox.send(PairingSession.pairingMessage("received").put("content", text));
            this.session.eventOutbox.send(PairingSession.pairingMessage("closed").put("reason", "done"));
        } catch (Exception e) {
            this.session.stop("error", true);
        }
    }
}
