// Stand-in for the player engine (Media3 DefaultTrackSelector.Parameters.Builder): d setOverrideForType, c setTrackTypeDisabled, a clearOverridesOfType.
package a0;

import java.util.HashMap;
import java.util.HashSet;

public final class n_2 {
    final HashMap o = new HashMap();
    final HashSet x = new HashSet();

    public n_2(o_2 params) {
        if (params != null) {
            o.putAll(params.o);
            x.addAll(params.x);
        }
    }

    public void d(g.v0_2 override) {
        o.put(override.a.c, override);
    }

    public void c(int type, boolean disabled) {
        if (disabled) x.add(type);
        else x.remove(type);
    }

    public void a(int type) {
        o.remove(type);
    }
}
