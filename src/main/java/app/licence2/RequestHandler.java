/*
 * Serves a token-protected pairing page and accepts one encrypted message, optionally preceded by
 * an encrypted file sent in numbered chunks. handleRequest applies a one-minute rate limit per
 * route, checks the path token in constant time, and dispatches to the page and asset responses,
 * to receiveChunk for uploads, or to handleSend for the message. receiveChunk appends decrypted
 * chunks in strict order to incoming.part through the shared PartialDownload, tracking nextIndex,
 * totalChunks, bytesWritten and cancelled. handleSend then keeps or discards that file and passes
 * the message to the sink. Once a message is delivered, or ten minutes after construction, every
 * request gets 404.
 */
package app.licence2;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import org.json.JSONObject;

import app.callbacks.BodyWriter;
import app.callbacks.FontLoader;
import app.http.HttpResponse;
import app.server.VerifiedLicense;
import kotlin.collections.ArrayDeque;
import kotlin.jvm.internal.Intrinsics;

public final class RequestHandler {
    /**
     * Fixed list of font names; a GET for any other name cannot reach fontLoader through the font
     * branch.
     */
    public static final Set FONT_FILES = SetsKt.setOf(new String[]{"manrope-400-latin.woff2", "manrope-400-extended.woff2",
            "manrope-600-latin.woff2", "manrope-600-extended.woff2"});
    /**
     * Built once as lang-<code>.js for eleven language codes. These scripts are served through the
     * same fontLoader as the fonts.
     */
    public static final Set LANGUAGE_SCRIPTS;
    /**
     * One shared 404 with an empty body, returned for every rejection: bad path, wrong token, rate
     * limit or failed decryption.
     */
    public static final HttpResponse NOT_FOUND;
    /**
     * Set once a message has been delivered; after that, handleRequest answers everything with
     * 404.
     */
    public boolean uploaded;
    /**
     * Index the next chunk must carry. A value above 0 means an upload has begun, which handleSend
     * checks.
     */
    public int nextIndex;
    public int totalChunks;
    public long bytesWritten;
    /**
     * Set by abort, and it blocks further chunks. Only a new index-0 chunk clears it.
     */
    public boolean cancelled;
    public final String token;
    public final byte[] key;
    public final TimeSource clock;
    public final PairingPageSource htmlPage;
    public final PairingPageSource appJs;
    public final FontLoader fontLoader;
    public final BodyWriter sink;
    public final PartialDownload storage;
    /**
     * Always 81920, the larger of the message and chunk body limits.
     */
    public final int maxBodyBytes;
    public final long startedAt;
    /**
     * Timestamps of recent requests for unauthenticated, asset and chunk routes, kept separately
     * so each route has its own per-minute cap.
     */
    public final ArrayDeque pageRequests = new ArrayDeque();
    public final ArrayDeque assetRequests = new ArrayDeque();
    public final ArrayDeque uploadRequests = new ArrayDeque();

    static {
        Iterable languages = ArraysKt.asList(new String[]{"it", "de", "fr", "es", "bs", "hr", "sr", "sq", "tr", "el", "nl"});
        ArrayList scripts = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(languages, 10));
        Iterator iterator = languages.iterator();
        while (iterator.hasNext()) {
            scripts.add("lang-" + (String) iterator.next() + ".js");
        }
        int size = scripts.size();
        Set set;
        // Chooses an empty set, a singleton, or an insertion-ordered LinkedHashSet by size. With
        // eleven names, the LinkedHashSet is used.
        if (size != 0) {
            if (size != 1) {
                set = new LinkedHashSet<>(MapsKt.mapCapacity(scripts.size()));
                int count = scripts.size();
                int index = 0;
                while (index < count) {
                    Object item = scripts.get(index);
                    index++;
                    set.add(item);
                }
            } else {
                set = Collections.singleton(scripts.get(0));
            }
        } else {
            set = SetsKt.emptySet();
        }
        LANGUAGE_SCRIPTS = set;
        NOT_FOUND = new HttpResponse(404, "text/plain; charset=utf-8", new byte[0]);
    }

    public RequestHandler(String token, byte[] key, TimeSource clock, PairingPageSource htmlPage, PairingPageSource appJs, FontLoader fontLoader, BodyWriter sink, PartialDownload storage) {
        this.token = token;
        this.key = key;
        this.clock = clock;
        this.htmlPage = htmlPage;
        this.appJs = appJs;
        this.fontLoader = fontLoader;
        this.sink = sink;
        this.storage = storage;
        this.maxBodyBytes = Math.max(16384, 81920);
        // Start of the ten-minute period during which requests are served.
        this.startedAt = ((Number) clock.a()).longValue();
    }

    /**
     * Marks the upload cancelled, discards the partial file when storage exists, and returns 404
     * so callers can return its result directly.
     */
    public final HttpResponse abort() {
        this.cancelled = true;
        PartialDownload partialDownload = this.storage;
        if (partialDownload != null) {
            partialDownload.abort();
        }
        return NOT_FOUND;
    }

    public final HttpResponse receiveChunk(byte[] body, String indexText, String countText) {
        Integer index = StringsKt.toIntOrNull(indexText);
        Integer count = StringsKt.toIntOrNull(countText);
        // Rejects non-numeric values, counts outside 1..256, indices outside 0..count-1, and
        // bodies that are empty or larger than 81920 bytes. For example, index 3 with count 3 is
        // rejected.
        if (index != null && count != null && count.intValue() >= 1 && count.intValue() <= 256
                && index.intValue() >= 0 && index.intValue() < count.intValue() && body.length != 0
                && body.length <= 81920) {
            PartialDownload partialDownload = this.storage;
            // The first chunk starts a new upload and drops any previous partial file.
            if (index.intValue() == 0) {
                // Aborting here closes and drops any earlier partial file, and clearing cancelled
                // lets the new upload proceed.
                partialDownload.abort();
                partialDownload.written = 0L;
                this.nextIndex = 0;
                this.totalChunks = 0;
                this.bytesWritten = 0L;
                this.cancelled = false;
            }
            // Chunks must arrive in order with no gaps or repeats. For example, after chunks 0 and
            // 1, nextIndex is 2, so a resent chunk 1 aborts the whole upload.
            if (!this.cancelled && index.intValue() == this.nextIndex) {
                // Every later chunk must carry the same count as chunk 0.
                if (index.intValue() > 0 && count.intValue() != this.totalChunks) {
                    return abort();
                }
                byte[] encrypted = Base64Url.decode(StringsKt.trim(new String(body, Charsets.US_ASCII)).toString());
                if (encrypted == null) {
                    return abort();
                }
                // Builds the position as "|index|count", for example "|2|5" for the third of five
                // chunks. It is passed to decryption with the key and token, whereas handleSend
                // passes an empty string.
                String position = "|" + index + "|" + count;
                byte[] chunk = Command.decrypt(this.key, this.token, encrypted, position);
                if (chunk == null) {
                    return abort();
                }
                // Total decrypted size is capped at 12582912 bytes (12 MiB). The check runs before
                // writing, so the file never passes the cap.
                if (this.bytesWritten + chunk.length > 12582912L) {
                    return abort();
                }
                File directory = partialDownload.dir;
                try {
                    // The output file is opened on the first write and replaces any earlier
                    // incoming.part.
                    if (partialDownload.stream == null) {
                        directory.mkdirs();
                        File file = new File(directory, "incoming.part");
                        partialDownload.stream = new FileOutputStream(file, false);
                    }
                    FileOutputStream output = partialDownload.stream;
                    output.write(chunk);
                    partialDownload.written += chunk.length;
                } catch (Exception unused) {
                    return abort();
                }
                // The counters advance only after a successful write, so a failed chunk leaves
                // nextIndex unchanged and the upload aborted.
                this.bytesWritten += chunk.length;
                this.totalChunks = count.intValue();
                this.nextIndex = index.intValue() + 1;
                return new HttpResponse(200, "text/plain; charset=utf-8", "ok".getBytes(Charsets.UTF_8));
            }
            return abort();
        }
        return abort();
    }

    /**
     * Synchronized, so the rate-limit deques and upload state change for one request at a time.
     */
    public final synchronized HttpResponse handleRequest(VerifiedLicense request) {
        List segments;
        long now = ((Number) this.clock.a()).longValue();
        // Once a message has been delivered, or 600000 ms have passed since construction, every
        // request is refused.
        if (!this.uploaded && now - this.startedAt < 600000L) {
            String path = request.path;
            // Paths look like /p/<token>[/<asset>] or /p/<token>/file/<index>/<count>.
            if (StringsKt.startsWith(path, "/p/", false)) {
                String rest = request.path.substring(3);
                segments = StringsKt.split(rest, new char[]{'/'}, false, 0);
            } else {
                segments = null;
            }
            boolean tokenValid;
            // Only paths with one or two segments, or four segments whose second is "file", are
            // checked against the token. Every other path counts as an unauthenticated page
            // request.
            if (segments != null && (segments.size() <= 2 || segments.size() == 4 && Intrinsics.areEqual(segments.get(1), "file"))) {
                byte[] given = ((String) segments.get(0)).getBytes(Charsets.US_ASCII);
                byte[] expected = this.token.getBytes(Charsets.US_ASCII);
                // MessageDigest.isEqual compares the bytes in time that does not depend on where
                // they first differ.
                tokenValid = MessageDigest.isEqual(given, expected);
            } else {
                tokenValid = false;
            }
            boolean chunkRoute = tokenValid && segments != null && segments.size() == 4;
            ArrayDeque target = chunkRoute ? this.uploadRequests : tokenValid ? this.assetRequests : this.pageRequests;
            int limit;
            // Per-minute limits are 400 chunk requests, 60 other token requests, and 10 for
            // everything else. For example, the eleventh bad request within a minute gets 404 and
            // is not recorded.
            if (chunkRoute) {
                limit = 400;
            } else {
                limit = tokenValid ? 60 : 10;
            }
            // Sliding one-minute window of request times per route.
            while (!target.isEmpty() && now - ((Number) target.first()).longValue() >= 60000L) {
                target.removeFirst();
            }
            if (target.size() >= limit) {
                return NOT_FOUND;
            }
            // Only requests under the limit are recorded, so refused requests do not extend the
            // window.
            target.addLast(Long.valueOf(now));
            if (tokenValid && segments != null) {
                if (chunkRoute) {
                    // Chunks are accepted only by POST; any other method on that route gets 404.
                    return Intrinsics.areEqual(request.method, "POST") ? receiveChunk(request.body, (String) segments.get(2), (String) segments.get(3)) : NOT_FOUND;
                }
                // A path holding only the token yields an empty name, which selects the HTML page.
                String name = segments.size() == 2 ? (String) segments.get(1) : "";
                return Intrinsics.areEqual(request.method, "GET") && Intrinsics.areEqual(name, "")
                        ? new HttpResponse(200, "text/html; charset=utf-8", (byte[]) this.htmlPage.invoke())
                        : Intrinsics.areEqual(request.method, "GET") && Intrinsics.areEqual(name, "app.js")
                        ? new HttpResponse(200, "application/javascript; charset=utf-8", (byte[]) this.appJs.invoke())
                        : Intrinsics.areEqual(request.method, "GET") && FONT_FILES.contains(name)
                        ? new HttpResponse(200, "font/woff2", (byte[]) this.fontLoader.load(name))
                        : Intrinsics.areEqual(request.method, "GET") && LANGUAGE_SCRIPTS.contains(name)
                        ? new HttpResponse(200, "application/javascript; charset=utf-8", (byte[]) this.fontLoader.load(name))
                        : Intrinsics.areEqual(request.method, "POST") && Intrinsics.areEqual(name, "invia") ? handleSend(request.body) : NOT_FOUND;
            }
            return NOT_FOUND;
        }
        return NOT_FOUND;
    }

    public final HttpResponse handleSend(byte[] body) {
        // The body must be 1 to 16384 bytes of base64url text, and it is decrypted with an empty
        // position string.
        if (body.length != 0 && body.length <= 16384) {
            byte[] encrypted = Base64Url.decode(StringsKt.trim(new String(body, Charsets.US_ASCII)).toString());
            if (encrypted == null) {
                return NOT_FOUND;
            }
            byte[] message = Command.decrypt(this.key, this.token, encrypted, "");
            if (message == null) {
                return NOT_FOUND;
            }
            // A chunked upload was started: a "file" message completes it, anything else discards it.
            if (this.nextIndex > 0 || this.cancelled) {
                boolean saved = false;
                boolean isFile = false;
                try {
                    // Unparseable JSON counts as a message that is not a file, so it discards the
                    // upload.
                    isFile = Intrinsics.areEqual(new JSONObject(new String(message, Charsets.UTF_8)).optString("kind"), "file");
                } catch (Exception unused) {
                }
                PartialDownload partialDownload = this.storage;
                if (isFile) {
                    // A cancelled upload, or an incomplete one such as nextIndex 3 of totalChunks
                    // 5, is discarded and the message is rejected.
                    if (this.cancelled || this.nextIndex != this.totalChunks) {
                        partialDownload.abort();
                        return NOT_FOUND;
                    }
                    File directory = partialDownload.dir;
                    try {
                        FileOutputStream output = partialDownload.stream;
                        // With no open stream, saved stays false and the message is rejected.
                        if (output != null) {
                            output.flush();
                            output.close();
                            partialDownload.stream = null;
                            // The partial file is renamed to a random list id. If that fails,
                            // the upload is aborted and the message is not delivered.
                            String name = FileStorage.randomHexId(partialDownload.random);
                            if (new File(directory, "incoming.part").renameTo(new File(directory, name))) {
                                partialDownload.pendingName = name;
                                saved = true;
                            }
                        }
                    } catch (Exception unused) {
                    }
                    if (!saved) {
                        partialDownload.abort();
                        return NOT_FOUND;
                    }
                } else {
                    partialDownload.abort();
                }
            }
            // Setting uploaded before writing means every later request to this handler gets 404.
            this.uploaded = true;
            this.sink.write(message);
            return new HttpResponse(200, "text/plain; charset=utf-8", "ok".getBytes(Charsets.UTF_8));
        }
        return NOT_FOUND;
    }
}
