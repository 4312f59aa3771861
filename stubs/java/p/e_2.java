// Stand-in for Media3 AudioCapabilitiesReceiver (R8 name p.e_2; a = context, h = routed device, i = audio attributes, a(caps) = onNewAudioCapabilities)
package p;

import android.content.Context;
import android.media.AudioDeviceInfo;

public final class e_2 {
    public final Context a;
    public AudioDeviceInfo h;
    public Object i;
    public Object capabilities;

    public e_2(Context context, Object audioAttributes) {
        this.a = context;
        this.i = audioAttributes;
    }

    public void a(Object newCapabilities) { this.capabilities = newCapabilities; }
}
