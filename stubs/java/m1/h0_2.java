// Stand-in for an R8-merged four-slot holder (m1.h0_2): the parsed head of a pairing request (a = Content-Length, b = method, c = path, d = Host)
package m1;

public final class h0_2 {
    public int a;
    public Object b;
    public Object c;
    public Object d;
}
