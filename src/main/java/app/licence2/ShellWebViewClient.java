/*
 * Decides for each WebView request and navigation whether to serve, proxy or refuse it.
 * shouldInterceptRequest classifies the URL into a SourceKind by its host check and exact path,
 * then dispatches: assets come from assetLoader's mounts, /net proxies a remote URL, /img waits
 * for an image task on the activity's workers, /file reads a stored list file, and the rest gets
 * 403. The /net branch checks its k parameter against the token in activity.net, while /img and
 * /file check it against activity.netToken. Navigations and page commits use the same isAssetUrl
 * test. onRenderProcessGone recovers at once or marks recovery pending, depending on whether the
 * activity is resumed.
 */
package app.licence2;

import android.content.res.AssetManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.PortUnreachableException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.security.cert.CertificateException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLException;

import http.HttpResponse;
import proxy.CallResult;
import requests.RequestHeaders;
import tv.playertv.app.MainActivity;

// Navigation and request gate for the app's WebView. Only allowed URLs may
// load; app assets are served through the asset loader, and the native /net,
// /img and /file endpoints are answered here after their token check.
// Everything else is blocked. HTML asset responses carry the app's
// Content-Security-Policy header.
public final class ShellWebViewClient extends WebViewClient {
    /**
     * Container holding the placeholder view; the placeholder is taken out of it when an asset
     * page commits.
     */
    public final FrameLayout layout;

    public final View placeholderView;

    /**
     * Supplies the tokens, the proxy state, the worker pool and the resumed flag that the handlers
     * below read.
     */
    public final MainActivity activity;

    /**
     * Its mount list is walked in order by the APP_ASSET branch to find the handler for a request.
     */
    public final q1.b_2 assetLoader;

    public ShellWebViewClient(
        FrameLayout sharedLayout,
        View sharedPlaceholder,
        MainActivity mainActivity,
        q1.b_2 shellAssetLoader
    ) {
        this.layout = sharedLayout;
        this.placeholderView = sharedPlaceholder;
        this.activity = mainActivity;
        this.assetLoader = shellAssetLoader;
    }

    /**
     * A page from an allowed URL is about to become visible - drop the
     * placeholder view.
     */
    @Override
    public void onPageCommitVisible(WebView view, String url) {
        // Only commits of URLs that pass isAssetUrl remove the placeholder, so it stays over any
        // other page.
        if (WebUrls.isAssetUrl(url)) layout.removeView(placeholderView);
    }

    /**
     * The WebView's renderer process died. Returning true suppresses the
     * default process kill.
     */
    @Override
    public boolean onRenderProcessGone(
        WebView view,
        RenderProcessGoneDetail detail
    ) {
        // Both values are only logged; which branch runs depends on whether the activity is
        // resumed, not on the crash reason.
        boolean didCrash = detail.didCrash();
        int priority = detail.rendererPriorityAtExit();
        Log.e(
            "PTShell",
            "renderer gone didCrash=" + didCrash + " priority=" + priority + " inFront=" + activity.resumed
        );
        if (!activity.resumed) {
            // In the background: mark the recovery as pending and reset the
            // player instead of recovering right away.
            activity.recoveryPending = true;
            // Only the controller's state changes in this branch; the renderer is not restarted
            // here.
            StreamPlayer playback = activity.controller;
            playback.onHold = true;
            SelfDefenceController frameRate = playback.frameRate;
            frameRate.firstFrameMs = -1L;
            frameRate.done = true;
            frameRate.active = false;
            playback.cancelReconnect();
            n.e0_2 player = playback.player;
            // The player reference can be null, in which case only the flags and the reconnect are
            // reset.
            if (player != null) {
                player.G();
                player.D(1, false);
            }
        } else {
            // In the foreground, recovery is handed to the activity immediately.
            activity.recoverFromRendererGone();
        }
        return true;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The full string drives the host check, the CSP decision and the blocked-request log;
        // each branch re-reads the parsed Uri.
        String url = request.getUrl().toString();
        boolean isMainFrame = request.isForMainFrame();
        // Classification by path. The native endpoints are never served as
        // main-frame documents; everything not explicitly allowed is blocked.
        SourceKind source;
        // Anything failing the app-assets HTTPS check is blocked before its path is parsed.
        if (!WebUrls.isAppAssetsHttps(url)) {
            source = SourceKind.BLOCKED;
        } else {
            String path = "";
            // A URI syntax error leaves path empty, which matches no endpoint and no /assets/
            // prefix, so the request ends up BLOCKED.
            try {
                String raw = new URI(url).getRawPath();
                path = raw != null ? raw : "";
            } catch (Exception unused) {
            }
            // Only exact matches count: /net/ does not start with /assets/ and so falls through to
            // BLOCKED.
            if (path.equals("/net")) {
                source = isMainFrame ? SourceKind.BLOCKED : SourceKind.NATIVE_NET;
            } else if (path.equals("/img")) {
                source = isMainFrame ? SourceKind.BLOCKED : SourceKind.NATIVE_IMG;
            } else if (path.equals("/file")) {
                source = isMainFrame ? SourceKind.BLOCKED : SourceKind.NATIVE_FILE;
            } else {
                source = path.startsWith("/assets/") ? SourceKind.APP_ASSET : SourceKind.BLOCKED;
            }
        }
        WebResourceResponse response;
        // Dispatch relies on SourceKind's declaration order, as noted on each case; reordering the
        // enum would send requests to the wrong branch.
        switch (source.ordinal()) {
            case 0: { // APP_ASSET
                // The first mount matching scheme, authority and path prefix
                // serves the request.
                q1.b_2 loader = this.assetLoader;
                Uri uri = request.getUrl();
                response = null;
                // Mounts are tried in list order, and the loop stops at the first mount that
                // yields a handler, whether opening the asset then succeeds or fails.
                for (Object mount : loader.a) {
                    q1.a_2 assetMount = (q1.a_2) mount;
                    String prefix = assetMount.b;
                    // Plain http and any scheme other than https get no handler; https matches
                    // when the authority equals the mount's host and the path starts with its
                    // prefix.
                    r1.i_2 pathHandler =
                        uri.getScheme().equals("http") ? null :
                            !uri.getScheme().equals("http") && !uri.getScheme().equals("https") ? null :
                                uri.getAuthority().equals(assetMount.a) &&
                                    uri.getPath().startsWith(prefix) ?
                                    assetMount.c : null;
                    if (pathHandler == null) {
                        continue;
                    }
                    // Example: prefix /assets/ and path /assets/js/app.js leave suffix js/app.js.
                    String suffix = uri.getPath().replaceFirst(prefix, "");
                    try {
                        p3 assetHelper = (p3) pathHandler.e;
                        String assetPath = suffix;
                        // A leading slash is dropped because AssetManager paths are relative; a
                        // lone "/" is kept as it is.
                        if (suffix.length() > 1 && suffix.charAt(0) == '/') {
                            assetPath = suffix.substring(1);
                        }
                        InputStream stream = assetHelper.e.getAssets().open(assetPath, AssetManager.ACCESS_STREAMING);
                        // .svgz files are gzip-compressed SVG, so they are inflated before
                        // reaching the WebView.
                        if (assetPath.endsWith(".svgz")) {
                            stream = new GZIPInputStream(stream);
                        }
                        // Status 200 with the loader's static header map and the asset stream; the
                        // MIME type argument is computed from suffix.
                        response = new WebResourceResponse(p3.c(suffix), null, 200, "OK", q1.b_2.b, stream);
                    } catch (IOException e) {
                        Log.e("WebViewAssetLoader", "Error opening asset path: " + suffix, e);
                        // An asset that cannot be opened still ends the search, with an empty
                        // response rather than a 404 or a try at later mounts.
                        response = new WebResourceResponse(null, null, null);
                    }
                    break;
                }
                // Reached when no mount matched, so unmatched asset paths get 404 instead of 403.
                if (response == null) {
                    return MainActivity.errorResponse(HttpURLConnection.HTTP_NOT_FOUND);
                }
                // The query and then the fragment are cut before the extension test; e.g.
                // /assets/index.html?v=2#top becomes /assets/index.html.
                String documentPath = url;
                int queryStart = documentPath.indexOf('?');
                if (queryStart >= 0) {
                    documentPath = documentPath.substring(0, queryStart);
                }
                int fragmentStart = documentPath.indexOf('#');
                if (fragmentStart >= 0) {
                    documentPath = documentPath.substring(0, fragmentStart);
                }
                // HTML documents get the app's CSP, replacing any existing one.
                if (WebUrls.isAppAssetsHttps(url)
                        && documentPath.regionMatches(true, documentPath.length() - 5, ".html", 0, 5)) {
                    // Reached for any case of .html, since regionMatches ignores case; paths
                    // shorter than five characters give a negative offset and fail the test.
                    Map<String, String> headers = response.getResponseHeaders();
                    // Copies every existing header except any CSP entry, in order, so the app's
                    // policy is the only one sent.
                    LinkedHashMap cspHeaders = new LinkedHashMap();
                    if (headers != null) {
                        for (Map.Entry entry : headers.entrySet()) {
                            String key = (String) entry.getKey();
                            String value = (String) entry.getValue();
                            if (!"Content-Security-Policy".equalsIgnoreCase(key)) {
                                cspHeaders.put(key, value);
                            }
                        }
                    }
                    // Directives are joined with "; ", e.g. directives A and B give "A; B".
                    cspHeaders.put("Content-Security-Policy", String.join("; ", CspDirectives.directives));
                    response.setResponseHeaders(cspHeaders);
                    return response;
                }
                return response;
            }
            case 1: { // NATIVE_NET
                // activity.net holds both the token checked here and the session cache read below.
                CallResult net = activity.net;
                // The default failure reason; it is kept for MalformedURLException and overwritten
                // for other exceptions in the catch.
                String reason = "bad_request";
                if (!"GET".equalsIgnoreCase(request.getMethod())) {
                    return CallResult.error(HttpURLConnection.HTTP_BAD_METHOD, "method_not_allowed");
                }
                // The token check comes before target validation, so a wrong k gets 403 whatever u
                // holds.
                if (!WebUrls.constantTimeEquals((String) net.token, request.getUrl().getQueryParameter("k"))) {
                    return CallResult.error(HttpURLConnection.HTTP_FORBIDDEN, "forbidden");
                }
                String targetParam = request.getUrl().getQueryParameter("u");
                if (!WebUrls.isHttpUrlWithHost(targetParam)) {
                    return CallResult.error(HttpURLConnection.HTTP_BAD_REQUEST, "bad_request");
                }
                Objects.requireNonNull(targetParam);
                // The connection uses the trimmed form of the validated URL.
                String targetUrl = targetParam.trim();

                // A supplied user agent is used only if it is 1 to 512 characters and a valid
                // header value; otherwise, or when absent, the default is sent. E.g. a
                // 600-character ua falls back to the default.
                String userAgent = request.getUrl().getQueryParameter("ua");
                if (userAgent != null) {
                    if (userAgent.length() <= 0 || userAgent.length() > 512
                            || !ProxyHeaders.isValidHeaderValue(userAgent)) {
                        userAgent = null;
                    }
                    if (userAgent == null) {
                        userAgent = NetworkUtils.defaultUserAgent();
                    }
                } else {
                    userAgent = NetworkUtils.defaultUserAgent();
                }

                String referer = request.getUrl().getQueryParameter("ref");
                // An empty ref counts as no referer.
                if (referer == null || referer.length() <= 0) {
                    referer = null;
                }
                // Only the exact value 1 asks for raw bytes; raw=true does not.
                boolean wantRawBytes = "1".equals(request.getUrl().getQueryParameter("raw"));

                // The page's Range header is found case-insensitively and forwarded, and the first
                // match wins.
                Map<String, String> requestHeaders = request.getRequestHeaders();
                String rangeHeader = null;
                if (requestHeaders != null) {
                    for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                        if ("Range".equalsIgnoreCase(entry.getKey())) {
                            rangeHeader = entry.getValue();
                            break;
                        }
                    }
                }

                // The cache lookup holds the lock on sessions; without sid, no replay headers are
                // sent.
                r1.i_2 sessions = (r1.i_2) net.state;
                String sessionId = request.getUrl().getQueryParameter("sid");
                ServerGroup replayHeaders;
                synchronized (sessions) {
                    replayHeaders = sessionId == null ? null : (ServerGroup) ((RecentCache) sessions.e).get(sessionId);
                }

                long start = System.nanoTime();
                HttpURLConnection connection = null;
                try {
                    // The from parameter's host is classified into a Scope, which is wrapped in a
                    // CallResult for openWithRedirects.
                    Scope scope = NetworkUtils.classifyHost(request.getUrl().getQueryParameter("from"), NetworkUtils.defaultMapper);
                    HttpResponse result = NetworkUtils.openWithRedirects(targetUrl, 10000, 30000, new CallResult(scope),
                        new RequestHeaders(userAgent, referer, rangeHeader, replayHeaders));
                    connection = result.connection;
                    int statusCode = result.statusCode;
                    // A declared gzip encoding is taken from the header; when none is declared,
                    // the first bytes are sniffed below.
                    String contentEncoding = connection.getContentEncoding();
                    boolean isGzip = contentEncoding != null && contentEncoding.equalsIgnoreCase("gzip");
                    InputStream inputStream;
                    try {
                        inputStream = connection.getInputStream();
                        Objects.requireNonNull(inputStream);
                    } catch (IOException e) {
                        // Error statuses deliver their body through the error stream.
                        inputStream = connection.getErrorStream();
                        if (inputStream == null) {
                            connection.disconnect();
                            return CallResult.error(599, "no_body");
                        }
                    }
                    // A pushback buffer of 2 bytes is exactly what the magic-byte peek needs to
                    // unread.
                    PushbackInputStream byteStream = new PushbackInputStream(inputStream, 2);
                    boolean peekGzip = false;
                    // Raw and ranged requests are not sniffed, since a range usually starts
                    // mid-body and cannot be inflated on its own.
                    if (!isGzip && !wantRawBytes && rangeHeader == null) {
                        // Peek at the gzip magic bytes and push them back.
                        byte[] header = new byte[2];
                        int bytes = 0;
                        // Loops because one read may return fewer than 2 bytes; end of stream
                        // stops early, and whatever was read is pushed back.
                        while (bytes < 2) {
                            int count = byteStream.read(header, bytes, 2 - bytes);
                            if (count < 0) {
                                break;
                            }
                            bytes += count;
                        }
                        if (bytes > 0) {
                            byteStream.unread(header, 0, bytes);
                        }
                        if (bytes == 2) {
                            // 0x1f 0x8b is the gzip header; masking with 0xFF makes the signed
                            // bytes compare as 31 and 139.
                            peekGzip = (header[0] & 0xFF) == 31 && (header[1] & 0xFF) == 139;
                        }
                    }
                    // Gzip bodies are decompressed unless raw bytes were requested.
                    InputStream responseStream = byteStream;
                    // Inflates when raw is not set and either the header declared gzip or the
                    // sniff found it without a Range. E.g. Content-Encoding gzip with raw=0
                    // inflates, and any raw=1 request does not.
                    if (!(wantRawBytes || (!isGzip && (!peekGzip || rangeHeader != null)))) {
                        responseStream = new GZIPInputStream(byteStream, 65536);
                    }
                    // The body is wrapped together with its connection and handed to the WebView;
                    // on success this path does not disconnect it.
                    InputStream closeStream = new ConnectionInputStream(responseStream, connection);
                    String retryAfter = connection.getHeaderField("Retry-After");
                    String finalUrl = result.finalUrl;
                    String targetOrigin = NetworkUtils.normalizeOrigin(targetUrl);
                    String finalOrigin = NetworkUtils.normalizeOrigin(finalUrl);
                    // The flag is true when redirects ended on a different origin than the one
                    // requested, and false if either origin cannot be normalized.
                    LinkedHashMap headers = NetworkUtils.buildRetryHeaders(retryAfter,
                        targetOrigin != null && finalOrigin != null && !targetOrigin.equals(finalOrigin));

                    String contentType = connection.getContentType();
                    // Parameters after ';' are dropped, and a missing or blank type becomes
                    // application/octet-stream; e.g. text/html; charset=utf-8 gives text/html.
                    String mimeType = contentType == null ? "application/octet-stream" : contentType;
                    int semicolon = mimeType.indexOf(';');
                    if (semicolon >= 0) {
                        mimeType = mimeType.substring(0, semicolon);
                    }
                    mimeType = mimeType.trim();
                    if (mimeType.length() == 0) {
                        mimeType = "application/octet-stream";
                    }
                    String charSet = null;
                    if (contentType != null) {
                        // Takes everything after charset= to the end, e.g. utf-8 from text/html;
                        // charset=utf-8; an empty value becomes null.
                        int charsetStart = contentType.indexOf("charset=");
                        if (charsetStart >= 0) {
                            charSet = contentType.substring(charsetStart + "charset=".length()).trim();
                            if (charSet.length() <= 0) {
                                charSet = null;
                            }
                        }
                    }
                    UrlRedactor.hashUrlHost(targetUrl);
                    long durationMs = (System.nanoTime() - start) / 1000000L;
                    // Only 2xx, 4xx and 5xx codes pass through; anything else, such as 101 or 304,
                    // becomes 599.
                    if ((200 > statusCode || statusCode >= 300) && (400 > statusCode || statusCode >= 600)) {
                        statusCode = 599;
                    }
                    return new WebResourceResponse(
                        mimeType,
                        charSet,
                        statusCode,
                        CallResult.reasonPhrase(statusCode),
                        headers,
                        closeStream
                    );
                } catch (Exception e) {
                    // On failure no wrapping stream owns the connection, so it is disconnected
                    // here.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Maps the exception type to the short reason string returned to the page;
                    // LicenceException brings its own reason.
                    if (e instanceof LicenceException) {
                        reason = ((LicenceException) e).reason;
                    } else if (e instanceof UnknownHostException) {
                        reason = "dns";
                    } else if (e instanceof SocketTimeoutException) {
                        reason = "timeout";
                    } else if (e instanceof SSLException) {
                        reason = NetworkUtils.classifyTlsError(e);
                    } else if (e instanceof CertificateException) {
                        reason = NetworkUtils.classifyTlsError(e);
                    } else if (e instanceof ConnectException || e instanceof NoRouteToHostException
                            || e instanceof PortUnreachableException) {
                        reason = "refused";
                    } else if (!(e instanceof MalformedURLException)) {
                        // Malformed URLs keep "bad_request".
                        reason = e instanceof IOException ? "io" : "error";
                    }
                    if ("blocked_local".equals(reason)) {
                        Log.i("PTNet", "refused: a public address leads to the local network");
                    } else {
                        UrlRedactor.hashUrlHost(targetUrl);
                    }
                    // Every failure uses status 599, with the reason string as the only detail.
                    return CallResult.error(599, reason);
                }
            }
            case 2: { // NATIVE_IMG
                String method = request.getMethod();
                // Unlike /net, this branch checks against activity.netToken.
                String netToken = activity.netToken;
                String tokenParam = request.getUrl().getQueryParameter("k");
                String imageUrl = request.getUrl().getQueryParameter("u");
                String widthParam = request.getUrl().getQueryParameter("w");
                String fromParam = request.getUrl().getQueryParameter("from");
                NetworkUtils outcome;

                // The labeled block lets a failed width parse leave early with outcome already
                // set.
                validate:
                {
                    // A null method counts as not GET and gets 405.
                    if (method != null && method.equalsIgnoreCase("GET")) {
                        if (!WebUrls.constantTimeEquals(netToken, tokenParam)) {
                            outcome = new Rejected(HttpURLConnection.HTTP_FORBIDDEN, "token");
                        } else if (imageUrl == null || imageUrl.length() > 2048 || !WebUrls.isHttpUrlWithHost(imageUrl)) {
                            // Null, non-HTTP or over-2048-character image URLs get 400.
                            outcome = new Rejected(HttpURLConnection.HTTP_BAD_REQUEST, "address");
                        } else {
                            int sizeValue;
                            // An absent or empty w defaults to 96; a non-numeric w is rejected
                            // rather than defaulted.
                            if (widthParam != null && widthParam.length() != 0) {
                                Integer requestedWidth;
                                try {
                                    requestedWidth = Integer.parseInt(widthParam);
                                } catch (NumberFormatException e) {
                                    requestedWidth = null;
                                }
                                if (requestedWidth == null) {
                                    outcome = new Rejected(HttpURLConnection.HTTP_BAD_REQUEST, "width");
                                    break validate;
                                }
                                sizeValue = requestedWidth;
                            } else {
                                sizeValue = 96;
                            }
                            String trimmedUrl = imageUrl.trim();
                            // Clamped to 16..320: w=1000 gives 320, w=5 or w=-3 gives 16, and the
                            // default 96 stays 96.
                            int imageSize = Math.max(16, Math.min(sizeValue, 320));

                            // from is passed on only if it is at most 2048 characters; longer
                            // values are dropped, not rejected.
                            String referer = fromParam != null && fromParam.length() <= 2048 ? fromParam : null;
                            ImageRequest imageRequest = new ImageRequest(imageSize, trimmedUrl, referer);

                            outcome = new OkResult(imageRequest);
                        }
                    } else {
                        outcome = new Rejected(HttpURLConnection.HTTP_BAD_METHOD, "method");
                    }
                }

                // The rejection reason is not sent; only the status code reaches the page.
                if (outcome instanceof Rejected) {
                    return MainActivity.errorResponse(((Rejected) outcome).status);
                }

                ImageRequest imageRequest = ((OkResult) outcome).request;
                // The fetch runs on the activity's worker pool while this request thread waits up
                // to 20 seconds.
                Future future = activity.workers.submit(new ImageFetchTask(activity, imageRequest));
                StreamEvent imageResult;
                try {
                    imageResult = (StreamEvent) future.get(20000L, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                    // A timeout, an interruption or a failing task cancels the future,
                    // interrupting it if running, and counts as no image, which becomes 404.
                    future.cancel(true);
                    imageResult = NoImage.INSTANCE;
                }

                // A Chunk's bytes are returned as PNG with no-store and an exact content-length.
                if (imageResult instanceof Chunk) {
                    byte[] bytes = ((Chunk) imageResult).bytes;
                    Map<String, String> imageHeaders = new LinkedHashMap<>();
                    imageHeaders.put("cache-control", "no-store");
                    imageHeaders.put("content-length", String.valueOf(bytes.length));
                    response = new WebResourceResponse(
                        "image/png",
                        null,
                        200,
                        "OK",
                        imageHeaders,
                        new ByteArrayInputStream(bytes)
                    );
                } else {
                    // Any result other than a Chunk or NoImage.INSTANCE throws instead of
                    // returning a response.
                    if (!Objects.equals(imageResult, NoImage.INSTANCE)) {
                        throw new n.l0_2(0);
                    }

                    response = MainActivity.errorResponse(HttpURLConnection.HTTP_NOT_FOUND);
                }
                return response;
            }
            case 3: { // NATIVE_FILE
                if (!"GET".equalsIgnoreCase(request.getMethod())) {
                    return MainActivity.errorResponse(HttpURLConnection.HTTP_BAD_METHOD);
                }
                String netToken = activity.netToken;
                String tokenParam = request.getUrl().getQueryParameter("k");
                // An empty server token, or a k of another length, is refused before the
                // comparison, so the loop can index both strings at the same positions.
                if (netToken.length() == 0 || tokenParam == null || tokenParam.length() != netToken.length()) {
                    return MainActivity.errorResponse(HttpURLConnection.HTTP_FORBIDDEN);
                }
                // Constant-time token comparison.
                int difference = 0;
                for (int index = 0; index < netToken.length(); index++) {
                    // XOR is zero only for equal characters, and OR gathers any difference without
                    // an early exit; e.g. 'a'^'a' is 0 while 'a'^'b' is 3.
                    difference |= netToken.charAt(index) ^ tokenParam.charAt(index);
                }
                if (difference != 0) {
                    return MainActivity.errorResponse(HttpURLConnection.HTTP_FORBIDDEN);
                }
                // Files come only from the lists directory under the app's private files dir.
                File lists = new File(activity.getFilesDir(), "lists");
                String fileId = request.getUrl().getQueryParameter("id");
                File file;
                // The id must pass isValidHash before it is used as a file name, and it must name
                // a regular file; directories and missing files get 404.
                if (FileStorage.isValidHash(fileId)) {
                    Objects.requireNonNull(fileId);
                    file = new File(lists, fileId);
                    if (!file.isFile()) {
                        file = null;
                    }
                } else {
                    file = null;
                }
                if (file == null) {
                    return MainActivity.errorResponse(HttpURLConnection.HTTP_NOT_FOUND);
                }
                Map<String, String> fileHeaders = new LinkedHashMap<>();
                fileHeaders.put("cache-control", "no-store");
                // content-length is the file's size at this moment.
                fileHeaders.put("content-length", String.valueOf(file.length()));
                FileInputStream stream;
                try {
                    stream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    // A file removed between the isFile check and opening raises the original
                    // FileNotFoundException, thrown unchecked.
                    throw sneakyThrow(e);
                }
                response = new WebResourceResponse(
                    "application/octet-stream",
                    null,
                    200,
                    "OK",
                    fileHeaders,
                    stream
                );
                return response;
            }
            case 4: // BLOCKED
                // URLs are redacted before they are logged.
                Log.w("PTShell", "request blocked: " + UrlRedactor.redactUrl(url));
                return MainActivity.errorResponse(HttpURLConnection.HTTP_FORBIDDEN);
            default:
                throw new n.l0_2(0);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(
        WebView view,
        WebResourceRequest request
    ) {
        // Returning true cancels the navigation, so only URLs passing isAssetUrl load as pages.
        boolean allow = WebUrls.isAssetUrl(request.getUrl().toString());
        if (!allow) {
            String url = request.getUrl().toString();
            Log.w("PTShell", "navigation blocked: " + UrlRedactor.redactUrl(url));
        }
        return !allow;
    }

    // Rethrows a checked exception without wrapping it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so a checked exception passes without a throws clause;
        // the return type lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
