// Stand-in for the player engine (Media3 NetworkTypeObserver receiver): b = the observer.
package j;

public final class t_2 extends android.content.BroadcastReceiver {
    public final Object b;

    public t_2(int kind, u_2 observer) {
        b = observer;
    }

    @Override
    public void onReceive(android.content.Context context, android.content.Intent intent) {
    }
}
