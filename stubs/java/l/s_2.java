// Stand-in for the player engine (Media3 HttpDataSource.HttpDataSourceException): f = the player error code it maps to.
package l;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

public class s_2 extends IOException {
    public final int f;

    /**
     * type is dropped, unlike Media3, which keeps it.
     */
    public s_2(IOException cause, int errorCode, int type) {
        super(cause);
        f = errorCode;
    }

    public s_2(String message, int errorCode) {
        super(message);
        f = errorCode;
    }

    // createForIOException
    public static s_2 a(IOException cause, int type) {
        String message = cause.getMessage();
        int code = cause instanceof SocketTimeoutException ? 2002 : cause instanceof InterruptedIOException ? 1004
                : message != null && message.toLowerCase().matches("cleartext.*not permitted.*") ? 2007 : 2001;
        // Media3 returns its cleartext subclass here; this stub returns the base type.
        return new s_2(cause, code, type);
    }
}
