// Stand-in for kotlin.Unit's holder (R8 name z1.c_2; c = kotlin.Unit.INSTANCE)
package z1;

import kotlin.Unit;

public final class c_2 {
    public static final Unit c = Unit.INSTANCE;
}
