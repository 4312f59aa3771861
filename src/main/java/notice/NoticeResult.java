package notice;

/** A notice that passed every check, or null. */
public final class NoticeResult {
    public final Object notice;

    public NoticeResult(Object notice) {
        this.notice = notice;
    }
}
