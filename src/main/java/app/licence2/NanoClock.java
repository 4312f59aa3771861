/*
 * A serializable zero-argument function whose invoke returns the current System.nanoTime() value,
 * boxed. Equality and hashing come from the object built by createClock, which depends only on the
 * monotonic flag. toString lazily sets resolved to this and then returns a fixed description.
 */
package app.licence2;

import java.io.Serializable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.CallableReference;

public final class NanoClock implements Function0, Serializable {
    public static final NanoClock DEFAULT = new NanoClock(false);
    /**
     * toString fills this with this instance on first use. It is transient, so it is not
     * serialized and is null again after deserialization.
     */
    public transient NanoClock resolved;

    public final boolean monotonic;

    public NanoClock(boolean monotonic) {
        this.monotonic = monotonic;
    }

    @Override
    public final Object invoke() {
        return System.nanoTime();
    }

    public final h2.b_2 createClock() {
        // monotonic picks h2.e_2 and false picks h2.c_2; every call builds a new object.
        if (monotonic) {
            h2.i_2.a.getClass();
            return new h2.e_2();
        } else {
            h2.i_2.a.getClass();
            return new h2.c_2();
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof NanoClock) {
            NanoClock kFunction = (NanoClock) o;
            Object containerClass = CallableReference.NO_RECEIVER;
            // NO_RECEIVER is compared with itself, so the result rests only on whether the two
            // createClock results are equal.
            return containerClass.equals(containerClass) && this.createClock().equals(kFunction.createClock());
        } else if (o instanceof NanoClock) {
            NanoClock reflected = resolved;
            if (reflected == null) {
                h2.i_2.a.getClass();
                reflected = this;
                this.resolved = this;
            }
            return o.equals(reflected);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        this.createClock();
        // Mixes the createClock hash with two fixed constants using the 31 multiplier, in line
        // with equals comparing createClock results.
        return (this.createClock().hashCode() * 31 + 1878443937) * 31 + 1594467368;
    }

    @Override
    public final String toString() {
        NanoClock reflected = resolved;
        if (reflected == null) {
            h2.i_2.a.getClass();
            reflected = this;
            this.resolved = this;
        }

        // The block above always leaves resolved equal to this, so the fixed string is returned.
        if (reflected != this) {
            return reflected.toString();
        }
        return "function nanoTime (Kotlin reflection is not available)";
    }
}
