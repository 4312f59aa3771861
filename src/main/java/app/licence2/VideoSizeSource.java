/*
 * Supplies one of ten values or actions to the MainActivity, chosen by kind on each call to a().
 * Some kinds build a new object on every call: screen metrics, a logo loader with disk and memory
 * caches, or a secure store over the "vault" preferences. Others act on the activity by recreating
 * it, finishing it or posting a task to its handler. The rest read activity state: a cached vault
 * key, the bridge mode, whether a key was pressed within the last second, and the Android ID.
 */
package app.licence2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.io.File;
import java.util.LinkedHashMap;

import kotlin.Unit;
import kotlin.collections.ArrayDeque;
import app.storage.NoticeResult;
import f0.h0_2;
import g2.a_2;
import l1.j_2;
import tv.playertv.app.MainActivity;

public final class VideoSizeSource implements a_2 {
    public final int kind;
    public final MainActivity activity;

    public VideoSizeSource(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
                return new ScreenMetrics(displayMetrics.density, displayMetrics.widthPixels, displayMetrics.heightPixels);
            case 1:
                // Logo files are kept in a "logos" folder under the app's cache directory.
                DiskCache diskCache = new DiskCache(new File(activity.getCacheDir(), "logos"));
                h0_2 memoryCache = new h0_2();
                // access-ordered map, used as an LRU cache
                memoryCache.f = new LinkedHashMap<>(32, 0.75F, true);
                return new LogoLoader(diskCache, memoryCache, new j_2(4), new HexCodec(), activity.background);
            case 2:
                TimeSource timeSource = new TimeSource(2);
                SharedPreferences sharedPreferences = activity.getSharedPreferences("vault", Context.MODE_PRIVATE);
                NoticeResult noticeResult = new NoticeResult(sharedPreferences);
                Redactor redactor = new Redactor(0);
                return new SecureStore(timeSource, noticeResult, redactor);
            case 3:
                ((ArrayDeque) MainActivity.renderCounter.crashTimes).clear();
                activity.recreate();
                return Unit.INSTANCE;
            case 4:
                activity.finish();
                return Unit.INSTANCE;
            case 5:
                MainActivity mainActivity5 = this.activity;
                NoticeResult pendingState = mainActivity5.pendingState;
                // A key found once is kept in pendingState and returned without further lookups.
                if (pendingState != null) {
                    return pendingState;
                }
                long elapsedRealtime = SystemClock.elapsedRealtime();
                long keyCheckMs = mainActivity5.lastMs;
                // retry a failed lookup at most every ten minutes
                if (keyCheckMs != 0 && elapsedRealtime - keyCheckMs < 600000) {
                    return null;
                }
                NoticeResult key = Codec.obtainVaultKey();
                if (key != null) {
                    mainActivity5.pendingState = key;
                    return key;
                }
                // Only a failed lookup records its time, and a lastMs of 0 means none has failed
                // yet, so the first call always tries. Example: a failure at 1,000,000 ms blocks
                // retries until 1,600,000 ms.
                mainActivity5.lastMs = elapsedRealtime;
                return null;
            case 6:
                return this.activity.bridgeMode;
            case 7:
                MainActivity mainActivity8 = this.activity;
                // Example: a key pressed at 5,000 ms gives true up to and including 6,000 ms.
                return Boolean.valueOf(SystemClock.elapsedRealtime() - mainActivity8.lastKeyDownMs <= 1000);
            case 8:
                MainActivity mainActivity9 = this.activity;
                // The task runs later on the main handler, and this call returns at once.
                mainActivity9.mainHandler.post(new ActivityTask(mainActivity9, 2));
                return Unit.INSTANCE;
            default:
                MainActivity mainActivity10 = this.activity;
                String string = Settings.Secure.getString(mainActivity10.getContentResolver(), "android_id");
                // The settings lookup can return null, which is turned into an empty string so
                // callers never receive null.
                if (string != null) {
                    return string;
                }
                return "";
        }
    }
}
