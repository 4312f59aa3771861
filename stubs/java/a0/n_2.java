// Stand-in for the player engine (Media3 DefaultTrackSelector.Parameters.Builder): d setOverrideForType, c setTrackTypeDisabled, a clearOverridesOfType.
package a0;

import java.util.HashMap;
import java.util.HashSet;

/**
 * Holds only overrides and disabled track types, while Media3's builder also carries its other
 * selection settings.
 */
public final class n_2 {
    final HashMap overrides = new HashMap();
    final HashSet disabledTypes = new HashSet();

    public n_2(o_2 params) {
        if (params != null) {
            overrides.putAll(params.overrides);
            disabledTypes.addAll(params.disabledTypes);
        }
    }

    public void d(g.v0_2 override) {
        overrides.put(override.a.c, override);
    }

    public void c(int type, boolean disabled) {
        if (disabled) disabledTypes.add(type);
        else disabledTypes.remove(type);
    }

    public void a(int type) {
        overrides.remove(type);
    }
}
