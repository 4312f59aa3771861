// Stand-in for kotlin.jvm.functions.Function1 (R8 name g2.l_2; a_3 = invoke)
package g2;

import kotlin.jvm.functions.Function1;

public interface l_2 extends Function1 {
    Object a_3(Object value);

    default Object invoke(Object value) { return a_3(value); }
}
