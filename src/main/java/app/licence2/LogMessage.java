/*
 * Value holder for one log message string, compared and hashed by that string alone.
 */
package app.licence2;

public final class LogMessage extends NetworkUtils {
    public final String msg;

    public LogMessage(String msg) {
        this.msg = msg;
    }

    public final String getMsg() {
        return this.msg;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof LogMessage)) {
            return false;
        } else {
            final LogMessage message = (LogMessage) other;
            if (!java.util.Objects.equals(this.msg, message.msg)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Hashes by msg alone, matching equals; msg must be non-null here or this throws
        // NullPointerException.
        return this.msg.hashCode();
    }

    @Override
    public String toString() {
        return "Log(msg=" + this.msg + ")";
    }
}
