// Stand-in for Media3 AudioCapabilities (R8 name p.b_2; c = getCapabilities(context, audioAttributes, routedDevice))
package p;

import android.content.Context;
import android.media.AudioDeviceInfo;

public final class b_2 {
    public final AudioDeviceInfo device;

    public b_2(AudioDeviceInfo device) { this.device = device; }

    public static b_2 c(Context context, Object audioAttributes, AudioDeviceInfo routedDevice) { return new b_2(routedDevice); }
}
