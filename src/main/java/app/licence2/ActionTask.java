/*
 * Runs one of two deferred actions, chosen by kind, and casts the two untyped fields to match that
 * kind. Kind 0 resets the stored licence state held by a LicenseManager. Any other kind passes a
 * pairing step to the main thread. invoke always returns Unit.
 */
package app.licence2;

import android.os.Handler;

import app.licence.ActionRunnable;
import app.notice.MainThread;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class ActionTask implements Function0 {
    public final int kind;
    public final Object first;
    public final Object second;

    public ActionTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        Object second = this.second;
        Object first = this.first;
        switch (this.kind) {
            // Kind 0 expects first to be a SessionPayload and second a LicenseManager; any other
            // pairing of arguments fails with ClassCastException.
            case 0:
                SessionPayload payload = (SessionPayload) first;
                LicenseManager licenseManager = (LicenseManager) second;
                DeviceRecord old = payload.device;
                // The new device record keeps clock, firstRunMs and eos from the old one, but
                // blanks its string and zeroes its long.
                DeviceRecord replacement = new DeviceRecord(
                    "", old.clock, old.firstRunMs, old.eos, 0L, 240
                );
                byte[] licenceBytes = LicenceBytes.DATA;
                SessionPayload empty = new SessionPayload(
                    NetworkUtils.toHex((byte[]) licenseManager.random.apply(32)),
                    payload.weakToken, payload.reinforcedToken, replacement, 0, "", 0L
                );
                // counter is copied after construction so it survives the reset, and the state is
                // saved before LIC_FORGOTTEN is reported.
                empty.counter = payload.counter;
                LicenseManager.saveState(licenseManager, empty);
                licenseManager.events.apply("LIC_FORGOTTEN");
                break;
            default:
                // Any other kind, such as the 1 that PairingSession passes, expects a
                // PairingSession and a Ref.ObjectRef, and posts ActionRunnable kind 18 to the
                // main-thread Handler instead of running it here.
                PairingSession session = (PairingSession) first;
                Ref.ObjectRef holder = (Ref.ObjectRef) second;
                MainThread context = session.mainThread;
                ActionRunnable runnable = new ActionRunnable(session, holder, 18);
                Handler handler = (Handler) context.handler;
                handler.post(runnable);
                break;
        }
        return Unit.INSTANCE;
    }
}
