/*
 * Packs several unrelated callbacks into one object, where kind plus two untyped slots, first and
 * second, decide what a call does. Every method casts first and second to the types it expects, so
 * an adapter built with the wrong pair for the method called fails with ClassCastException. invoke
 * acts as a JSON filler for kind 0 and as a per-hop header builder for all other kinds. accept, b
 * and c never read kind.
 */
package app.licence2;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;


/**
 * Callback holder selected by {@code kind}: fills a {@code boxPost} result body, builds the
 * request headers for a hop, and forwards player and codec callbacks.
 */
public final class TaskAdapter implements Function1, j.m_2, j.l_2, u.v_2, j.g_2 {
    /**
     * Any Throwable, including the checked JSONException from put, is passed on unchanged through
     * rethrow.
     */
    @Override
    public Object invoke(Object arg) {
        try {
        switch (this.kind) {
            case 0: {
                String id = (String) this.first;
                String result = (String) this.second;
                JSONObject boxPost = (JSONObject) arg;
                Intrinsics.checkNotNullParameter(boxPost, "$this$boxPost");
                // put with a null id or result removes that key instead of storing null, so a null
                // result leaves the key out.
                boxPost.put("id", id).put("result", result);
                return Unit.INSTANCE;
            }
            default: {
                NetworkDataSource src = (NetworkDataSource) this.first;
                l.k_2 spec = (l.k_2) this.second;
                String hop = (String) arg;
                Intrinsics.checkNotNullParameter(hop, "hop");
                LinkedHashMap out = new LinkedHashMap();
                out.put("User-Agent", src.userAgent);
                String referer = src.url;
                if (referer != null) {
                    out.put("Referer", referer);
                }
                out.put("Accept-Encoding", "identity");
                // Later puts overwrite earlier entries: defaults first, then the source's headers,
                // then the spec's, then the profile filter for this hop, so hop-specific headers
                // win on a clash.
                out.putAll(src.requestHeaders);
                Map requestHeaders = spec.d;
                long length = spec.f;
                long position = spec.e;
                out.putAll(requestHeaders);
                out.putAll(ProxyHeaders.filterHeadersFor(src.profile, hop));
                // No Range header is added when reading from 0 to the end. Position 100 with
                // length 50 gives bytes=100-149; position 100 with length -1 gives the open-ended
                // bytes=100-.
                if (position != 0L || length != -1L) {
                    out.put("Range", "bytes=" + position + "-" + (length != -1L ? String.valueOf(length + position - 1L) : ""));
                }
                return out;
            }
        }
        } catch (Throwable th) { throw rethrow(th); }
    }

    @Override
    public void accept(Object target) {
        q.e_2 info = (q.e_2) this.first;
        x.w value = (x.w) this.second;
        ((x.g0_2) target).B(info.a, info.b, value);
    }

    @Override
    public int b(Object candidate) {
        Context context = (Context) this.first;
        g.r_2 format = (g.r_2) this.second;
        u.p_2 codec = (u.p_2) candidate;
        String mimeType = codec.b;
        boolean capable = false;
        // A codec scores 1 only if its MIME type equals format.n or what u.w.c returns for the
        // format, and both its c and d checks pass; otherwise it scores 0.
        if (mimeType.equals(format.n) || mimeType.equals(u.w.c(format))) {
            if (codec.c(context, format, false) && codec.d(format)) {
                capable = true;
            }
            if (capable) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public void c(Object listener, g.p_2 flags) {
        g.o0_2 player = (g.o0_2) this.second;
        o.g_2 collector = (o.g_2) this.first;
        ((app.player.PlayerListener) listener).onPlayerStateChanged(player, new a1.k_2(flags, collector.e));
    }

    /**
     * Kind 3 routes to onVideoFrameRendered, kind 4 to onTracksSelected, and every other kind to
     * onPlaybackError with an exception.
     */
    @Override
    public void a(Object listener) {
        switch (this.kind) {
            case 3: {
                app.player.PlaybackInfo eventTime = (app.player.PlaybackInfo) this.first;
                x.w value = (x.w) this.second;
                ((app.player.PlayerListener) listener).onVideoFrameRendered(eventTime, value);
                return;
            }
            case 4: {
                app.player.PlaybackInfo eventTime = (app.player.PlaybackInfo) this.first;
                p.s_2 detail = (p.s_2) this.second;
                ((app.player.PlayerListener) listener).onTracksSelected(eventTime, detail);
                return;
            }
            default: {
                app.player.PlaybackInfo eventTime = (app.player.PlaybackInfo) this.first;
                Exception error = (Exception) this.second;
                ((app.player.PlayerListener) listener).onPlaybackError(eventTime, error);
                return;
            }
        }
    }

    public final int kind;
    public final Object second;
    public final Object first;

    public TaskAdapter(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    // rethrows checked exceptions from the JSON calls without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked cast makes the compiler treat thrown as T, so the original object
        // propagates untouched. The RuntimeException return type only lets callers write throw
        // rethrow(th).
        throw (T) thrown;
    }
}
