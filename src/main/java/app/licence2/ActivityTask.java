package app.licence2;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import tv.playertv.app.MainActivity;

/* Activity work posted to the main thread. Kind 2: the licence store could not be read or written (LIC_STORAGE_PROBLEM). */
public final class ActivityTask implements Runnable {
    public final MainActivity activity;
    public final int kind;

    public ActivityTask(MainActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Log.w("PTShell", "licence storage problem");
        try {
            activity.sendEvent(new JSONObject().put("t", "licenceStorage"));
        } catch (JSONException e) {
        }
    }
}
