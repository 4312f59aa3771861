package app.licence;

import app.licence2.PairingSession;

/* Posted by PairingSession.start for its ten minutes; closes the session with the reason "timeout". */
public final class TimeoutTask implements Runnable {
    public final int kind;
    public final PairingSession session;

    public TimeoutTask(int kind, PairingSession session) {
        this.kind = kind;
        this.session = session;
    }

    @Override
    public final void run() {
        this.session.stop("timeout", true);
    }
}
