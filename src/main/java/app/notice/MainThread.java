package app.notice;

/* The pairing session's context: the main-thread Handler its callbacks are posted to. */
public final class MainThread {
    public final Object handler;

    public MainThread(Object handler) {
        this.handler = handler;
    }
}
