// Stand-in for Media3 androidx.media3.exoplayer.mediacodec.MediaCodecInfo (R8 name u.p_2; b = mimeType). The stand-in engine decodes nothing, so no codec supports a format.
package u;

import android.content.Context;

public final class p_2 {
    public String b;

    // isFormatSupported-like check (context, format, checkPerformance)
    public boolean c(Context context, Object format, boolean checkPerformance) { return false; }

    // isSeamlessAdaptationSupported-like check
    public boolean d(Object format) { return false; }
}
