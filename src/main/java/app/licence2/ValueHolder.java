/*
 * Wraps one arbitrary object, which may be null, in a final field.
 */
package app.licence2;

public final class ValueHolder extends NetworkUtils {

    public final Object value;

    public ValueHolder(Object value) {
        this.value = value;
    }
}
