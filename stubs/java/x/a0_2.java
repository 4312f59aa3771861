// Stand-in for the player engine (Media3 MediaPeriodId): a = period uid; b, c, e = ad group, ad index, next ad group (-1, no ads).
package x;

public final class a0_2 {
    public final Object a;
    public final int b = -1, c = -1, e = -1;

    public a0_2(Object periodUid) {
        a = periodUid;
    }

    // isAd
    public boolean b() {
        return b != -1;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof a0_2 && a.equals(((a0_2) o).a);
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }
}
