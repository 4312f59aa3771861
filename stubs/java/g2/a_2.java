// Stand-in for kotlin.jvm.functions.Function0 (R8 name g2.a_2; a = invoke)
package g2;

import kotlin.jvm.functions.Function0;

public interface a_2 extends Function0 {
    Object a();

    default Object invoke() { return a(); }
}
