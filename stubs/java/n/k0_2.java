// Stand-in for the player engine (Media3 ExoPlayerImplInternal): handles the player's messages on the main looper, opens and reads the media through the source's data source on a worker thread, and reports back as PlaybackInfo updates.
// For HLS it follows the media while playing: the selected variant's segments and the selected text rendition's WebVTT
// segments load a little ahead of the position (live playlists reload every target duration); BUFFERING while the segment
// under the position has not loaded, a player error when a load that failed three times is then needed, cues under the
// position to the listeners. Cue times are read as positions on the player's timeline. Nothing is decoded.
package n;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class k0_2 implements Handler.Callback {
    public final e0_2 e;
    public final j.g0_2 l;
    volatile int gen;
    a0_2 holder;
    Object error;
    boolean ended;
    g.u0_2[] groups;
    a0.x selection;
    g.r_2 video;
    long durationUs = e0_2.U;
    // HLS: the followed media playlist, the selected text rendition and its playlist, the URI of each text group.
    Media media, text;
    g.u0_2 textGroup;
    HashMap<g.u0_2, String> uris = new HashMap<>();
    l.g_2 factory;
    boolean waiting;
    Exception failed;
    List<String> shown = new ArrayList<>();
    final ThreadPoolExecutor io = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
        Thread t = new Thread(r, "engine-io");
        t.setDaemon(true);
        return t;
    });

    // A media playlist as far as it has loaded; live ones grow on reload.
    static final class Media {
        final String url;
        final ArrayList<Seg> segs = new ArrayList<>();
        boolean live = true, loading;
        long targetMs = 10000, reloadAt, endUs;
        int lastSeq = -1, tries;

        Media(String url) {
            this.url = url;
        }
    }

    // 0: not loaded, 1: loading, 2: loaded; cues only for WebVTT segments.
    static final class Seg {
        final String url;
        final long startUs, endUs;
        int state, tries;
        long retryAt;
        List<Object[]> cues = new ArrayList<>();

        Seg(String url, long startUs, long endUs) {
            this.url = url;
            this.startUs = startUs;
            this.endUs = endUs;
        }
    }

    public k0_2(e0_2 player) {
        e = player;
        l = new j.g0_2(new Handler(Looper.getMainLooper(), this));
        io.allowCoreThreadTimeOut(true);
    }

    /**
     * Walks forward through the old timeline in index order and ignores the window, period, repeat
     * mode and shuffle flag, unlike Media3, which asks the old timeline for the next period under
     * that repeat mode and shuffle setting.
     */
    public static int T(g.s0_2 window, g.r0_2 period, int repeatMode, boolean shuffle, Object uid, g.t0_2 oldTimeline,
                        g.t0_2 newTimeline) {
        int i = oldTimeline.b(uid);
        while (i >= 0 && ++i < oldTimeline.o()) {
            int found = newTimeline.b(oldTimeline.l(i));
            if (found >= 0) return found;
        }
        return -1;
    }

    @Override
    public boolean handleMessage(Message msg) {
        int ack = 1;
        if (e.c0) return true;
        switch (msg.what) {
            case 31: // audio attributes
                return true;
            case 29: // prepare
                load();
                break;
            case 17: // set media sources; loads at once unless idle
                gen++;
                holder = null;
                if (msg.obj != null) load();
                break;
            case 6: // stop
                gen++;
                holder = null;
                break;
            case 20: // remove media sources
                if (!e.q.contains(holder)) {
                    gen++;
                    holder = null;
                }
                break;
            // A seek here only clears the ended flag and resets the frame ticker, and nothing is
            // reloaded, whereas Media3 drops what it has buffered and loads again from the new
            // position; for HLS, follow() picks up the new position on its next tick.
            case 3: // seek
                ended = false;
                e.w_2.reset(false);
                break;
            case 7: // track selection parameters
                select();
                ack = 0;
                break;
            case 100: // load result
                if (msg.arg1 != gen) return true;
                if (msg.obj instanceof g.j0) {
                    error = msg.obj;
                } else {
                    Object[] read = (Object[]) msg.obj;
                    holder.b = (g.t0_2) read[0];
                    durationUs = holder.b.durationsUs[0];
                    groups = (g.u0_2[]) read[1];
                    if (read.length > 2) {
                        media = new Media((String) read[2]);
                        update(media, (String) read[3]);
                        media.reloadAt = android.os.SystemClock.uptimeMillis() + media.targetMs;
                        uris = (HashMap<g.u0_2, String>) read[4];
                        waiting = true;
                        l.a.obtainMessage(102, gen, 0).sendToTarget();
                    }
                    select();
                }
                ack = 0;
                break;
            case 101: // a playlist or segment load ended
                if (msg.arg1 == gen) loaded(((Object[]) msg.obj)[0], ((Object[]) msg.obj)[1]);
                return true;
            case 102: // follow the media every 100 ms
                if (msg.arg1 != gen || media == null) return true;
                follow();
                l.a.sendMessageDelayed(l.a.obtainMessage(102, gen, 0), 100);
                return true;
            default: // 1: playWhenReady
                break;
        }
        reply(ack);
        return true;
    }

    // Ended: the renderer reached the duration.
    void end() {
        ended = true;
        reply(0);
    }

    void reply(int ack) {
        f1_2 info = e.e0.c();
        info.a = new k1_2(e.q, e.M);
        if (holder != null && e.q.contains(holder)) {
            if (selection != null) {
                info.i = selection;
                // A source without an HLS playlist never sets waiting, so it reports READY once
                // its head has been read and a selection made, where Media3 stays BUFFERING until
                // its load control judges enough data buffered.
                if (info.e == 2 && !waiting) info.e = 3;
                else if (info.e == 3 && waiting) info.e = 2;
                if (ended && info.e == 3) info.e = 4;
            }
            if (error != null) {
                info.h = error;
                info.e = 1;
            }
        }
        m1.w update = new m1.w(info);
        update.c(ack);
        e.k.c(new app.licence.ActionRunnable(e, update, 9));
    }

    void load() {
        int g = ++gen;
        error = null;
        ended = false;
        groups = null;
        selection = null;
        video = null;
        media = text = null;
        waiting = false;
        failed = null;
        if (!shown.isEmpty()) cues(new ArrayList<>());
        durationUs = e0_2.U;
        e.w_2.reset(true);
        // Only the first source in the list is opened, so later items never play, unlike Media3,
        // which prepares and moves on through the items of the playlist.
        holder = e.q.isEmpty() ? null : (a0_2) e.q.get(0);
        if (holder == null) return;
        x.a_2 source = holder.source;
        factory = source.dataSourceFactory;
        Object uid = holder.uid;
        Thread worker = new Thread(() -> {
            Object result;
            try {
                result = read(source, uid);
            } catch (Exception x) {
                result = failure(x);
            }
            l.a.obtainMessage(100, g, 0, result).sendToTarget();
        }, "engine-load");
        worker.setDaemon(true);
        worker.start();
    }

    static g.j0 failure(Exception x) {
        int code = x instanceof l.s_2 ? ((l.s_2) x).f : x instanceof IOException ? 2000 : 3002;
        return new g.j0("Source error", x, code);
    }

    // Loads what the position needs: playlists due, the segment under the position and those just ahead.
    void follow() {
        long now = android.os.SystemClock.uptimeMillis(), pos = e.k(e.e0);
        String uri = textGroup == null ? null : uris.get(textGroup);
        if (uri == null) text = null;
        else if (text == null || !text.url.equals(uri)) text = new Media(uri);
        for (Media m : new Media[] {media, text}) {
            if (m == null) continue;
            if ((m.reloadAt == 0 || m.live && now >= m.reloadAt) && !m.loading && m.tries < 3) {
                m.loading = true;
                fetchLater(m, m.url);
            }
            int at = under(m, pos);
            for (int k = at; at >= 0 && k < m.segs.size() && k <= at + (m == media ? 2 : 1); k++) {
                Seg seg = m.segs.get(k);
                if (seg.state == 0 && seg.tries < 3 && now >= seg.retryAt) {
                    seg.state = 1;
                    fetchLater(seg, seg.url);
                }
            }
        }
        int at = under(media, pos);
        boolean have = at >= 0 ? media.segs.get(at).state == 2 : !media.live && pos >= media.endUs;
        if (have == waiting) {
            waiting = !have;
            reply(0);
        }
        // A load that failed for good surfaces once playback needs what did not load.
        if (waiting && failed != null) {
            gen++;
            media = text = null;
            error = failure(failed);
            reply(0);
            return;
        }
        ArrayList<String> texts = new ArrayList<>();
        if (text != null) {
            for (Seg seg : text.segs) {
                for (Object[] cue : seg.cues) {
                    if ((Long) cue[0] <= pos && pos < (Long) cue[1] && !texts.contains(cue[2])) texts.add((String) cue[2]);
                }
            }
        }
        if (!texts.equals(shown)) cues(texts);
    }

    // Media3 hands the listeners the cues under the position whenever they change (an empty list when none).
    void cues(List<String> texts) {
        shown = texts;
        ArrayList<i.TextHolder> list = new ArrayList<>();
        for (String t : texts) list.add(new i.TextHolder(t));
        e.n_3.e(27, new w(new i.c_2(list)));
    }

    static int under(Media m, long pos) {
        for (int k = m.segs.size() - 1; k >= 0; k--) {
            Seg seg = m.segs.get(k);
            if (seg.startUs <= pos) return pos < seg.endUs ? k : -1;
        }
        return -1;
    }

    // On the worker: a playlist as text, a WebVTT segment as its cues, any other segment read through.
    void fetchLater(Object target, String url) {
        int g = gen;
        boolean vtt = text != null && text.segs.contains(target);
        io.execute(() -> {
            if (g != gen) return;
            Object result;
            try {
                String body = new String(fetch(factory, url, 1 << 26, new long[1]), StandardCharsets.UTF_8);
                result = vtt ? vtt(body) : body;
            } catch (Exception x) {
                result = x;
            }
            l.a.obtainMessage(101, g, 0, new Object[] {target, result}).sendToTarget();
        });
    }

    void loaded(Object target, Object result) {
        long now = android.os.SystemClock.uptimeMillis();
        boolean ok = !(result instanceof Exception);
        int tries;
        if (target instanceof Media) {
            Media m = (Media) target;
            m.loading = false;
            if (ok) update(m, (String) result);
            m.reloadAt = now + (ok ? m.targetMs : 1000);
            tries = m.tries = ok ? 0 : m.tries + 1;
        } else {
            Seg seg = (Seg) target;
            seg.state = ok ? 2 : 0;
            if (result instanceof List) seg.cues = (List<Object[]>) result;
            seg.retryAt = now + 1000;
            tries = seg.tries = ok ? 0 : seg.tries + 1;
        }
        if (tries >= 3) failed = (Exception) result;
    }

    // Appends the segments after the last one known; a live playlist first loaded keeps its last three.
    static void update(Media m, String body) {
        String base = m.url;
        ArrayList<Object[]> fresh = new ArrayList<>();
        int seq = 0;
        double seconds = 0;
        for (String line : body.split("\r?\n")) {
            line = line.trim();
            if (line.startsWith("#EXT-X-MEDIA-SEQUENCE:")) seq = Integer.parseInt(line.substring(22).trim());
            else if (line.startsWith("#EXT-X-TARGETDURATION:")) m.targetMs = Long.parseLong(line.substring(22).trim()) * 1000;
            else if (line.startsWith("#EXTINF:")) seconds = Double.parseDouble(line.substring(8).split(",")[0]);
            else if (line.length() > 0 && !line.startsWith("#")) {
                try {
                    if (seq > m.lastSeq) fresh.add(new Object[] {new URL(new URL(base), line).toString(), (long) (seconds * 1000000), seq});
                } catch (IOException x) {
                    // an unreadable URI is left out
                }
                seq++;
            }
        }
        m.live = !body.contains("#EXT-X-ENDLIST");
        if (m.lastSeq < 0 && m.live && fresh.size() > 3) fresh.subList(0, fresh.size() - 3).clear();
        for (Object[] f : fresh) {
            m.segs.add(new Seg((String) f[0], m.endUs, m.endUs += (Long) f[1]));
            m.lastSeq = (Integer) f[2];
        }
    }

    // WebVTT cues: {startUs, endUs, text} from each "start --> end" line and the text lines after it.
    static List<Object[]> vtt(String body) {
        ArrayList<Object[]> out = new ArrayList<>();
        String[] lines = body.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            int arrow = lines[i].indexOf("-->");
            if (arrow < 0) continue;
            long start = time(lines[i].substring(0, arrow)), end = time(lines[i].substring(arrow + 3).trim().split("\\s+")[0]);
            StringBuilder sb = new StringBuilder();
            while (++i < lines.length && lines[i].trim().length() > 0) sb.append(sb.length() > 0 ? "\n" : "").append(lines[i].trim());
            out.add(new Object[] {start, end, sb.toString()});
        }
        return out;
    }

    // [hh:]mm:ss.ttt in us
    static long time(String t) {
        double seconds = 0;
        for (String part : t.trim().split(":")) seconds = seconds * 60 + Double.parseDouble(part);
        return (long) (seconds * 1000000);
    }

    // Selects per track type: the override, else video and audio take their DEFAULT=YES or first group; text stays off.
    void select() {
        if (groups == null) return;
        a0.o_2 params = ((a0.w) e.j_3).parameters;
        Object[] list = new Object[groups.length];
        String key = "";
        video = null;
        textGroup = null;
        for (int k = 0; k < groups.length; k++) {
            g.u0_2 group = groups[k];
            int type = group.c;
            g.v0_2 override = (g.v0_2) params.overrides.get(type);
            boolean[] on = new boolean[group.d.length];
            if (!params.disabledTypes.contains(type)) {
                if (override != null) {
                    if (override.a == group) on[override.b] = true;
                } else if (type != 3 && group == pick(type)) {
                    // Only the group's first track is switched on, and it stays fixed whatever the
                    // bandwidth, whereas Media3's default track selector picks an adaptive set of
                    // the group's variants.
                    on[0] = true;
                }
            }
            for (int t = 0; t < on.length; t++) {
                if (on[t] && type == 2) video = group.d[t];
                if (on[t] && type == 3) textGroup = group;
            }
            list[k] = new g.z0_2(group, on);
            key += java.util.Arrays.toString(on);
        }
        if (selection == null || !selection.key.equals(key)) selection = new a0.x(new g.a1_2(new t1.u0_2(list)), key);
    }

    g.u0_2 pick(int type) {
        g.u0_2 first = null;
        for (g.u0_2 group : groups) {
            if (group.c != type) continue;
            if (group.isDefault) return group;
            if (first == null) first = group;
        }
        return first;
    }

    static Object[] read(x.a_2 source, Object uid) throws IOException {
        g.y_2 item = source.mediaItem.b;
        String url = item.a.toString(), path = item.a.getLastPathSegment();
        boolean hls = "application/x-mpegURL".equals(item.b) || path != null && path.toLowerCase().endsWith(".m3u8");
        long[] length = new long[1];
        byte[] body = fetch(source.dataSourceFactory, url, hls ? 1 << 20 : 4096, length);
        String text = new String(body, StandardCharsets.UTF_8).replace("\uFEFF", "");
        if (hls != text.startsWith("#EXTM3U")) {
            throw new l.s_2(new IOException(hls ? "Input does not start with the #EXTM3U header."
                    : "None of the available extractors could read the stream."), 3003, 1);
        }
        ArrayList<g.u0_2> groups = new ArrayList<>();
        if (!hls) {
            int type = sniff(body);
            if (type == 0) throw new l.s_2(new IOException("None of the available extractors could read the stream."), 3003, 1);
            groups.add(new g.u0_2(type, format(null, type)));
            return new Object[] {new g.t0_2(uid, e0_2.U, length[0] > 0), groups.toArray(new g.u0_2[0])};
        }
        ArrayList<g.r_2> variants = new ArrayList<>();
        HashMap<g.u0_2, String> uris = new HashMap<>();
        String variantUrl = null;
        String[] lines = text.split("\r?\n");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                variants.add(format(line, 2));
                while (variantUrl == null && ++i < lines.length) {
                    String next = lines[i].trim();
                    if (next.length() > 0 && !next.startsWith("#")) variantUrl = new URL(new URL(url), next).toString();
                }
            } else if (line.startsWith("#EXT-X-MEDIA:")) {
                String kind = attr(line, "TYPE");
                int type = "AUDIO".equals(kind) ? 1 : "SUBTITLES".equals(kind) ? 3 : 0;
                if (type > 0) {
                    g.u0_2 group = new g.u0_2(type, format(line, type));
                    group.isDefault = "YES".equals(attr(line, "DEFAULT"));
                    groups.add(group);
                    if (attr(line, "URI") != null) uris.put(group, new URL(new URL(url), attr(line, "URI")).toString());
                }
            }
        }
        groups.add(0, new g.u0_2(2, variants.isEmpty() ? new g.r_2[] {format(null, 2)} : variants.toArray(new g.r_2[0])));
        // A multivariant playlist: the first variant's media playlist tells the duration, and is the one followed.
        if (variantUrl != null) text = new String(fetch(source.dataSourceFactory, variantUrl, 1 << 20, length), StandardCharsets.UTF_8);
        else variantUrl = url;
        long us = 0;
        Matcher m = Pattern.compile("#EXTINF:([0-9.]+)").matcher(text);
        while (m.find()) us += (long) (Double.parseDouble(m.group(1)) * 1000000);
        boolean vod = text.contains("#EXT-X-ENDLIST");
        return new Object[] {new g.t0_2(uid, vod ? us : e0_2.U, vod), groups.toArray(new g.u0_2[0]), variantUrl, text, uris};
    }

    static byte[] fetch(l.g_2 factory, String url, int max, long[] length) throws IOException {
        l.c_2 source = factory.a();
        try {
            length[0] = source.e(new l.k_2(Uri.parse(url)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while (out.size() < max && (n = source.read(buffer, 0, Math.min(buffer.length, max - out.size()))) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            source.close();
        }
    }

    // 2: a video container (MP4, Matroska, FLV, MPEG-TS), 1: audio (MP3, ADTS, Ogg, FLAC, WAV), 0: unknown.
    static int sniff(byte[] b) {
        String h = new String(b, 0, Math.min(b.length, 12), StandardCharsets.ISO_8859_1);
        int n = b.length;
        if (h.startsWith("ftyp", 4) || h.startsWith("\u001aE\u00df\u00a3") || h.startsWith("FLV")
                || n > 0 && b[0] == 0x47 && (n <= 188 || b[188] == 0x47)) return 2;
        if (h.startsWith("ID3") || h.startsWith("OggS") || h.startsWith("fLaC") || h.startsWith("RIFF")
                || n > 1 && (b[0] & 0xff) == 0xff && (b[1] & 0xe0) == 0xe0) return 1;
        return 0;
    }

    static g.r_2 format(String line, int type) {
        g.r_2 f = new g.r_2();
        f.n = type == 2 ? "video/avc" : type == 1 ? "audio/mp4a-latm" : "text/vtt";
        if (line == null) return f;
        String codecs = attr(line, "CODECS"), size = attr(line, "RESOLUTION"), rate = attr(line, "FRAME-RATE");
        String bandwidth = attr(line, "BANDWIDTH"), channels = attr(line, "CHANNELS");
        f.k = codecs;
        f.d = attr(line, "LANGUAGE");
        f.b = attr(line, "NAME");
        if (type == 2 && codecs != null && (codecs.contains("hvc") || codecs.contains("hev"))) f.n = "video/hevc";
        if (size != null && size.indexOf('x') > 0) {
            f.u = Integer.parseInt(size.substring(0, size.indexOf('x')));
            f.v = Integer.parseInt(size.substring(size.indexOf('x') + 1));
        }
        if (rate != null) f.y = Float.parseFloat(rate);
        if (bandwidth != null) f.j_3 = Integer.parseInt(bandwidth);
        if (channels != null) f.F = Integer.parseInt(channels.replaceAll("/.*", ""));
        return f;
    }

    static String attr(String line, String name) {
        Matcher m = Pattern.compile("[:,]" + name + "=(\"[^\"]*\"|[^,]*)").matcher(line);
        return m.find() ? m.group(1).replace("\"", "") : null;
    }
}
