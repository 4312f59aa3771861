// Start runner (stands in for the Android host and the page): the Robolectric part, run by Start through JUnitCore.
package start;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import app.licence2.JsBridge;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import tv.playertv.app.MainActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class StartRun {
    volatile boolean eof;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        // Installed inside the sandbox, so that the provider sees the app's android.security classes.
        keystore.AndroidKeyStoreProvider.install();
        ActivityController<MainActivity> ac = Robolectric.buildActivity(MainActivity.class).setup();
        // The page side: each stdin line is posted through the bridge object from another thread, as the WebView does.
        Thread page = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"))) {
                for (String line; (line = in.readLine()) != null; ) {
                    WebView web = ac.get().webView;
                    if (!line.isBlank() && web != null) ((JsBridge) shadowOf(web).getJavascriptInterface("PTBridge")).postMessage(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            eof = true;
        });
        page.setDaemon(true);
        page.start();
        // The main looper follows the wall clock while input is open: each loop idles it by the wall time since the last.
        for (long last = System.nanoTime(); !eof; ) {
            Thread.sleep(10);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - last));
            last = now;
        }
        // At end of input: run what is due and what the executors hold until all is quiet for 300 ms.
        for (int quiet = 0; quiet < 6; ) {
            MainActivity app = ac.get();
            boolean idle = shadowOf(Looper.getMainLooper()).isIdle() && idle(app.workers) && idle(app.background) && idle(app.licenceExec);
            shadowOf(Looper.getMainLooper()).idle();
            quiet = idle ? quiet + 1 : 0;
            Thread.sleep(50);
        }
    }

    static boolean idle(ExecutorService e) {
        ThreadPoolExecutor p = (ThreadPoolExecutor) e;
        return p.getActiveCount() == 0 && p.getQueue().isEmpty();
    }
}
