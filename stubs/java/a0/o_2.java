// Stand-in for the player engine (Media3 DefaultTrackSelector.Parameters): o = override per track type, x = disabled types.
package a0;

import java.util.HashMap;
import java.util.HashSet;

public final class o_2 {
    public final HashMap o;
    public final HashSet x;

    public o_2(n_2 builder) {
        o = new HashMap(builder.o);
        x = new HashSet(builder.x);
    }
}
