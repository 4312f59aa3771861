// Stand-in for kotlin.jvm.internal.Ref.IntRef (R8 name h2.g_2; e = element)
package h2;

public final class g_2 {
    public int e;
}
