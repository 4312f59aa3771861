// Stand-in for kotlin.jvm.internal.Reflection's factory holder (R8 name h2.i_2; a = the ReflectionFactory)
package h2;

public final class i_2 {
    public static final Object a = new kotlin.jvm.internal.ReflectionFactory();
}
