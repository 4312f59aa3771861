// Stand-in for a kotlin.jvm.internal class reference (R8 name h2.e_2)
package h2;

public final class e_2 extends b_2 {
}
