/*
 * An IOException that also keeps its message in a public reason field.
 */
package app.licence2;

import java.io.IOException;

public final class LicenceException extends IOException {
    public final String reason;

    public LicenceException(String reason) {
        super(reason);
        this.reason = reason;
    }
}
