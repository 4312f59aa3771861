// Stand-in for kotlin.jvm.functions.Function1 under a second name (g2.BodyWriter; apply = invoke = g2.l_2.a_3)
package g2;

public interface BodyWriter extends l_2 {
    Object apply(Object value);

    default Object a_3(Object value) { return apply(value); }
}
