// Stand-in for the player engine (Media3 DefaultTrackSelector.Parameters): the override per track type and the disabled types.
package a0;

import java.util.HashMap;
import java.util.HashSet;

public final class o_2 {
    public final HashMap overrides;
    public final HashSet disabledTypes;

    public o_2(n_2 builder) {
        overrides = new HashMap(builder.overrides);
        disabledTypes = new HashSet(builder.disabledTypes);
    }
}
