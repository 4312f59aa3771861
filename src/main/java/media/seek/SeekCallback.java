/*
 * Declares a seek attempt over an input with bytes left, plus time and frame-position
 * notifications.
 */
package media.seek;

import f0.p_2;

import l.a0_2;
import l.s_2;
import l.w;

public interface SeekCallback {
   boolean trySeek(p_2 input, long bytesLeft) throws a0_2, l.a_2, l.d_2, l.p_2, s_2, w;

   void onTimeUpdate(long timeUs);

   void onFrameSeek(int frames, long position);
}
