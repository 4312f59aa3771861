/*
 * Holds a zero default flag value and builds an empty KeyValue result with a null first part and
 * an empty string.
 */
package app.licence2;

import a2.h_2;

public abstract class TokenFields {
    public static final int DEFAULT_FLAGS = 0;

    static {
        h_2.r("length", "version", "point", "auth", "padding", "key");
    }

    public static KeyValue emptyResult() {
        return new KeyValue(null, "");
    }
}
