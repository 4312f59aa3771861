package app.logging;

/* A sink for one-line diagnostic messages (the frame-rate controller's log). */
public interface Logger {
    void log(String message);
}
