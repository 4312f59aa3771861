// Stand-in for the player engine (Media3 Util): I msToUs, T usToMs, j constrainValue, P scaleLargeValue.
package j;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

public final class l0_2 {
    public static long I(long ms) {
        return ms == -9223372036854775807L || ms == Long.MIN_VALUE ? ms : ms * 1000;
    }

    public static long T(long us) {
        return us == -9223372036854775807L || us == Long.MIN_VALUE ? us : us / 1000;
    }

    public static long j(long value, long min, long max) {
        return Math.max(min, Math.min(value, max));
    }

    public static long P(long value, long multiplier, long divisor, RoundingMode mode) {
        return new BigDecimal(BigInteger.valueOf(value).multiply(BigInteger.valueOf(multiplier)))
                .divide(BigDecimal.valueOf(divisor), 0, mode).longValue();
    }
}
