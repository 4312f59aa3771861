package app.licence2;

/** Thrown by JsonParser on text that is not strict JSON. */
public final class JsonParseException extends RuntimeException {
    public JsonParseException(String message) {
        super(message);
    }
}
