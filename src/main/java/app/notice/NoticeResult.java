package app.notice;

/* The pairing session's context: the main-thread Handler its callbacks are posted to. */
public final class NoticeResult {
    public final Object handler;

    public NoticeResult(Object handler) {
        this.handler = handler;
    }
}
