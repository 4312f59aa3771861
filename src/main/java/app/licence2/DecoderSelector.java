package app.licence2;

import android.content.Context;

/* The renderers' decoder selector (DefaultRenderersFactory.setMediaCodecSelector): the engine's default order. */
public final class DecoderSelector {
    public DecoderSelector(Context context) {
    }
}
