package tv.playertv.app;

import android.app.Activity;
import android.os.Handler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import app.licence2.Confirmer;
import app.licence2.LicenceBridge;
import app.licence2.PairingSession;
import app.licence2.StreamPlayer;
import java.util.concurrent.ExecutorService;
import org.json.JSONObject;

/* The start class: builds the player, the WebView page and its bridge, pairing and the licence client.
   (Skeleton of the field surface the tree reads; onCreate and the rest are filled by the MainActivity work.) */
public class MainActivity extends Activity {
    public static AppState appState;
    public static AppState renderCounter;

    public StreamPlayer controller;
    public Handler mainHandler;
    public Handler handler;
    public WebView webView;
    public String bridgeMode;
    public volatile long lastKeyDownMs;
    public app.storage.NoticeResult pendingState;
    public long lastMs;
    public ExecutorService background;
    public boolean licenceUnreadable;
    public volatile LicenceBridge licenceCheck;
    public Confirmer displayState;
    public PairingSession pairing;
    public boolean resumed;
    public boolean recoveryPending;
    public proxy.CallResult net;
    public String netToken;
    public ExecutorService workers;

    public static WebResourceResponse errorResponse(int status) {
        throw new UnsupportedOperationException("TODO");
    }

    public void sendEvent(JSONObject event) {
    }

    public void onBridgeMessage(String message) {
    }

    public void recoverFromRendererGone() {
    }
}
