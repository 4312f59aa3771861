/*
 * Runs a local-network pairing endpoint. start() gets a LocalNetwork from netSource, makes a
 * random Base32 path token and a 32-byte secret, wraps them in a RequestHandler, binds an
 * HttpServer on the LAN address, and then reports a ready message with the URL, a QR data URL and
 * network details through eventOutbox. Failures are reported as pairing errors with code NO_LAN or
 * START. A ten-minute TimeoutTask goes onto the main-thread Handler. stop() cancels that task,
 * closes the server, aborts the partial download and clears the fields. start first calls stop, so
 * a second start replaces the earlier server.
 */
package app.licence2;

import android.os.Handler;

import app.licence.ActionRunnable;
import app.licence.TimeoutTask;
import app.notice.MainThread;
import app.tasks.PairingAssetLoader;
import app.tasks.UploadDelivery;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.security.SecureRandom;
import java.util.concurrent.Executors;

import kotlin.jvm.internal.Ref;
import org.json.JSONException;
import org.json.JSONObject;

public final class PairingSession {
    public final TimeSource clock;
    public final MainThread mainThread;
    public final File dir;
    public final ActivityBridge eventOutbox;
    public final Function1 logger;
    public final ActivityBridge assetReader;
    /**
     * Set only after a successful bind; stop() treats null as "nothing running" and returns at
     * once.
     */
    public HttpServer server;
    public RequestHandler requestHandler;
    /**
     * Replaced on each start that finds a LAN address, and aborted by stop while a server is
     * running.
     */
    public PartialDownload download;
    /**
     * Kept so stop can remove the pending auto-stop from the Handler.
     */
    public TimeoutTask timeoutTask;
    public final TimeSource netSource = new TimeSource(8);

    public PairingSession(
        ActivityBridge assetReader, File dir, MainThread mainThread,
        TimeSource clock, ActivityBridge eventOutbox, Redactor logger
    ) {
        this.assetReader = assetReader;
        this.dir = dir;
        this.mainThread = mainThread;
        this.clock = clock;
        this.eventOutbox = eventOutbox;
        this.logger = logger;
    }

    /**
     * Builds just the {"t":"pairing","state":...} envelope. start and stop build their own
     * messages inline with the same two keys.
     */
    public static JSONObject pairingMessage(String state) throws JSONException {
        JSONObject message = new JSONObject().put("t", "pairing").put("state", state);
        Intrinsics.checkNotNullExpressionValue(message, "put(...)");
        return message;
    }

    public final void start() {
        try {
            // Silently tears down any earlier session. On a first call it returns at once, because
            // server is still null.
            stop("stopped", false);
            LocalNetwork network = (LocalNetwork) this.netSource.a();
            InetAddress address = network != null ? network.address : null;
            // Without a LAN address it reports NO_LAN and binds nothing.
            if (network == null || address == null) {
                JSONObject error = new JSONObject().put("t", "pairing").put("state", "error").put("code", "NO_LAN");
                this.eventOutbox.send(error);
                return;
            }
            SecureRandom secureRandom = new SecureRandom();
            byte[] tokenBytes = new byte[16];
            secureRandom.nextBytes(tokenBytes);
            // Base32 (no padding) of the random token bytes
            StringBuilder sb = new StringBuilder(26);
            int buffer = 0;
            int bits = 0;
            // 16 bytes are 128 bits, which gives 25 full 5-bit digits plus 3 leftover bits, 26
            // characters in all.
            for (int index = 0; index < 16; index++) {
                buffer = (buffer << 8) | (tokenBytes[index] & 255);
                bits += 8;
                while (bits >= 5) {
                    int shift = bits - 5;
                    sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt((buffer >> shift) & 31));
                    bits -= 5;
                }
            }
            if (bits > 0) {
                // For 16 bytes, the 3 leftover bits are shifted left by 2 to fill a final digit,
                // with zeros below.
                sb.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt((buffer << (5 - bits)) & 31));
            }
            String token = sb.toString();
            Intrinsics.checkNotNullExpressionValue(token, "toString(...)");
            byte[] secret = new byte[32];
            secureRandom.nextBytes(secret);
            // Deletes a leftover partial upload from an earlier session before a new
            // PartialDownload is set up in the same directory.
            new File(this.dir, "incoming.part").delete();
            PartialDownload partialDownload = new PartialDownload(this.dir);
            this.download = partialDownload;
            Ref.ObjectRef holder = new Ref.ObjectRef();
            RequestHandler requestHandler = new RequestHandler(
                token, secret, this.clock,
                new PairingPageSource(0, this), new PairingPageSource(1, this),
                new PairingAssetLoader(16, this),
                new UploadDelivery(this, holder, partialDownload, 3),
                partialDownload
            );
            // The holder is filled only now, because the UploadDelivery was built before the handler
            // existed and received the holder instead.
            holder.element = requestHandler;
            HttpServer httpServer = new HttpServer(
                address, requestHandler, new ActionTask(this, holder, 1)
            );
            boolean started;
            // If a socket is already bound, this counts as started. Otherwise it binds, records
            // the local port, and starts a 2-thread pool and a daemon accept thread. The
            // daemon thread does not keep the process alive.
            synchronized (httpServer) {
                if (httpServer.serverSocket != null) {
                    started = true;
                } else {
                    try {
                        ServerSocket socket = (ServerSocket) httpServer.socketFactory.invoke(address);
                        httpServer.serverSocket = socket;
                        httpServer.port = socket.getLocalPort();
                        httpServer.executor = Executors.newFixedThreadPool(2);
                        Thread thread = new Thread(new ActionRunnable(httpServer, socket, 11), "pt-pairing");
                        thread.setDaemon(true);
                        thread.start();
                        started = true;
                    } catch (Exception e) {
                        // A failed bind or thread start is rolled back here and reported below as
                        // START.
                        httpServer.stop();
                        started = false;
                    }
                }
            }
            if (!started) {
                JSONObject error = new JSONObject().put("t", "pairing").put("state", "error").put("code", "START");
                this.eventOutbox.send(error);
            } else {
                Object pending = holder.element;
                if (pending == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("s");
                    throw null;
                }
                // server and requestHandler are assigned only after a successful bind; until then
                // stop() returns early.
                this.requestHandler = (RequestHandler) pending;
                this.server = httpServer;
                String hostAddress = address.getHostAddress();
                Intrinsics.checkNotNull(hostAddress);
                int port = httpServer.port;
                // URL-safe Base64 (no padding) of the secret, used as the URL fragment
                StringBuilder fragmentBuilder = new StringBuilder(43);
                // 32 bytes give ten full 3-byte groups, or 40 characters; the check ends the loop
                // at offset 30.
                int offset = 0;
                while (true) {
                    if (offset + 2 >= 32) {
                        break;
                    }
                    // Packs the bytes as b0<<16 | b1<<8 | b2, then emits four 6-bit indexes,
                    // starting from the high end.
                    int triple = ((secret[offset + 1] & 255) << 8) | ((secret[offset] & 255) << 16) | (secret[offset + 2] & 255);
                    fragmentBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".charAt(triple >> 18));
                    fragmentBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".charAt((triple >> 12) & 63));
                    fragmentBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".charAt((triple >> 6) & 63));
                    fragmentBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".charAt(triple & 63));
                    offset += 3;
                }
                // With 32 bytes, 2 remain, and they add three characters from 16 bits padded with
                // two zero bits. That gives 43 characters, with no '=' padding.
                int remaining = 32 - offset;
                if (remaining != 1) {
                    if (remaining == 2) {
                        int pair = ((secret[offset + 1] & 255) << 8) | ((secret[offset] & 255) << 16);
                        fragmentBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".charAt(pair >> 18));
                        fragmentBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".charAt((pair >> 12) & 63));
                        fragmentBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".charAt((pair >> 6) & 63));
                    }
                } else {
                    int single = (secret[offset] & 255) << 16;
                    fragmentBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".charAt(single >> 18));
                    fragmentBuilder.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_".charAt((single >> 12) & 63));
                }
                String fragment = fragmentBuilder.toString();
                Intrinsics.checkNotNullExpressionValue(fragment, "toString(...)");
                StringBuilder urlBuilder = new StringBuilder();
                urlBuilder.append("http://");
                urlBuilder.append(hostAddress);
                urlBuilder.append(':');
                urlBuilder.append(port);
                urlBuilder.append("/p/");
                urlBuilder.append(token);
                urlBuilder.append("/#");
                urlBuilder.append(fragment);
                String url = urlBuilder.toString();
                String qrDataUrl = HexCodec.qrDataUrl(url);
                // If no QR image is produced, stop now finds server set, closes it, and START is
                // reported.
                if (qrDataUrl == null) {
                    stop("stopped", false);
                    JSONObject error = new JSONObject().put("t", "pairing").put("state", "error").put("code", "START");
                    this.eventOutbox.send(error);
                } else {
                    // The auto-stop runs after 600000 ms, which is ten minutes; the same value is
                    // sent as "ms" in the ready message.
                    this.timeoutTask = new TimeoutTask(8, this);
                    MainThread noticeResult = this.mainThread;
                    TimeoutTask timeoutTask = this.timeoutTask;
                    Intrinsics.checkNotNull(timeoutTask);
                    if (holder.element == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("s");
                        throw null;
                    }
                    Handler handler = (Handler) noticeResult.handler;
                    handler.postDelayed(timeoutTask, 600000L);
                    this.logger.invoke("started");
                    ActivityBridge activityBridge = this.eventOutbox;
                    JSONObject message = new JSONObject().put("t", "pairing").put("state", "ready").put("url", url).put("qr", qrDataUrl);
                    if (holder.element != null) {
                        JSONObject withVia = message.put("ms", 600000L).put("via", network.via);
                        byte[] rawAddress = address.getAddress();
                        JSONObject ready = withVia.put("net", (!(address instanceof Inet4Address) || rawAddress.length != 4) ? "" : (rawAddress[0] & 255) + "." + (rawAddress[1] & 255) + "." + (rawAddress[2] & 255) + ".x").put("networks", network.networks);
                        Intrinsics.checkNotNullExpressionValue(ready, "put(...)");
                        activityBridge.send(ready);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("s");
                    throw null;
                }
            }
        } catch (Throwable thrown) {
            // Checked exceptions from the JSONObject calls leave start unchanged, even though
            // start declares none.
            throw sneakyThrow(thrown);
        }
    }

    public final void stop(String reason, boolean notify) {
        try {
            // With no server running, stop does nothing, so a second call, or the call from start,
            // sends no closed message.
            if (this.server == null) {
                return;
            }
            TimeoutTask timeoutTask = this.timeoutTask;
            if (timeoutTask != null) {
                ((Handler) this.mainThread.handler).removeCallbacks(timeoutTask);
            }
            this.timeoutTask = null;
            HttpServer httpServer = this.server;
            httpServer.stop();
            this.server = null;
            this.requestHandler = null;
            PartialDownload partialDownload = this.download;
            if (partialDownload != null) {
                // Any unfinished upload is aborted before the reference is cleared.
                partialDownload.abort();
            }
            this.download = null;
            this.logger.invoke("stopped ".concat(reason));
            // The closed message with the reason is sent only when notify is true; the calls
            // inside start pass false.
            if (notify) {
                JSONObject closed = new JSONObject().put("t", "pairing").put("state", "closed").put("reason", reason);
                Intrinsics.checkNotNullExpressionValue(closed, "put(...)");
                this.eventOutbox.send(closed);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions (such as JSONException) without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable is rethrown as is. The
        // RuntimeException return type is never produced; it lets callers write throw
        // sneakyThrow(...).
        throw (T) thrown;
    }
}
