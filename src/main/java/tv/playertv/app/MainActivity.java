/*
 * Stacks a full-screen SurfaceView for video, a transparent WebView page and a black placeholder
 * view, and connects the page to native services. Page messages arrive through a web message
 * listener or, where that feature is unsupported, a JavaScript interface. onBridgeMessage
 * dispatches each one by its "t" field to the player, the header registry, the secret store,
 * pairing or the licence executor, and sendEvent carries events back. Lifecycle callbacks hold and
 * resume the player. A dead renderer is recovered by recreating the activity or, after repeated
 * crashes, by a native error screen.
 */
package tv.playertv.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.webkit.JavaScriptReplyProxy;
import androidx.webkit.WebViewCompat;
import androidx.webkit.WebViewFeature;
import app.licence.ActionRunnable;
import app.licence2.*;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import kotlin.Pair;
import kotlin.collections.ArrayDeque;
import org.json.JSONObject;
import proxy.CallResult;
import state.AppState;

/* The start class: builds the player, the WebView page and its bridge, pairing and the licence client. */
public class MainActivity extends Activity {
    /**
     * Static, so the crash history survives recreate() and recoverFromRendererGone can count
     * crashes across activity instances; renderCounter is the same object.
     */
    public static final AppState appState = new AppState();
    public static final AppState renderCounter = appState;
    /**
     * Loaded with "#k=" and netToken appended; a URL fragment stays in the page and is not part of
     * the HTTP request.
     */
    static final String PAGE = "https://appassets.androidplatform.net/assets/index.html";

    public StreamPlayer controller;
    public Handler mainHandler;
    public Handler handler;
    public WebView webView;
    public String bridgeMode;
    /**
     * Starts at -2^62, far below any elapsedRealtime reading; dispatchKeyEvent overwrites it on
     * every key press.
     */
    public volatile long lastKeyDownMs = -4611686018427387904L;
    public app.storage.NoticeResult pendingState;
    public long lastMs;
    public ExecutorService background;
    public volatile boolean licenceUnreadable;
    public volatile LicenceBridge licenceCheck;
    public Confirmer displayState;
    public PairingSession pairing;
    public boolean resumed;
    public boolean recoveryPending;
    public CallResult net;
    public String netToken;
    public ExecutorService workers;
    public ExecutorService licenceExec;
    r1.i_2 registry;
    FrameLayout root;
    NetworkMonitor monitor;
    JavaScriptReplyProxy replyProxy;
    SecureStore secrets;

    /**
     * An empty text/plain body with the status's reason phrase and cache-control no-store, so the
     * WebView does not cache the failure.
     */
    public static WebResourceResponse errorResponse(int status) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("cache-control", "no-store");
        return new WebResourceResponse("text/plain", "utf-8", status, CallResult.reasonPhrase(status), headers, new ByteArrayInputStream(new byte[0]));
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        mainHandler = new Handler(Looper.getMainLooper());
        handler = mainHandler;
        ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new BoundedRunnableQueue());
        // With core timeout allowed, even the four core threads end after 30 s idle, so an idle
        // activity keeps no pool threads alive.
        pool.allowCoreThreadTimeOut(true);
        workers = pool;
        // Single threads, so that secret commands and licence commands run in the order the page sent them.
        background = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        licenceExec = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<>());
        // 16 fresh random bytes, hex encoded, on every creation; a recreated activity gives its
        // page and its /net holder a new token.
        byte[] k = new byte[16];
        new SecureRandom().nextBytes(k);
        netToken = NetworkUtils.toHex(k);
        // The registry is shared by the player and the /net holder; putHeaders writes into its
        // RecentCache only while holding the registry's lock.
        registry = new r1.i_2();
        registry.e = new RecentCache(registry);
        net = new CallResult(netToken, registry);
        displayState = new Confirmer(this);

        // Children stack in the order they are added: the video surface at the bottom, the WebView
        // over it, then the opaque placeholder over both. The root and the placeholder are handed
        // to ShellWebViewClient.
        root = new FrameLayout(this);
        SurfaceView surface = new SurfaceView(this);
        root.addView(surface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        WebView web = new WebView(this);
        // Transparent, so the video surface shows through wherever the page paints nothing.
        web.setBackgroundColor(Color.TRANSPARENT);
        root.addView(web, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        View placeholder = new View(this);
        placeholder.setBackgroundColor(Color.BLACK);
        root.addView(placeholder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        webView = web;

        // StreamPlayer takes this controller and exposes it as frameRate, which hold() resets and
        // the "Afr" command toggles.
        SelfDefenceController afr = new SelfDefenceController(new DisplayModeSwitcher(this), new TimeSource(7), new a1.e_2(29), new ActivityBridge(this, 1));
        controller = new StreamPlayer(this, surface, new VideoSizeSource(this, 0), registry, afr, new ActivityBridge(this, 0));
        // Pairing keeps its lists in files/lists, the same directory that the "ListFileDelete"
        // command deletes from.
        pairing = new PairingSession(new ActivityBridge(this, 3), new File(getFilesDir(), "lists"), new app.notice.MainThread(mainHandler), new TimeSource(1), new ActivityBridge(this, 4), new Redactor(6));

        WebSettings s = web.getSettings();
        s.setJavaScriptEnabled(true);
        s.setDomStorageEnabled(true);
        // With file and content access off, the page's own files come only through the loader for
        // appassets.androidplatform.net/assets/.
        s.setAllowFileAccess(false);
        s.setAllowContentAccess(false);
        r1.i_2 assets = new r1.i_2();
        assets.e = new p3(this);
        q1.b_2 loader = new q1.b_2(Collections.singletonList(new q1.a_2("appassets.androidplatform.net", "/assets/", assets)));
        web.setWebViewClient(new ShellWebViewClient(root, placeholder, this, loader));
        if (WebViewFeature.isFeatureSupported(WebViewFeature.WEB_MESSAGE_LISTENER)) {
            bridgeMode = "webMessageListener";
            // Only the page's origin may post. replyProxy is refreshed on every message, so
            // sendEvent answers through the latest proxy. Messages from subframes or without data
            // are ignored.
            WebViewCompat.addWebMessageListener(web, "PTBridge", Collections.singleton("https://appassets.androidplatform.net"), (view, msg, origin, mainFrame, proxy) -> {
                replyProxy = proxy;
                if (mainFrame && msg.getData() != null) new WebViewTask(this, msg.getData(), 1).run();
            });
        } else {
            // This path never sets replyProxy, so sendEvent evaluates script in the page instead.
            bridgeMode = "javascriptInterface";
            web.addJavascriptInterface(new JsBridge(this), "PTBridge");
        }
        // The token reaches the page only through this fragment.
        web.loadUrl(PAGE + "#k=" + netToken);

        monitor = new NetworkMonitor(this, new ActivityBridge(this, 2));
        monitor.start();
        // The licence executor has a single thread and a FIFO queue, so this startup task runs
        // before any Licence command queued after it.
        licenceExec.execute(new ActionRunnable(this, licenceExec, 14));
        // Legacy v0 secrets are rewritten as v1 once at start.
        background.execute(() -> secrets().migrateLegacyKeys());
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // A pending renderer recovery comes first. It holds the player itself and then recreates
        // the activity or shows the error screen, so the normal resume steps are skipped.
        if (recoveryPending) {
            recoveryPending = false;
            recoverFromRendererGone();
            return;
        }
        // The volatile field is read once into a local, so a concurrent change cannot make it null
        // between the check and the call.
        LicenceBridge lb = licenceCheck;
        if (lb != null) lb.postToWorker(new LicenceAction(lb, 0));
        StreamPlayer c = controller;
        c.onHold = false;
        // Reapplies the page's last requested paused state instead of forcing playback.
        c.setPaused(c.paused);
        c.scheduleFrame();
    }

    @Override
    protected void onPause() {
        // The flag is cleared before the player is held.
        resumed = false;
        hold();
        super.onPause();
    }

    // Puts the player on hold: no playback while the page is not in front.
    void hold() {
        StreamPlayer c = controller;
        c.onHold = true;
        SelfDefenceController afr = c.frameRate;
        // Resets the frame-rate controller (no first frame, marked done and inactive), then
        // cancels any pending reconnect, before the player itself is touched.
        afr.firstFrameMs = -1L;
        afr.done = true;
        afr.active = false;
        c.cancelReconnect();
        n.e0_2 p = c.player;
        if (p != null) {
            p.G();
            p.D(1, false);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are timed, and elapsedRealtime is not affected by wall-clock
        // changes.
        if (event.getAction() == KeyEvent.ACTION_DOWN) lastKeyDownMs = SystemClock.elapsedRealtime();
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        Uri uri = data == null ? null : data.getData();
        // Request code 1 is the document picker opened by "PickFile"; only a successful pick that
        // carries a URI goes to the worker pool.
        if (request == 1 && result == RESULT_OK && uri != null) workers.execute(new ActionRunnable(this, uri, 13));
    }

    @Override
    protected void onDestroy() {
        pairing.stop("closed", false);
        controller.release();
        monitor.stop();
        // shutdownNow interrupts the pool and the secret thread and drops their queued work.
        // shutdown on the licence thread still lets its queued tasks run.
        workers.shutdownNow();
        background.shutdownNow();
        licenceExec.shutdown();
        if (webView != null) webView.destroy();
        // With the field null, sendEvent drops any later events.
        webView = null;
        // Removes callbacks still queued on the main looper so that none runs after destruction.
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Delivers one event to the page, on the main thread; dropped while there is no page. */
    public void sendEvent(JSONObject event) {
        // Without a page, the event is lost, not queued.
        if (webView == null) return;
        // The reply proxy exists only on the web message listener path. Otherwise the JSON text is
        // embedded as an object literal in a script, and the script calls ptEvent only when the
        // page defines it.
        JavaScriptReplyProxy proxy = replyProxy;
        if (proxy != null) proxy.postMessage(event.toString());
        else new WebViewTask(this, "window.ptEvent&&ptEvent(" + event + ")", 0).run();
    }

    /** Drops the dead renderer's WebView; recreates the activity, or after 3 crashes in 10 minutes shows a native error screen. */
    public void recoverFromRendererGone() {
        // Holds the player first, then clears webView and replyProxy, which belong to the dead
        // renderer, before destroying the view, so sendEvent stops at once.
        hold();
        WebView w = webView;
        webView = null;
        replyProxy = null;
        if (w != null) {
            ((ViewGroup) w.getParent()).removeView(w);
            w.destroy();
        }
        // Crash times older than 600000 ms (10 minutes) are pruned before this one is added. With
        // crashes at 0, 100 s and 200 s, a crash at 700 s prunes 0 but keeps 100 s (exactly 600000
        // ms back), leaving 3, so the activity recreates.
        long now = SystemClock.elapsedRealtime();
        ArrayDeque times = renderCounter.crashTimes;
        while (!times.isEmpty() && now - (Long) times.first() > 600000L) times.removeFirst();
        times.addLast(now);
        Log.w("PTShell", "renderer recovery " + times.size());
        // The first three crashes within the window recreate the activity; the fourth shows the
        // native screen.
        if (times.size() <= 3) {
            recreate();
            return;
        }
        LinearLayout box = new LinearLayout(this);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setBackgroundColor(Color.BLACK);
        TextView text = new TextView(this);
        text.setText("The page stopped working.");
        box.addView(text);
        String[] labels = {"Restart", "Exit"};
        for (int i = 0; i < 2; i++) {
            Button b = new Button(this);
            b.setText(labels[i]);
            // Kinds 3 and 4 are the same actions that the page's "Restart" and "Exit" commands
            // run.
            VideoSizeSource action = new VideoSizeSource(this, 3 + i);
            b.setOnClickListener(new ActionClickListener(action::a));
            box.addView(b);
        }
        // Added last, so the error box covers the surface and the placeholder.
        root.addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    static String opt(JSONObject m, String key) {
        // A key that is missing or holds JSON null gives null instead of the text "null"; any
        // other value is returned as a string.
        return m.isNull(key) ? null : m.optString(key, null);
    }

    /** One page message: a JSON object whose "t" names the command (README, page protocol). */
    public void onBridgeMessage(String message) {
        try {
            // Any exception, such as a missing key, a wrong type or an unknown scale name, drops
            // the whole message, and its text is redacted before logging.
            JSONObject m = new JSONObject(message);
            String t = m.getString("t");
            StreamPlayer c = controller;
            switch (t) {
                case "Play": {
                    // Defaults: live true, startBufferMs 500, startMs 0, seekable false, and HLS
                    // only when type is exactly "hls".
                    PlayRequest r = new PlayRequest(m.getString("url"), new PlayOptions(m.optBoolean("live", true), opt(m, "userAgent"), opt(m, "referer"), "hls".equals(m.optString("type")), m.optInt("startBufferMs", 500), opt(m, "sid"), m.optBoolean("seekable"), m.optLong("startMs")));
                    c.play(r.url, r.opts);
                    return;
                }
                case "Stop": c.stop(); return;
                case "Pause": c.setPaused(new Pause(m.getBoolean("on")).on); return;
                case "Seek": c.updateSeekPosition(new Seek(m.getLong("positionMs")).positionMs); return;
                case "Audio": c.selectAudio(new AudioSelection(m.getInt("index")).index); return;
                case "Sub": c.selectSubtitle(new Sub(m.getInt("index")).index); return;
                // Index -1 turns subtitles off.
                case "NoSub": c.selectSubtitle(-1); return;
                case "Rect": {
                    Rect2 r = new Rect2(m.getDouble("left"), m.getDouble("top"), m.getDouble("width"), m.getDouble("height"));
                    c.setCrop(r.left, r.top, r.width, r.height);
                    return;
                }
                case "Tracks": c.setPreferredTracks(opt(m, "audio"), opt(m, "sub")); return;
                // valueOf is case-sensitive and throws on any name other than FIT, FILL or
                // STRETCH.
                case "Scale": c.setScaleMode(ScaleMode.valueOf(m.getString("mode"))); return;
                case "Afr": c.frameRate.setEnabled(m.getBoolean("on")); return;
                case "Screen":
                    if (new Screen(m.getBoolean("on")).on) getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    else getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    return;
                case "Headers": putHeaders(m); return;
                case "SecretGet": secret(new SecretGet(m.getLong("id"), m.getString("key"))); return;
                case "SecretSet": secret(new SecretSet(m.getLong("id"), m.getString("key"), m.getString("value"))); return;
                case "SecretRemove": secret(new SecretRemove(m.getLong("id"), m.getString("key"))); return;
                // The id names a file inside files/lists.
                case "ListFileDelete": FileStorage.deleteFile(new File(getFilesDir(), "lists"), new ListFileDelete(m.getString("id")).id); return;
                // Page log text is redacted before it reaches the system log.
                case "Log": Log.i("PTPage", UrlRedactor.redact(new LogMessage(m.getString("msg")).msg)); return;
                case "Mark": Log.i("PTPage", "mark " + new NamedMark(m.getString("name")).name + " at " + SystemClock.elapsedRealtime() + "ms"); return;
                case "PairingStart": pairing.start(); return;
                case "PairingStop": pairing.stop("page", true); return;
                case "PickFile":
                    startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"), 1);
                    return;
                case "Restart": new VideoSizeSource(this, 3).a(); return;
                case "Exit": new VideoSizeSource(this, 4).a(); return;
                case "Licence":
                    // Runs on the single licence thread, in the order received. lang defaults to
                    // "en", and an absent payload becomes an empty string.
                    licenceExec.execute(new ActionRunnable(this, new Command(m.getLong("id"), m.getString("op"), m.optString("lang", "en"), m.optString("payload")), 15));
                    return;
                default:
                    // The unknown command name itself is not logged.
                    Log.w("PTShell", "bridge message dropped: unknown t");
            }
        } catch (Exception e) {
            Log.w("PTShell", "bridge message dropped: " + UrlRedactor.redact(String.valueOf(e.getMessage())));
        }
    }

    /* A header profile for one server key (sid): sent by the player and /net for that sid. */
    void putHeaders(JSONObject m) throws Exception {
        String sid = m.getString("sid");
        JSONObject h = m.getJSONObject("headers");
        ArrayList entries = new ArrayList();
        for (Iterator<String> it = h.keys(); it.hasNext(); ) {
            // Names are lowercased with Locale.ROOT, so the result does not depend on the device
            // language.
            String key = it.next(), name = key.toLowerCase(java.util.Locale.ROOT), value = h.getString(key);
            // The first bad name or value rejects the whole profile, and nothing is stored. The
            // exception reaches onBridgeMessage, which logs it.
            if (!ProxyHeaders.isValidName(name) || ProxyHeaders.forbiddenHeaders.contains(name) || !ProxyHeaders.isValidHeaderValue(value)) throw new IllegalArgumentException("bad header " + name);
            entries.add(new Pair(name, value));
        }
        Pair origin = m.has("url") ? ProxyHeaders.parseOrigin(m.getString("url")) : null;
        // The url is optional, but a url that is present and cannot be parsed rejects the profile,
        // as does an invalid sid.
        if (!ProxyHeaders.isValidName(sid) || (m.has("url") && origin == null)) throw new IllegalArgumentException("bad sid or url");
        ServerGroup group = new ServerGroup(origin == null ? null : (String) origin.getFirst(), origin == null ? null : (String) origin.getSecond(), entries);
        // The profile is stored under sid in the shared registry, under the same lock that guards
        // the registry's other writes here.
        synchronized (registry) {
            ((RecentCache) registry.e).put(sid, group);
        }
    }

    synchronized SecureStore secrets() {
        // Built once, on first use, by VideoSizeSource kind 2; the synchronized method stops two
        // threads from building it twice.
        if (secrets == null) secrets = (SecureStore) new VideoSizeSource(this, 2).a();
        return secrets;
    }

    /* Secret commands run on a background thread; the answer goes back as {"t":"secret","id",ok,value,code}. */
    void secret(Object cmd) {
        // Every secret command runs on the one background thread, so answers go back in the order
        // the commands arrived.
        background.execute(() -> {
            long id;
            Answer a;
            SecureStore secrets = secrets();
            if (cmd instanceof SecretGet) {
                id = ((SecretGet) cmd).id;
                a = secrets.get(((SecretGet) cmd).key);
            } else if (cmd instanceof SecretSet) {
                id = ((SecretSet) cmd).id;
                a = secrets.set(((SecretSet) cmd).key, ((SecretSet) cmd).value);
            } else {
                id = ((SecretRemove) cmd).id;
                a = secrets.remove(((SecretRemove) cmd).key);
            }
            try {
                // JSONObject.put with a null value removes the key, so a null value or code is
                // left out of the answer. A failure while building or sending the answer is
                // dropped, so the page gets no reply for that id.
                new ActivityBridge(this, 5).invoke(new JSONObject().put("t", "secret").put("id", id).put("ok", a.ok).put("value", a.value).put("code", a.code));
            } catch (Exception e) {
            }
        });
    }
}
