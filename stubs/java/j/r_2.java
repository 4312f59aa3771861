// Stand-in for the player engine (Media3 NetworkTypeObserver telephony callback).
package j;

public final class r_2 extends android.telephony.TelephonyCallback {
    public final u_2 a;

    public r_2(u_2 observer) {
        a = observer;
    }
}
