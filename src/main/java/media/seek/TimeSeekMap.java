/*
 * Maps playback time to byte positions in steps of stream.c bytes counted from firstPosition. Only
 * whole steps up to position count, and durationUs is the time of that count. e returns the step
 * for a requested time, paired with the next step when the first begins earlier; c always returns
 * true.
 */
package media.seek;

import f0.b0_2;
import f0.c0_2;
import f0.d0_2;

import j.l0_2;
import j.p_2;

import java.math.RoundingMode;

public final class TimeSeekMap implements c0_2 {
   public final p_2 stream;
   public final int timescale;
   public final long firstPosition;
   public final long units;
   public final long durationUs;

   public TimeSeekMap(p_2 stream, int timescale, long firstPosition, long position) {
      this.stream = stream;
      this.timescale = timescale;
      this.firstPosition = firstPosition;
      this.units = (position - firstPosition) / stream.c;
      this.durationUs = this.timeUsOf(this.units);
   }

   @Override
   public final boolean c() {
      return true;
   }

   @Override
   public final b0_2 e(long timeUs) {
      p_2 stream = this.stream;
      // timescale * 1000000L runs in long arithmetic. With stream.b 1000, timescale 1 and timeUs
      // 2,500,000, the target is 2500 steps.
      long targetUnits = stream.b * timeUs / (this.timescale * 1000000L);
      long units = l0_2.j(targetUnits, 0L, this.units - 1L);
      long position = this.firstPosition + units * stream.c;
      long seekTimeUs = this.timeUsOf(units);
      d0_2 first = new d0_2(seekTimeUs, position);
      // A single point is returned when the found step is not earlier than the request or is the
      // last one, so no pair reaches past units - 1.
      if (seekTimeUs >= timeUs || units == this.units - 1L) {
         return new b0_2(first, first);
      }
      long nextUnits = units + 1L;
      long nextPosition = this.firstPosition + nextUnits * stream.c;
      long nextTimeUs = this.timeUsOf(nextUnits);
      d0_2 second = new d0_2(nextTimeUs, nextPosition);
      return new b0_2(first, second);
   }

   @Override
   public final long g() {
      return this.durationUs;
   }

   public final long timeUsOf(long units) {
      long scaledUs = units * this.timescale;
      return l0_2.P(scaledUs, 1000000L, this.stream.b, RoundingMode.DOWN);
   }
}
