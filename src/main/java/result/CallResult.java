package result;

/** A value or a code: a verified token or record with "ok", or null with an error code; or an answer with its host. */
public final class CallResult {
    public final Object value;
    public final Object code;

    public CallResult(Object value, Object code, int kind) {
        this.value = value;
        this.code = code;
    }

    public final boolean hasValue() {
        return value != null;
    }
}
