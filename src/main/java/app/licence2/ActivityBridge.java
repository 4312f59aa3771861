/*
 * Turns actions on the activity into one Kotlin single-argument callback. The kind fixed at
 * construction decides what a call does: forward a JSON event to the activity, apply a network up
 * or down change to the player controller, read an asset file into bytes, or post a JSON action to
 * the main thread. The network branch updates the controller and its ReconnectState together, and
 * it reports through the controller's event sink, which is itself an ActivityBridge. Checked
 * exceptions escape through sneakyThrow, so invoke needs no throws clause.
 */
package app.licence2;

import android.os.SystemClock;
import android.util.Log;

import java.io.InputStream;

import kotlin.io.ByteStreamsKt;
import kotlin.io.CloseableKt;
import org.json.JSONObject;

import app.licence.ActionRunnable;
import kotlin.Unit;
import kotlin.collections.ArrayDeque;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import tv.playertv.app.MainActivity;

/**
 * Callback bound to the activity; {@code kind} selects which action an invocation performs.
 */
public final class ActivityBridge implements Function1 {
    /**
     * Kinds 0, 1 and 4 forward JSON to sendEvent, 2 handles network changes, 3 loads assets, and
     * any other value posts an ActionRunnable.
     */
    public final int kind;
    public final MainActivity activity;

    public ActivityBridge(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public Object invoke(Object value) {
        // Each branch casts value to the type its kind expects, so a value of the wrong type
        // throws ClassCastException, which the catch below rethrows unchanged.
        try {
            switch (kind) {
                case 0: {
                    JSONObject m = (JSONObject) value;
                    Intrinsics.checkNotNullParameter(m, "json");
                    activity.sendEvent(m);
                    return Unit.INSTANCE;
                }
                case 1: {
                    JSONObject m = (JSONObject) value;
                    Intrinsics.checkNotNullParameter(m, "json");
                    activity.sendEvent(m);
                    return Unit.INSTANCE;
                }
                case 2: {
                    // Unboxing throws NullPointerException when value is null.
                    boolean up = ((Boolean) value).booleanValue();
                    StreamPlayer controller = activity.controller;
                    // controller is a late-initialised property, so reading it before assignment
                    // raises Kotlin's uninitialized-property exception.
                    if (controller == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("controller");
                        throw null;
                    }
                    // The new state is recorded and a network event is emitted on every change, up
                    // or down, before any reconnect decision is made.
                    controller.networkUp = up;
                    ActivityBridge sink = controller.eventSink;
                    sink.invoke(new JSONObject().put("t", "network").put("up", up));
                    ReconnectState reconnectState = controller.reconnectState;
                    long now = SystemClock.elapsedRealtime();
                    reconnectState.networkActive = up;
                    ArrayDeque recent = reconnectState.minuteAttempts;
                    // Reconnect right away when the network comes back after a network-caused interruption.
                    if (up && (reconnectState.networkRequiresReconnect || reconnectState.networkPauseReconnectInFlight)) {
                        if (now >= 0) {
                            reconnectState.prune(now);
                            ArrayDeque minute = reconnectState.networkReconnectTimes;
                            // Once six network-triggered reconnects remain after pruning, a
                            // further one returns early. The flags are not cleared in that case,
                            // so a later up event can still trigger the reconnect.
                            if (minute.size() >= 6) {
                                return Unit.INSTANCE;
                            }
                            minute.addLast(Long.valueOf(now));
                        }
                        if (now >= 0) {
                            recent.addLast(Long.valueOf(now));
                        }
                        // A network reconnect starts from a zero backoff step and zero strikes.
                        // Both flags are cleared even if the restart check below fails.
                        reconnectState.backoffStep = 0;
                        reconnectState.strikes = 0;
                        reconnectState.networkRequiresReconnect = false;
                        reconnectState.networkPauseReconnectInFlight = false;
                        // Restart only when a player exists, the stream is live or seekable, and
                        // playback has neither failed permanently nor been put on hold.
                        if (controller.player != null && (controller.live || controller.seekable) && !controller.permanentFailure && !controller.onHold) {
                            // Any scheduled reconnect is cancelled first, so only this immediate
                            // attempt runs. Seekable streams then record their position so
                            // playback can resume there.
                            controller.cancelReconnect();
                            if (controller.seekable) {
                                controller.captureResumePosition("network");
                            }
                            reconnectState.networkRequiresReconnect = false;
                            reconnectState.retryPending = false;
                            controller.gaveUp = false;
                            // reconnectStartMs keeps the time of the first attempt in an ongoing
                            // reconnect sequence instead of being reset.
                            if (!controller.reconnecting) {
                                controller.reconnecting = true;
                                controller.reconnectStartMs = SystemClock.elapsedRealtime();
                            }
                            // The event reports delayMs 0 and slow false because this attempt is
                            // started at once rather than scheduled.
                            sink.invoke(controller.newEvent("reconnect").put("reason", "network").put("attempt", controller.reconnectAttempts).put("delayMs", 0).put("slow", false));
                            int attempt = controller.reconnectAttempts;
                            reconnectState.prune(SystemClock.elapsedRealtime());
                            Log.i("PTPlayer", "reconnect reason=network attempt=" + attempt + " inMinute=" + recent.size() + " delayMs=0 slow=false");
                            controller.startPlayback();
                        }
                    }
                    return Unit.INSTANCE;
                }
                case 3: {
                    String name = (String) value;
                    Intrinsics.checkNotNullParameter(name, "name");
                    try {
                        InputStream input = activity.getAssets().open(name);
                        byte[] bytes;
                        // The stream is closed on both paths. On failure, closeFinally runs before
                        // the throwable is rethrown, and the outer catch then turns it into an
                        // empty array.
                        try {
                            bytes = ByteStreamsKt.readBytes(input);
                        } catch (Throwable th) {
                            CloseableKt.closeFinally(input, th);
                            throw th;
                        }
                        CloseableKt.closeFinally(input, null);
                        return bytes;
                    } catch (Exception unused) {
                        // A missing or unreadable asset yields an empty array rather than an
                        // exception.
                        return new byte[0];
                    }
                }
                case 4: {
                    JSONObject m = (JSONObject) value;
                    Intrinsics.checkNotNullParameter(m, "json");
                    activity.sendEvent(m);
                    return Unit.INSTANCE;
                }
                default: {
                    JSONObject a = (JSONObject) value;
                    Intrinsics.checkNotNullParameter(a, "json");
                    // The action runs later on the main thread, and invoke returns without waiting
                    // for it.
                    activity.mainHandler.post(new ActionRunnable(activity, a, 16));
                    return Unit.INSTANCE;
                }
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // The names callers use for invoke.
    public final void send(JSONObject json) {
        invoke(json);
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
