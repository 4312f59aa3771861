package app.licence2;

import tv.playertv.app.MainActivity;

/* Carries the activity on whose UI thread LicenceBridge shows its confirmation dialogs. */
public final class Confirmer {
    public final MainActivity activity;

    public Confirmer(MainActivity activity) {
        this.activity = activity;
    }
}
