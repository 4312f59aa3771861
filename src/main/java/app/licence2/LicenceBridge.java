/*
 * Gatekeeps licence commands arriving from the web page. handleRequest checks each op against the
 * bridge mode and consent, answers status directly from the cached verified licence when it can,
 * and sends privileged ops through a one-at-a-time confirmation dialog posted to the activity's UI
 * handler. Other outcomes become a LicenceCommandTask posted to the worker executor through
 * postToWorker. refresh re-syncs the licence at most once per interval and then calls sendHint,
 * which pushes a box hint object to the page. The confirming flag, lastConfirmMs and the attempt
 * counter are shared between the calling thread and the dialog callback.
 */
package app.licence2;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;
import org.json.JSONException;
import org.json.JSONObject;

import licensing.Decision;
import app.licence.ActionRunnable;
import tv.playertv.app.MainActivity;

/**
 * Routes JS licence commands to the licence manager. Transfer, cancel-move,
 * link and forget first need the user's confirmation.
 */
public final class LicenceBridge {
    public final LicenseManager licence;
    public final ExecutorService worker;
    public final ActivityBridge bridgeOut;
    public final VideoSizeSource dataSupplier;
    public final Redactor logger;
    public final VideoSizeSource consentSupplier;
    public final TimeSource clock;
    public final Confirmer confirmer;

    /**
     * True while a confirmation dialog is outstanding; compareAndSet on it lets only one dialog be
     * open at a time.
     */
    public final AtomicBoolean confirming = new AtomicBoolean(false);
    /** Time of the last confirmed action. */
    public volatile long lastConfirmMs = -4611686018427387904L;
    /**
     * Incremented each time a dialog is attempted; once it reaches 3, handleRequest denies further
     * ops that need confirmation.
     */
    public final AtomicInteger confirmAttempts = new AtomicInteger(0);
    /**
     * Starts at -2^62, so now minus it far exceeds REFRESH_MS on the first call without
     * overflowing a long.
     */
    public long lastRefreshMs = -4611686018427387904L;
    public long lastSentMs = -4611686018427387904L;

    /**
     * An op needing confirmation that arrives within 60000 ms after a confirmed one is denied
     * instead of opening a new dialog.
     */
    private static final long CONFIRM_REFRESH_MS = 60_000;
    /** Minimum interval between re-validations. */
    private static final long REFRESH_MS = 900_000;

    public LicenceBridge(LicenseManager licence, ExecutorService worker, ActivityBridge bridgeOut, VideoSizeSource dataSupplier, Redactor logger, VideoSizeSource consent, TimeSource clock, Confirmer confirm) {
        this.licence = licence;
        this.worker = worker;
        this.bridgeOut = bridgeOut;
        this.dataSupplier = dataSupplier;
        this.logger = logger;
        this.consentSupplier = consent;
        this.clock = clock;
        this.confirmer = confirm;
    }

    /**
     * Code and timing fields of a transfer, the code keys starting with {@code prefix};
     * null when there is nothing to report.
     */
    public static JSONObject transferJson(ErrorResult transfer, String prefix) throws JSONException {
        JSONObject object;
        // With a code, the object gets prefix+"Code" and prefix+"ExpiresMs"; for example prefix
        // "move" gives moveCode and moveExpiresMs.
        if (transfer.code != null) {
            object = new JSONObject().put(prefix.concat("Code"), transfer.code).put(prefix.concat("ExpiresMs"), transfer.expiresMs);
        } else {
            object = null;
        }
        // The timing fields are added without the prefix and only when positive, creating the
        // object on demand; no code with both times at 0 returns null.
        if (transfer.nextMoveAtMs > 0L) {
            if (object == null) {
                object = new JSONObject();
            }
            object = object.put("nextMoveAtMs", transfer.nextMoveAtMs);
        }
        if (transfer.retryAtMs > 0L) {
            if (object == null) {
                object = new JSONObject();
            }
            object = object.put("retryAtMs", transfer.retryAtMs);
        }
        return object;
    }

    /**
     * Re-validates the licence and sends a box hint, at most once per {@link #REFRESH_MS}.
     * With {@code force} it is skipped when there is no consent or the accepted device
     * record is recent and the server is not needed.
     */
    public void refresh(boolean force) {
        // The interval gate reads the bridge's own clock, while the freshness check below reads
        // the licence manager's clock.
        long now = ((Number) clock.a()).longValue();
        // Returning here leaves lastRefreshMs unchanged, so the first call after 900000 ms gets
        // through.
        if (now - lastRefreshMs < REFRESH_MS) return;
        if (force) {
            SessionPayload r = licence.loadState();
            // A forced refresh without consent (below 1) returns without stamping lastRefreshMs.
            if (r.consent < 1) return;
            LicenseStatus status = licence.buildStatus(r, null, null);
            // Skipped when a device token exists, the status does not need the server and the
            // record was accepted within the last 86400000 ms (24 hours).
            if (!r.device.token.isEmpty() && !status.state.needsServer
                    && ((Number) licence.clock.a()).longValue() - r.device.acceptedMs <= 86_400_000L) {
                return;
            }
        }
        // Stamped before syncing, so a slow or throwing sync still blocks another refresh for the
        // full interval.
        lastRefreshMs = now;
        licence.sync();
        sendHint();
    }

    /** Reply telling the JS caller that the request was denied. */
    public JSONObject denied(Command r) throws JSONException {
        return BridgeReply.ofDefaults(r.id, licence.currentStatus().toJson(), false, "BRIDGE_DENIED", 0L, 0L, 112);
    }

    /**
     * Decides on the caller's thread whether an op is allowed, answers status inline when a
     * verified licence is cached, and otherwise hands the work to the worker.
     */
    public void handleRequest(Command r) throws JSONException {
        String mode = dataSupplier.activity.bridgeMode;
        boolean consentGiven = (Boolean) consentSupplier.a();
        boolean allow;
        switch (r.op) {
            // Consent is allowed over webMessageListener, or over another bridge mode once consent
            // has already been given.
            case "consent": allow = mode.equals("webMessageListener") || consentGiven; break;
            case "status": case "contact": case "boxPoll": case "boxAck": allow = true; break;
            // These ops pass only in webMessageListener mode; any op not listed falls to default
            // and is refused.
            case "transferStart": case "transferClaim": case "cancelMove": case "linkEmail": case "forget": case "purchaseSession": case "boxOpen": case "boxClose":
                allow = mode.equals("webMessageListener"); break;
            default: allow = false;
        }
        if (!allow) {
            logger.apply("LIC_BRIDGE_REFUSED");
            // Refused requests are still posted to the worker, tagged 2, instead of being dropped
            // here.
            postToWorker(new LicenceCommandTask(this, r, 2));
            return;
        }
        // Status is served from the cached verified licence: its state is serialised and re-parsed
        // with the current clock and uptime; with no cache it falls through to a worker task.
        if ("status".equals(r.op)) {
            state.VerifiedLicense v = licence.cachedVerified;
            SessionPayload s = v == null ? null
                    : NetworkUtils.parseSession(((Number) licence.clock.a()).longValue(), licence.uptimeMillis(), ((SessionPayload) v.state).toJson(false));
            LicenseStatus snap = s == null ? null : licence.buildStatus(s, (String) v.deviceId, (Decision) v.decision);
            if (snap != null) {
                bridgeOut.invoke(BridgeReply.ofDefaults(r.id, snap.toJson(), null, null, 0L, 0L, 124));
                if (licence.boxPending)
                    bridgeOut.invoke(new JSONObject().put("t", "box").put("hint", true));
                return;
            }
        }
        if ("transferStart".equals(r.op) || "cancelMove".equals(r.op) || "linkEmail".equals(r.op) || "forget".equals(r.op)) {
            // A negative elapsed value, from a clock that moved backwards, does not count as a
            // recent confirmation.
            long elapsed = ((Number) clock.a()).longValue() - lastConfirmMs;
            // Denied when consent is missing, a confirmation happened under 60000 ms ago, or three
            // dialogs have already been attempted.
            if (!(Boolean) consentSupplier.a() || (0 <= elapsed && elapsed < CONFIRM_REFRESH_MS) || confirmAttempts.get() >= 3) {
                logger.apply("LIC_CONFIRM_DENIED");
                postToWorker(new LicenceCommandTask(this, r, 4));
                return;
            }
            // A request arriving while another dialog is open is denied with tag 5 rather than 4.
            if (!confirming.compareAndSet(false, true)) {
                logger.apply("LIC_CONFIRM_DENIED");
                postToWorker(new LicenceCommandTask(this, r, 5));
                return;
            }
            // settled makes the dialog callback and the failure path mutually exclusive, so
            // confirming is reset and a task posted exactly once per dialog.
            final AtomicBoolean settled = new AtomicBoolean(false);
            // Counted before posting, so a dialog that fails to show still uses up one of the
            // three attempts.
            confirmAttempts.incrementAndGet();
            try {
                // the confirmation dialog is shown on the activity's UI thread
                MainActivity activity = confirmer.activity;
                activity.handler.post(new ConfirmDialogTask(activity, decision -> {
                    // Any callback after the first is ignored.
                    if (!settled.compareAndSet(false, true)) return;
                    confirming.set(false);
                    // Any decision other than DENIED restarts the 60000 ms window.
                    if (decision != ConfirmDecision.DENIED) lastConfirmMs = ((Number) clock.a()).longValue();
                    // DENIED maps to tag 4, SYSTEM to 1 and any other decision to 3.
                    postToWorker(new LicenceCommandTask(this, r, decision == ConfirmDecision.DENIED ? 4 : decision == ConfirmDecision.SYSTEM ? 1 : 3));
                }, r.lang, r.op));
            } catch (Exception e) {
                // If posting to the UI handler throws, confirming is released so later requests
                // are not locked out.
                if (settled.compareAndSet(false, true)) {
                    confirming.set(false);
                    logger.apply("LIC_CONFIRM_FAILED");
                    postToWorker(new LicenceCommandTask(this, r, 6));
                }
            }
            return;
        }
        // Allowed ops that need no confirmation go straight to the worker.
        postToWorker(new LicenceCommandTask(r, this, 3));
    }

    /** Sends a box hint to the page when the licence has box activity pending. */
    public void sendHint() {
        // A JSONException from put is rethrown unchecked, so callers need not declare it.
        try {
            if (licence.boxPending)
                bridgeOut.invoke(new JSONObject().put("t", "box").put("hint", true));
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    public void postToWorker(Function0 task) {
        try {
            // The function is wrapped in an ActionRunnable; rejection happens, for example, after
            // the executor has been shut down.
            worker.execute(new ActionRunnable(task, this, 10));
        } catch (RejectedExecutionException ignored) { /* the task is dropped when the worker rejects it */ }
    }

    /** Rethrows a checked exception without wrapping it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original checked exception propagates
        // unchanged; the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
