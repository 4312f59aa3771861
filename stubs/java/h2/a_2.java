// Stand-in for kotlin.jvm.internal.CallableReference.NO_RECEIVER holder (R8 name h2.a_2; e = the instance)
package h2;

public final class a_2 {
    public static final a_2 e = new a_2();
}
