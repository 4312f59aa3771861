package e1;

import app.licence2.FixedRate;
import app.licence2.NetworkUtils;
import app.licence2.ProgressMarker;

import java.util.Arrays;

/* The AFR frame-time window: the last 120 presentation timestamps (µs) of rendered frames, filled by
   FrameTimestampListener: count of timestamps, slot of the oldest, and the ring. Callers hold its lock. */
public final class FrameTimeWindow {
    public int count;
    public int oldest;
    public long[] ring = new long[120];

    /* The i-th oldest timestamp. */
    public final long timestamp(int i) {
        return ring[(oldest + i) % 120];
    }

    /* The stream's frame rate from the frame gaps: FixedRate(fps) when they agree, ProgressMarker.start
       (pending) until 30 frames are in, ProgressMarker.end (fallback) when fewer than 80% of the gaps lie
       within 15% of the median gap. */
    public final NetworkUtils estimate() {
        int n = count - 1;
        if (n < 29) {
            return ProgressMarker.start;
        }
        long[] gaps = new long[n];
        for (int i = 0; i < n; i++) {
            gaps[i] = timestamp(i + 1) - timestamp(i);
        }
        long[] sorted = gaps.clone();
        Arrays.sort(sorted);
        long median = sorted[n / 2];
        if (median <= 0) {
            return ProgressMarker.end;
        }
        long sum = 0;
        int kept = 0;
        for (long gap : gaps) {
            if (Math.abs(gap - median) * 100 <= median * 15) {
                sum += gap;
                kept++;
            }
        }
        if (kept * 10 < n * 8) {
            return ProgressMarker.end;
        }
        return new FixedRate(1000000f * kept / sum);
    }
}
