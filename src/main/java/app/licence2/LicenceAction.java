package app.licence2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Licence job for the bridge's worker: kind 1 is the start-up run (ActionRunnable 14), a refresh that syncs only when needed; kind 0 the refresh on resume. */
public final class LicenceAction implements Function0 {
    public final LicenceBridge bridge;
    public final int kind;

    public LicenceAction(LicenceBridge bridge, int kind) {
        this.bridge = bridge;
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        bridge.refresh(kind == 1);
        return Unit.INSTANCE;
    }
}
