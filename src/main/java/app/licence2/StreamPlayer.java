/*
 * Plays one stream URL at a time through a single player object that this class builds itself, and
 * reports each change to the page as a JSON event stamped with the current eventSeq. play resets
 * per-load state and calls startPlayback, which builds the player only when none exists or the
 * start-buffer value changed, then sets request headers, the media source and the start position.
 * onFirstFrame, onStall and the coalesced seeks of updateSeekPosition all feed into shared
 * watchdog and reconnect state; handlePlaybackError either posts a delayed RetryTask or gives up.
 * release drops the player reference, while stop keeps the player, empties its media list and
 * clears url.
 */
package app.licence2;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

import kotlin.collections.CollectionsKt;
import kotlin.ranges.RangesKt;
import org.json.JSONException;
import org.json.JSONObject;

import tv.playertv.app.MainActivity;

// Player core: drives one ExoPlayer on the main looper, lays out its surface,
// picks audio/subtitle tracks, watches for stalls and schedules reconnects.
// Every state change is reported to the page as a {"t": ..., "seq": ...} event.
public final class StreamPlayer {
    public boolean ready;
    /**
     * True only for a non-live request whose options allow seeking (set in play). It gates resume
     * capture in handlePlaybackError, seek handling in updateSeekPosition and the
     * restart-or-report choice in onStall.
     */
    public boolean seekable;
    /**
     * Start position for the next startPlayback, used only when seekable and above zero. play sets
     * it from options.startMs, captureResumePosition sets it after an error or stall, and
     * updateSeekPosition stores each clamped target.
     */
    public long resumeMs;
    /**
     * Set by captureResumePosition. startPlayback sends one "resumed" event carrying it and then
     * sets it back to null, so each capture is reported once.
     */
    public String resumeReason;
    /**
     * The one deferred seek posted by updateSeekPosition. A new one is posted only while this is
     * null, and cancelSeekTask removes it.
     */
    public RetryTask seekTask;
    public boolean hasVideo;
    /**
     * Limits onStall to one report per replay load. seekTo and startPlayback clear it.
     */
    public boolean stallReported;
    public int videoWidth;
    public int videoHeight;
    public float videoFps;
    public boolean audioApplied;
    public boolean subtitleApplied;
    public double cropX;
    public double cropY;
    public double cropWidth;
    public double cropHeight;
    /**
     * Last rect given to the surface. updateLayout compares against it and skips setLayoutParams
     * when nothing changed.
     */
    public Viewport layoutRect;
    public long lastTickMs;
    /**
     * Null until startPlayback builds a player, and null again after release. Most methods check
     * for null and do nothing without a player.
     */
    public n.e0_2 player;
    /**
     * Guard that keeps scheduleFrame to one pending frameTask. release clears it when it removes
     * the callback.
     */
    public boolean frameScheduled;
    /**
     * Copied into every event by newEvent. play and stop increment it, so events sent before
     * either call carry a lower number than those sent after.
     */
    public int eventSeq;
    public long lastFrameChangeMs;
    public String url;
    public long lastTickPositionMs;
    public boolean statsScheduled;
    /**
     * Set at each startPlayback. onFirstFrame reports the time since then as "ms".
     */
    public long loadStartMs;
    /**
     * Time of the last play call that was not treated as a repeat. It feeds the 300 ms repeat
     * check, and stop sets it to zero.
     */
    public long lastPlayMs;
    public boolean firstFrameDone;
    /**
     * Set when the first RetryDecision of a series arrives. onFirstFrame, give-up, play and stop
     * clear it. While it stays set, reconnectStartMs keeps the time of the first retry.
     */
    public boolean reconnecting;
    public long reconnectStartMs;
    public int reconnectAttempts;
    /**
     * Non-null while a reconnect RetryTask is posted. handlePlaybackError returns at once while it
     * is set, so overlapping errors never post a second reconnect.
     */
    public RetryTask reconnectTask;
    public boolean paused;
    /**
     * When true, startPlayback passes the HLS MIME type even if options.hls is false. play clears
     * it for each new load.
     */
    public boolean forceHls;
    public boolean gaveUp;
    /**
     * Copied from the give-up decision in handlePlaybackError; play clears it.
     */
    public boolean permanentFailure;
    public final MainActivity activity;
    public final SurfaceView surfaceView;
    public final VideoSizeSource sizeSource;
    public final r1.i_2 headers;
    public final SelfDefenceController frameRate;
    public final ActivityBridge eventSink;
    public final Handler handler;
    public int bufferProfile;
    public PlayOptions request;
    public boolean live;
    // True while the activity is not in front (from the constructor and onPause until onResume):
    // playback is held and the player is not asked to play.
    public boolean onHold;
    public boolean networkUp;
    /**
     * Filled by release for a non-live load that still has a url. Both values stay -1 otherwise,
     * and play and stop put savedPositionMs back to -1.
     */
    public long savedPositionMs;
    public long savedDurationMs;
    /**
     * This class keeps in e the time of the last seek it applied (-1 for none) and in f a deferred
     * target (null for none). updateSeekPosition, cancelSeekTask, captureResumePosition and
     * release read or write them.
     */
    public final f0.h0_2 seekState;
    public final ReconnectState reconnectState;
    /**
     * progressWatch, frameWatch, stallTimer and positionWatch are reset together by both seekTo
     * and startPlayback. count -1 and timeMs -1 are the values they are reset to.
     */
    public final RequestState progressWatch;
    public final PlaybackSample frameWatch;
    /**
     * Built with 9000 ms here. play replaces it with a 25000 ms Deadline for seekable loads and a
     * 9000 ms one otherwise.
     */
    public Deadline stallTimer;
    public final Checkpoint positionWatch;
    /**
     * Used by updateLayout to widen only the source width. A value that is not above zero counts
     * as 1.
     */
    public float pixelAspectRatio;
    /**
     * Typed Object but read as lists of kotlin.Pair (track group, index within group). A list
     * index here is the index that selectAudio and selectSubtitle take.
     */
    public Object audioTracks;
    public Object subtitleTracks;
    /**
     * An empty string means no preference when canonicalLanguage returns null for it. In that case
     * applyTrackSelection keeps the current audio and turns off a default subtitle.
     */
    public String preferredAudio;
    public String preferredSubtitle;
    public ScaleMode scaleMode;
    public int lastFrameIndex;
    /**
     * Posted 40 ms ahead by scheduleFrame. release removes it.
     */
    public final PlaybackMonitor frameTask;
    /**
     * Posted once, one second after the first frame of a non-live load.
     */
    public final PlaybackMonitor statsTask;
    /**
     * Both listeners are registered on each player that startPlayback builds, right before that
     * player is stored in the player field.
     */
    public final PlayerEventBridge playerListener;
    public final StateListener stateListener;

    public StreamPlayer(MainActivity activity,
                        SurfaceView surfaceView,
                        VideoSizeSource sizeSource,
                        r1.i_2 headers,
                        SelfDefenceController frameRate,
                        ActivityBridge eventSink) {
        this.activity = activity;
        this.surfaceView = surfaceView;
        this.sizeSource = sizeSource;
        this.headers = headers;
        this.frameRate = frameRate;
        this.eventSink = eventSink;
        handler = new Handler(Looper.getMainLooper());
        // startPlayback builds a new player when this differs from options.startBufferMs. release
        // sets it back to -1.
        bufferProfile = -1;
        request = new PlayOptions();
        live = true;
        onHold = true;
        networkUp = true;
        savedPositionMs = -1L;
        savedDurationMs = -1L;
        // An e of -1 means no seek has been applied yet, so the first updateSeekPosition seeks at
        // once instead of deferring.
        f0.h0_2 seekGate = new f0.h0_2();
        seekGate.e = -1L;
        seekState = seekGate;
        reconnectState = new ReconnectState();
        RequestState progress = new RequestState();
        progress.count = -1;
        progressWatch = progress;
        PlaybackSample frames = new PlaybackSample();
        frames.count = -1;
        frameWatch = frames;
        stallTimer = new Deadline(9000L);
        Checkpoint position = new Checkpoint();
        position.count = -1;
        position.timeMs = -1L;
        positionWatch = position;
        pixelAspectRatio = 1.0F;
        // Both fields share one empty list until the track lists are replaced.
        subtitleTracks = audioTracks = CollectionsKt.emptyList();
        preferredAudio = "";
        preferredSubtitle = "";
        scaleMode = ScaleMode.FIT;
        lastFrameIndex = -1;
        frameTask = new PlaybackMonitor(this, 0);
        statsTask = new PlaybackMonitor(this, 1);
        playerListener = new PlayerEventBridge(this);
        stateListener = new StateListener(this);
    }

    /**
     * Reports the first rendered frame, or first audio when audioOnly is true. It ends any
     * reconnect series, marks the stream as having played since the last error and starts the
     * healthy-time window that handlePlaybackError checks.
     */
    public static final void onFirstFrame(StreamPlayer player, boolean audioOnly) {
        try {
            long now = SystemClock.elapsedRealtime();
            JSONObject event = player.newEvent("firstFrame").put("ms", SystemClock.elapsedRealtime() - player.loadStartMs);
            if (audioOnly) {
                event.put("audioOnly", true);
            }
            // reconnectMs counts from the first retry of the series, because reconnectStartMs is
            // set only when reconnecting turns on.
            if (player.reconnecting) {
                event.put("reconnectMs", now - player.reconnectStartMs).put("attempts", player.reconnectAttempts);
                player.reconnecting = false;
            }
            // playedSinceError lets the next error enter the instability count in
            // handlePlaybackError. stableSince is set only if it is not already running, so a
            // later first frame does not restart the 15 s window.
            ReconnectState state = player.reconnectState;
            state.retryPending = false;
            state.playedSinceError = true;
            if (state.stableSince < 0L) {
                state.stableSince = now;
            }
            player.firstFrameDone = true;
            // Audio-only playback leaves the frame-rate controller alone.
            if (!audioOnly) {
                SelfDefenceController afr = player.frameRate;
                afr.firstFrameMs = ((Number) afr.timer.a()).longValue();
                afr.lastCheckMs = 0L;
                afr.logger.log("afr first frame enabled=" + afr.enabled + " done=" + afr.done
                        + " declared=" + SelfDefenceController.formatFloat(afr.declaredFps));
            }
            player.eventSink.send(event);
            // Only non-live loads collect stats. statsScheduled stops a second posting while it
            // stays set.
            if (!player.live && !player.statsScheduled) {
                player.statsScheduled = true;
                player.handler.postDelayed(player.statsTask, 1000L);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Chooses between restarting the stream and reporting the stall to the page. Live and seekable
     * loads restart through handlePlaybackError. A non-seekable replay is reported with its
     * position, at most once per load.
     */
    public static final void onStall(StreamPlayer player, long durationMs, String kind, String reason, long positionMs)
            throws JSONException {
        ExitAction action;
        // Example: live false and seekable false gives REPORT. Live true, or a seekable replay,
        // gives RESTART.
        if (!player.live && !player.seekable) {
            action = ExitAction.REPORT;
        } else {
            action = ExitAction.RESTART;
        }
        // A replay stall is reported once; the page restarts the replay itself.
        if (action == ExitAction.REPORT) {
            if (player.stallReported) {
                return;
            }
            player.stallReported = true;
        }
        Log.w("PTPlayer",
                "stall: " + reason + " for " + durationMs + " ms; "
                + (action == ExitAction.RESTART ? "restarting the stream" : "the page restarts the replay"));
        JSONObject event = player.newEvent("stall").put("ms", durationMs);
        if (kind != null) {
            event.put("kind", kind);
        }
        if (action == ExitAction.REPORT) {
            event.put("replay", true).put("positionMs", positionMs);
        }
        player.eventSink.send(event);
        if (action == ExitAction.RESTART) {
            // A pending reconnect is removed first; otherwise handlePlaybackError would return
            // early and the restart would not happen. The failure is retryable with no category
            // cap, and captureResumePosition receives "stall" unless reason is "error".
            player.cancelReconnect();
            player.handlePlaybackError(new a0.PlaybackFailure(ErrorCategory.UNKNOWN, true, null, null), reason);
        }
    }

    /**
     * Computes the surface rect from the crop or the full screen, the video size, the pixel aspect
     * ratio and scaleMode. Every path gives a width and height of at least 1 px.
     */
    public final void updateLayout() {
        double x = cropX;
        double y = cropY;
        double width = cropWidth;
        double height = cropHeight;
        ScreenMetrics screen = (ScreenMetrics) sizeSource.a();
        Viewport area;
        // The crop is used only when its width and height are both positive. Example: crop
        // 10,20,320,180 at density 2 becomes 20,40,640,360.
        if (!(width <= 0.0) && !(height <= 0.0)) {
            // Crop rect is in CSS pixels; scale to physical pixels.
            double density = screen.density;
            area = new Viewport((int) Math.round(x * density), (int) Math.round(y * density),
                    (int) Math.round(width * density), (int) Math.round(height * density));
        } else {
            area = new Viewport(0, 0, screen.widthPx, screen.heightPx);
        }
        int sourceWidth = videoWidth;
        int sourceHeight = videoHeight;
        float pixelRatio = pixelAspectRatio;
        ScaleMode mode = scaleMode;
        int top = area.y;
        int left = area.x;
        int areaWidth = area.width;
        int areaHeight = area.height;
        Viewport rect;
        // Before the video size is known (width or height 0), or with an empty area, the surface
        // simply fills the area.
        if (sourceWidth > 0 && sourceHeight > 0 && areaWidth > 0 && areaHeight > 0) {
            if (mode == ScaleMode.STRETCH) {
                rect = new Viewport(left, top, areaWidth < 1 ? 1 : areaWidth, areaHeight >= 1 ? areaHeight : 1);
            } else {
                // A zero, negative or NaN pixel aspect ratio counts as 1.
                if (!(pixelRatio > 0.0F)) {
                    pixelRatio = 1.0F;
                }
                float factor;
                // The pixel aspect ratio stretches only the source width. FIT keeps the whole frame
                // visible, FILL covers the area and lets the overflow go off-screen.
                if (mode == ScaleMode.FILL) {
                    factor = Math.max(areaWidth / (sourceWidth * pixelRatio), (float) areaHeight / sourceHeight);
                } else {
                    factor = Math.min(areaWidth / (sourceWidth * pixelRatio), (float) areaHeight / sourceHeight);
                }
                // Example: source 1920x1080 with pixel aspect ratio 1 in a 1000x1000 area. FIT gives
                // a factor of 0.5208, a size of 1000x563 and top 218. FILL gives 0.9259, a size of
                // 1778x1000 and left -389.
                int scaledWidth = Math.round(sourceWidth * pixelRatio * factor);
                int scaledHeight = Math.round(sourceHeight * factor);
                // Centres the scaled frame in the area. For FILL the offset goes negative, which
                // places the overflow off-screen on both sides evenly.
                int scaledLeft = (areaWidth - scaledWidth) / 2 + left;
                int scaledTop = (areaHeight - scaledHeight) / 2 + top;
                rect = new Viewport(scaledLeft, scaledTop, scaledWidth < 1 ? 1 : scaledWidth,
                        scaledHeight >= 1 ? scaledHeight : 1);
            }
        } else {
            rect = new Viewport(left, top, areaWidth < 1 ? 1 : areaWidth, areaHeight >= 1 ? areaHeight : 1);
        }
        // Viewport.equals decides whether the rect changed; an unchanged rect leaves the layout
        // params as they are.
        if (rect.equals(layoutRect)) {
            return;
        }
        layoutRect = rect;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(rect.width, rect.height);
        lp.leftMargin = rect.x;
        lp.topMargin = rect.y;
        surfaceView.setLayoutParams(lp);
    }

    /**
     * Clears the same watchdog state that startPlayback clears, applies the seek through the
     * player's own fields, and always ends by sending a position event with the requested
     * position.
     */
    public final void seekTo(n.e0_2 player, long positionMs) {
        RequestState progress = progressWatch;
        progress.count = -1;
        progress.positionMs = 0L;
        progress.changedAtMs = 0L;
        progress.frames = 0;
        progress.reported = false;
        PlaybackSample frames = frameWatch;
        frames.count = -1;
        frames.changedAtMs = 0L;
        frames.frames = 0;
        frames.reported = false;
        Deadline stall = stallTimer;
        stall.lastMark = -1L;
        stall.expired = false;
        Checkpoint position = positionWatch;
        position.count = -1;
        position.timeMs = -1L;
        position.flagged = false;
        lastFrameIndex = -1;
        stallReported = false;
        int windowIndex = player.h();
        player.G();
        // A windowIndex of -1, or a failed timeline check, skips the seek itself, but the position
        // event below is still sent.
        if (windowIndex != -1) {
            h.j_2.f(windowIndex >= 0);
            g.t0_2 timeline = player.e0.a;
            if (timeline.p() || windowIndex < timeline.o()) {
                o.g_2 analytics = player.s;
                if (!analytics.i) {
                    app.player.PlaybackInfo eventTime = analytics.G();
                    analytics.i = true;
                    analytics.L(eventTime, -1, new app.player.NoOpEventCall(6));
                }
                player.H++;
                if (player.r()) {
                    j.a_2.s("ExoPlayerImpl", "seekTo ignored because an ad is playing");
                    m1.w update = new m1.w(player.e0);
                    update.c(1);
                    n.e0_2 owner = player.l.e;
                    owner.k.c(new d0.e_2(owner, update, 9));
                } else {
                    n.f1_2 info = player.e0;
                    int playbackState = info.e;
                    n.f1_2 seekInfo = playbackState == 3 || playbackState == 4 && !timeline.p() ? player.e0.g(2) : info;
                    int oldIndex = player.h();
                    n.f1_2 newInfo = player.t(seekInfo, timeline, player.u(timeline, windowIndex, positionMs));
                    n.k0_2 internal = player.m;
                    long positionUs = j.l0_2.I(positionMs);
                    internal.l.a(3, new n.j0(timeline, windowIndex, positionUs)).b();
                    player.E(newInfo, 0, true, 1, player.k(newInfo), oldIndex);
                }
            }
        }
        // Reports the target instead of reading the position back, so the page sees the new
        // position at once.
        reportPosition(player, positionMs);
    }

    /**
     * Applies preferredAudio and preferredSubtitle once per track list. The audioApplied and
     * subtitleApplied flags are set before the work is done, so a pass runs at most once until
     * setPreferredTracks or a new load clears them. Lower ranks from LanguageTags.variantRank are
     * better matches, and a null rank means no match.
     */
    public final void applyTrackSelection() throws JSONException {
        boolean audioDone = audioApplied;
        boolean noAudio = ((Collection) audioTracks).isEmpty();
        Integer subtitleIndex = null;
        int bestSubtitleRank = Integer.MAX_VALUE;
        if (!audioDone && !noAudio) {
            audioApplied = true;
            Object tracks = audioTracks;
            // Each entry becomes a Track whose language, supported and selected fields drive the
            // ranking. Positions in summaries equal positions in audioTracks.
            ArrayList<Track> summaries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) tracks, 10));
            for (Iterator iterator = ((Iterable) tracks).iterator(); iterator.hasNext();) {
                kotlin.Pair entry = (kotlin.Pair) iterator.next();
                g.z0_2 group = (g.z0_2) entry.getFirst();
                int index = ((Number) entry.getSecond()).intValue();
                summaries.add(new Track(group.b.d[index].d, group.a(index), group.e[index]));
            }
            String wanted = LanguageTags.canonicalLanguage(preferredAudio);
            Integer chosen;
            if (wanted != null) {
                chosen = null;
                int selectedRank = Integer.MAX_VALUE;
                int bestRank = Integer.MAX_VALUE;
                int index = 0;
                // Unsupported tracks are skipped, but index still counts them, so chosen stays a
                // valid audioTracks position. The strict "<" means that among equal ranks the
                // first track wins.
                for (Track track : summaries) {
                    if (track.supported) {
                        Integer rank = LanguageTags.variantRank(wanted, track.language);
                        if (rank != null) {
                            int value = rank;
                            if (track.selected && value < selectedRank) {
                                selectedRank = value;
                            }
                            if (value < bestRank) {
                                chosen = index;
                                bestRank = value;
                            }
                        }
                    }
                    index++;
                }
                // Keep the current track when it already matches at least as well.
                if (chosen == null || selectedRank <= bestRank) {
                    chosen = null;
                }
            } else {
                chosen = null;
            }
            if (chosen != null) {
                selectAudio(chosen.intValue());
            }
        }
        boolean subtitleDone = subtitleApplied;
        boolean noSubtitles = ((Collection) subtitleTracks).isEmpty();
        if (!subtitleDone && !noSubtitles) {
            subtitleApplied = true;
            Object tracks = subtitleTracks;
            ArrayList<Track> summaries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault((Iterable) tracks, 10));
            for (Iterator iterator = ((Iterable) tracks).iterator(); iterator.hasNext();) {
                kotlin.Pair entry = (kotlin.Pair) iterator.next();
                g.z0_2 group = (g.z0_2) entry.getFirst();
                int index = ((Number) entry.getSecond()).intValue();
                // Subtitle tracks are all treated as supported.
                summaries.add(new Track(group.b.d[index].d, true, group.e[index]));
            }
            String wanted = LanguageTags.canonicalLanguage(preferredSubtitle);
            if (wanted != null) {
                int index = 0;
                for (Track track : summaries) {
                    Integer rank = LanguageTags.variantRank(wanted, track.language);
                    if (rank != null) {
                        int value = rank;
                        // As with audio, among equal ranks the first track wins, and the subtitle
                        // match is applied even if it is already selected.
                        if (value < bestSubtitleRank) {
                            subtitleIndex = index;
                            bestSubtitleRank = value;
                        }
                    }
                    index++;
                }
            }
            if (subtitleIndex != null) {
                selectSubtitle(subtitleIndex);
                return;
            }
            // No preference: turn off a subtitle track the stream selected by default.
            if (LanguageTags.canonicalLanguage(preferredSubtitle) == null && !summaries.isEmpty()) {
                // Only the first selected track matters: selectSubtitle(-1) disables the whole
                // text track type in one call.
                for (Track track : summaries) {
                    if (track.selected) {
                        selectSubtitle(-1);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Clearing the field re-opens handlePlaybackError, which returns early while a task is set.
     */
    public final void cancelReconnect() {
        RetryTask task = reconnectTask;
        if (task != null) {
            handler.removeCallbacks(task);
        }
        reconnectTask = null;
    }

    /**
     * Computes resumeMs from a pending deferred seek target if there is one, otherwise from the
     * player position. The result is clamped to zero or more, and to one second before the end
     * when the duration is known. Without a player only the reason is stored, and resumeMs keeps
     * its old value.
     */
    public final void captureResumePosition(String reason) {
        n.e0_2 player = this.player;
        if (player != null) {
            long durationMs = player.n();
            Long pending = (Long) seekState.f;
            long positionMs;
            if (pending != null) {
                positionMs = pending;
            } else {
                positionMs = player.j();
            }
            // This sentinel is mapped to -1, which the code below treats as no known duration.
            if (durationMs == -9223372036854775807L) {
                durationMs = -1L;
            }
            long resume = 0L;
            if (positionMs < 0L) {
                positionMs = 0L;
            }
            // Resume at least one second before the end.
            if (durationMs > 0L) {
                long latest = durationMs - 1000L;
                if (positionMs > latest) {
                    if (latest >= 0L) {
                        resume = latest;
                    }
                } else {
                    resume = positionMs;
                }
            } else {
                resume = positionMs;
            }
            resumeMs = resume;
        }
        resumeReason = reason;
    }

    /**
     * Resetting e to -1 and f to null lets the next updateSeekPosition seek at once. A deferred
     * target that was never applied is dropped.
     */
    public final void cancelSeekTask() {
        RetryTask task = seekTask;
        if (task != null) {
            handler.removeCallbacks(task);
        }
        seekTask = null;
        f0.h0_2 gate = seekState;
        gate.f = null;
        gate.e = -1L;
    }

    /**
     * Builds a "position" event from the given position plus the player's duration and buffer.
     * Called after each seek and each deferred seek update.
     */
    public final void reportPosition(n.o_2 exoPlayer, long positionMs) {
        try {
            n.e0_2 player = (n.e0_2) exoPlayer;
            long durationMs = player.n();
            JSONObject event = newEvent("position").put("positionMs", positionMs)
                    .put("durationMs", durationMs == -9223372036854775807L ? -1L : durationMs).put("paused", paused);
            long bufferedMs = player.d();
            // bufferedMs is raised to at least positionMs. seekable is reported true only when
            // this load is seekable and a() also returns true.
            event.put("bufferedMs", bufferedMs >= positionMs ? bufferedMs : positionMs)
                    .put("seekable", seekable && player.a());
            eventSink.send(event);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * seq is eventSeq at the time of the call, so an event built before play or stop keeps the
     * older number.
     */
    public final JSONObject newEvent(String type) {
        try {
            return new JSONObject().put("t", type).put("seq", eventSeq);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public final SelfDefenceController getFrameRate() {
        return frameRate;
    }

    /**
     * Decides between a delayed reconnect and giving up, using the shared ReconnectState. It posts
     * a RetryTask and reports "reconnect", or it reports "giveUp", sends the player calls that
     * setPaused(true) would send, and turns off the frame-rate controller.
     */
    public final void handlePlaybackError(a0.PlaybackFailure failure, String source) throws JSONException {
        ActivityBridge bridge = eventSink;
        ReconnectState state = reconnectState;
        if (reconnectTask != null) {
            return; // a recovery attempt is already pending
        }
        // Only seekable loads keep their place. Any source other than "error" is recorded as
        // "stall".
        if (seekable) {
            captureResumePosition(!source.equals("error") ? "stall" : "error");
        }
        long now = SystemClock.elapsedRealtime();
        ErrorCategory category = failure.category;
        boolean retryable = failure.retryable;
        // Playback that stayed healthy for 15 s forgets earlier failures.
        long stableSince = state.stableSince;
        if (stableSince >= 0L && now - stableSince >= 15000L) {
            state.backoffStep = 0;
            state.strikes = 0;
            state.attempts = 0;
            state.sameCategoryCount = 0;
            state.lastCategory = null;
            state.recentFailures.clear();
        }
        // Cleared so the healthy-time window only restarts at the next first frame.
        state.stableSince = -1L;
        Decision outcome;
        decide: {
            // Instability counting runs only for the first retryable error after playback resumed,
            // because onFirstFrame sets playedSinceError.
            if (state.playedSinceError) {
                state.playedSinceError = false;
                if (retryable) {
                    // Too many failures after short bursts of playback: the stream is unstable.
                    boolean unstable = true;
                    state.prune(now);
                    kotlin.collections.ArrayDeque failures = state.failures;
                    // The time is recorded in failures and then recentFailures only while their sizes
                    // stay under 12 and 6. If either is at its limit, the stream counts as
                    // unstable and playback gives up.
                    if (failures.size() < 12) {
                        failures.addLast(now);
                        state.prune(now);
                        kotlin.collections.ArrayDeque recentFailures = state.recentFailures;
                        if (recentFailures.size() < 6) {
                            recentFailures.addLast(now);
                            unstable = false;
                        }
                    }
                    if (unstable) {
                        state.unstable = true;
                        outcome = new GiveUpDecision(state.attempts, false, true);
                        break decide;
                    }
                }
            }
            // A failure that is not retryable gives up at once, with a flag pair that differs from
            // the unstable case above.
            if (!retryable) {
                outcome = new GiveUpDecision(state.attempts, true, false);
            } else {
                Integer cap = failure.cap;
                // Example with cap 3 and one category: the count goes 0, 1, 2, 3 over three
                // retries, and the fourth failure in a row gives up. A failure in another category
                // resets the count to 0 first.
                if (cap != null) {
                    if (state.lastCategory != category) {
                        state.sameCategoryCount = 0;
                    }
                    state.lastCategory = category;
                    if (state.sameCategoryCount >= cap.intValue()) {
                        outcome = new GiveUpDecision(state.attempts, true, false);
                        break decide;
                    }
                    state.sameCategoryCount++;
                } else {
                    state.lastCategory = category;
                }
                // While the network is marked active, up to 8 quick retries happen. The base delay
                // index is capped at 2, so steps 2 to 7 reuse the third BACKOFF_MS entry before
                // jitter. Inactive network, or step 8 and beyond, defers to nextDecision.
                if (!state.networkActive) {
                    outcome = state.nextDecision(now);
                } else if (state.backoffStep < 8) {
                    state.minuteAttempts.addLast(now);
                    long base = ReconnectState.BACKOFF_MS[Math.min(state.backoffStep, 2)];
                    state.backoffStep++;
                    state.attempts++;
                    state.retryPending = true;
                    long delayMs = state.jitter(base);
                    outcome = new RetryDecision(state.attempts, delayMs, false);
                } else {
                    outcome = state.nextDecision(now);
                }
            }
        }
        // The task is kept in reconnectTask so that later errors return early until it runs or
        // cancelReconnect removes it.
        if (outcome instanceof RetryDecision) {
            if (!reconnecting) {
                reconnecting = true;
                reconnectStartMs = now;
            }
            RetryDecision retry = (RetryDecision) outcome;
            boolean slow = retry.slow;
            long delayMs = retry.delayMs;
            int attempt = retry.attempt;
            reconnectAttempts = attempt;
            JSONObject event = newEvent("reconnect")
                    .put("reason", source)
                    .put("attempt", attempt)
                    .put("delayMs", delayMs)
                    .put("slow", slow)
                    .put("cat", category.name);
            bridge.send(event);
            state.prune(now);
            kotlin.collections.ArrayDeque minuteAttempts = state.minuteAttempts;
            Log.i("PTPlayer", "reconnect reason=" + source + " attempt=" + attempt
                    + " inMinute=" + minuteAttempts.size() + " delayMs=" + delayMs + " slow=" + slow);
            RetryTask task = reconnectTask = new RetryTask(this, 0);
            handler.postDelayed(task, delayMs);
            return;
        }
        // Only the two known Decision types are handled; any other type throws.
        if (!(outcome instanceof GiveUpDecision)) {
            throw new n.l0_2(0);
        }
        // gaveUp and permanentFailure stay set until play, and gaveUp also until stop.
        reconnecting = false;
        gaveUp = true;
        GiveUpDecision giveUp = (GiveUpDecision) outcome;
        int attempts = giveUp.attempts;
        boolean capped = giveUp.capped;
        boolean permanent = giveUp.permanent;
        permanentFailure = permanent;
        JSONObject event = newEvent("giveUp")
                .put("attempts", attempts)
                .put("permanent", permanent)
                .put("capped", capped)
                .put("cat", category.name);
        if (capped) {
            event.put("reason", "unstable");
        }
        bridge.send(event);
        state.prune(now);
        kotlin.collections.ArrayDeque minuteAttempts = state.minuteAttempts;
        Log.i("PTPlayer", "giveUp attempts=" + attempts + " capped=" + capped
                + " permanent=" + permanent + " inMinute=" + minuteAttempts.size());
        n.e0_2 p = player;
        if (p != null) {
            p.G();
            // Sends the same call that setPaused makes when playWhenReady is false.
            p.D(1, false);
            p.G();
            p.C(null);
            new i.c_2(t1.u0_2.i);
        }
        // Turns off the frame-rate controller the same way as release and stop.
        SelfDefenceController afr = frameRate;
        afr.firstFrameMs = -1L;
        afr.done = true;
        afr.active = false;
    }

    /**
     * Starts a new load, unless the same URL and options arrive again within 300 ms. Per-load
     * state is reset, the layout is redone with no video size, and startPlayback loads the URL.
     * reconnectState.reset() and a fresh stallTimer make each load start with no failure history.
     */
    public final void play(String newUrl, PlayOptions options) {
        long now = SystemClock.elapsedRealtime();
        boolean sameUrl = Objects.equals(url, newUrl);
        ActivityBridge sink = eventSink;
        // Same stream requested again within 300 ms: confirm without restarting the load.
        if (sameUrl && Objects.equals(request, options) && now - lastPlayMs < 300L) {
            sink.send(newEvent("playStarted"));
            return;
        }
        lastPlayMs = now;
        cancelReconnect();
        // The sequence is incremented before playStarted, so the event already carries the new
        // number.
        eventSeq++;
        sink.send(newEvent("playStarted"));
        url = newUrl;
        request = options;
        boolean isLive = live = options.live;
        // A live request is never seekable, whatever the options say.
        seekable = !isLive && options.seekable;
        resumeMs = seekable ? options.startMs : 0L;
        resumeReason = null;
        savedDurationMs = -1L;
        cancelSeekTask();
        // Seekable loads get a 25000 ms Deadline instead of 9000 ms.
        stallTimer = new Deadline(seekable ? 25000L : 9000L);
        paused = false;
        reconnectAttempts = 0;
        reconnecting = false;
        gaveUp = false;
        permanentFailure = false;
        forceHls = false;
        savedPositionMs = -1L;
        ready = false;
        reconnectState.reset();
        videoWidth = 0;
        videoHeight = 0;
        videoFps = 0.0F;
        subtitleTracks = audioTracks = CollectionsKt.emptyList();
        audioApplied = false;
        subtitleApplied = false;
        // With the video size set to 0, updateLayout sizes the surface to the whole area until a
        // size arrives.
        updateLayout();
        startPlayback();
    }

    /**
     * Turns off the frame-rate controller and cancels a reconnect. For a replay it saves position
     * and duration, then calls w() on the player and drops it. bufferProfile -1 makes the next
     * startPlayback build a new player.
     */
    public final void release() {
        SelfDefenceController afr = frameRate;
        afr.firstFrameMs = -1L;
        afr.done = true;
        afr.active = false;
        cancelReconnect();
        n.e0_2 p = player;
        // Remember where a replay stood so it can be resumed later.
        if (p != null && !live && url != null) {
            Long pending = (Long) seekState.f;
            // A deferred seek target is preferred over the player position, so a seek that was not
            // yet applied is not lost.
            savedPositionMs = pending != null ? pending.longValue() : p.j();
            long durationMs = p.n();
            savedDurationMs = durationMs != -9223372036854775807L ? durationMs : -1L;
        }
        cancelSeekTask();
        n.e0_2 current = player;
        if (current != null) {
            current.w();
        }
        player = null;
        bufferProfile = -1;
        firstFrameDone = false;
        lastFrameIndex = -1;
        frameScheduled = false;
        // Clearing frameScheduled and removing frameTask together lets the next scheduleFrame post
        // a fresh task.
        handler.removeCallbacks(frameTask);
    }

    /**
     * Clamps the target and stores it in resumeMs. Seeks are applied at most once per 120 ms
     * window. Without a player only resumeMs changes. Non-seekable loads and a null url ignore the
     * call.
     */
    public final void updateSeekPosition(long positionMs) {
        if (seekable && url != null) {
            n.e0_2 p = player;
            if (p == null) {
                resumeMs = positionMs >= 0L ? positionMs : 0L;
                return;
            }
            long durationMs = p.n();
            if (durationMs == -9223372036854775807L) {
                durationMs = -1L;
            }
            if (positionMs < 0L) {
                positionMs = 0L;
            }
            // Example: duration 60000 and target 70000 give 60000; a target of -50 gives 0; with
            // an unknown duration the target is kept.
            long clamped = durationMs <= 0L || positionMs <= durationMs ? positionMs : durationMs;
            resumeMs = clamped;
            // Coalesce: at most one seek per 120 ms, the latest target wins.
            long now = SystemClock.elapsedRealtime();
            f0.h0_2 gate = seekState;
            long lastSeekAt = gate.e;
            Long toApply = null;
            // Example: a seek at t=0 is applied and e becomes 0. At t=50, f holds the new target
            // and a task is posted 70 ms out. At t=90, f is overwritten and no new task is posted,
            // so the latest target is the one applied.
            if (lastSeekAt >= 0L && now - lastSeekAt < 120L) {
                gate.f = clamped;
            } else {
                gate.f = null;
                gate.e = now;
                toApply = clamped;
            }
            if (toApply != null) {
                seekTo(p, toApply);
                return;
            }
            reportPosition(p, clamped);
            if (seekTask == null) {
                RetryTask task = seekTask = new RetryTask(this, 1);
                long remaining;
                if (gate.f == null) {
                    remaining = -1L;
                } else {
                    remaining = gate.e + 120L - now;
                    if (remaining < 0L) {
                        remaining = 0L;
                    }
                }
                // The delay is never below 1 ms.
                long delay = remaining < 1L ? 1L : remaining;
                handler.postDelayed(task, delay);
            }
        }
    }

    /**
     * An index outside audioTracks, or no player, does nothing and sends no event.
     */
    public final void selectAudio(int index) throws JSONException {
        n.e0_2 p = player;
        if (p != null) {
            Object tracks = audioTracks;
            kotlin.Pair track = (kotlin.Pair) (index >= 0 && index < ((List) tracks).size() ? ((List) tracks).get(index) : null);
            if (track != null) {
                p.G();
                a0.o_2 current = ((a0.w) p.j_3).e();
                a0.n_2 builder = new a0.n_2(current);
                builder.d(new g.v0_2(((g.z0_2) track.getFirst()).b, ((Number) track.getSecond()).intValue()));
                p.A(new a0.o_2(builder));
                eventSink.send(newEvent("audioSelected").put("index", index));
            }
        }
    }

    /**
     * Any index outside subtitleTracks, including -1, turns text off, and the event still carries
     * that index.
     */
    public final void selectSubtitle(int index) throws JSONException {
        n.e0_2 p = player;
        if (p == null) {
            return;
        }
        p.G();
        a0.o_2 current = ((a0.w) p.j_3).e();
        a0.n_2 builder = new a0.n_2(current);
        Object tracks = subtitleTracks;
        kotlin.Pair track = (kotlin.Pair) (index >= 0 && index < ((List) tracks).size() ? ((List) tracks).get(index) : null);
        if (track == null) {
            // No track at this index: disable the text track type.
            builder.c(3, true);
        } else {
            // Text is re-enabled before the chosen track is applied, because startPlayback
            // disables it at each load.
            builder.c(3, false);
            builder.d(new g.v0_2(((g.z0_2) track.getFirst()).b, ((Number) track.getSecond()).intValue()));
        }
        p.A(new a0.o_2(builder));
        eventSink.send(newEvent("subtitleSelected").put("index", index));
    }

    public final void setScaleMode(ScaleMode mode) {
        scaleMode = mode;
        updateLayout();
    }

    public final void setCrop(double x, double y, double width, double height) {
        cropX = x;
        cropY = y;
        cropWidth = width;
        cropHeight = height;
        updateLayout();
    }

    /**
     * Clears both applied flags so that a new preference is applied to the track lists already
     * known, even if they were handled before.
     */
    public final void setPreferredTracks(String audio, String subtitle) throws JSONException {
        preferredAudio = audio;
        preferredSubtitle = subtitle;
        audioApplied = false;
        subtitleApplied = false;
        applyTrackSelection();
    }

    public final void setPaused(boolean value) {
        paused = value;
        n.e0_2 p = player;
        if (p != null) {
            // The player plays only when the activity is not on hold and the page has not paused.
            // Without a player only the flag is kept, and startPlayback reads it later.
            boolean playWhenReady = !onHold && !value;
            p.G();
            p.D(1, playWhenReady);
        }
    }

    /**
     * Loads url into the player, building a new player when there is none or when
     * options.startBufferMs changed. Every per-load watchdog is reset first.
     */
    public final void startPlayback() {
        try {
            String urlStr = url;
            // A null url makes the whole call do nothing.
            if (urlStr != null) {
                PlayOptions options = request;
                r1.i_2 registry = headers;
                String serverKey = options.sid;
                ServerGroup serverHeaders;
                // Server headers are looked up by options.sid while holding the registry's lock. A
                // null sid means no server headers.
                synchronized (registry) {
                    if (serverKey == null) {
                        serverHeaders = null;
                    } else {
                        serverHeaders = (ServerGroup) ((RecentCache) registry.e).get(serverKey);
                    }
                }
                f0.s_2 clipping = new f0.s_2();
                new g.b1_2();
                List streamKeys = Collections.EMPTY_LIST;
                t1.u0_2 subtitleConfigs = t1.u0_2.i;
                g.w liveConfig = new g.w();
                g.z_2 requestMetadata = g.z_2.a;
                Uri uri = Uri.parse(urlStr);
                String mimeType = !options.hls && !forceHls ? null : "application/x-mpegURL";
                g.y_2 localConfig = uri != null
                        ? new g.y_2(uri, mimeType, null, streamKeys, subtitleConfigs, -9223372036854775807L) : null;
                g.b0_2 mediaItem = new g.b0_2("", new g.v_2(clipping), localConfig, new g.x_2(liveConfig),
                        g.e0_2.B, requestMetadata);
                // (Re)build the player when absent or when the buffer profile changed.
                int buffer = options.startBufferMs;
                MainActivity context = activity;
                n.e0_2 ep = player;
                if (ep == null || bufferProfile != buffer) {
                    if (ep != null) {
                        ep.w();
                    }
                    HashMap map = new HashMap<>();
                    map.put(o.m_2.c.a, 144179200);
                    // Example: startBufferMs 15000 becomes 10000, and -5 becomes 0. The clamped
                    // value is used for both playback-start buffer arguments below.
                    int playMs = RangesKt.coerceIn(buffer, 0, 10000);
                    n.g_2.a(playMs, 0, "bufferForPlaybackMs", "0");
                    n.g_2.a(1500, 0, "bufferForPlaybackAfterRebufferMs", "0");
                    n.g_2.a(10000, playMs, "minBufferMs", "bufferForPlaybackMs");
                    n.g_2.a(10000, 1500, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
                    n.g_2.a(30000, 10000, "maxBufferMs", "minBufferMs");
                    // Byte budget: a sixth of the heap, clamped to 16..48 MiB.
                    long heap = Runtime.getRuntime().maxMemory();
                    int targetBytes;
                    if (heap <= 0L) {
                        targetBytes = 16777216;
                    } else {
                        // Example: a heap of 256 MiB gives about 42.7 MiB, which is kept. 512 MiB
                        // gives 85 MiB, capped to 48 MiB. 64 MiB gives about 10.7 MiB, raised to
                        // 16 MiB.
                        targetBytes = (int) RangesKt.coerceIn(heap / 6, 16777216L, 50331648L);
                    }
                    b0.e_2 allocator = new b0.e_2();
                    n.g_2 loadControl = new n.g_2(allocator, 10000, 10000, 30000, 30000, playMs, playMs, 1500, 1500,
                            targetBytes, false, map);
                    n.i_2 renderersFactory = new n.i_2();
                    renderersFactory.f = context;
                    renderersFactory.g = new DecoderSelector(context);
                    renderersFactory.e = true;
                    n.m_2 builder = new n.m_2(context, renderersFactory);
                    h.j_2.s(!builder.w);
                    builder.f = new h.d_2(1, loadControl);
                    h.j_2.s(!builder.w);
                    builder.w = true;
                    ep = new n.e0_2(builder);
                    g.e_2 audioAttributes = new g.e_2(3);
                    j.o_2 listeners = ep.n_3;
                    ep.G();
                    if (!ep.c0) {
                        if (!Objects.equals(ep.X, audioAttributes)) {
                            ep.X = audioAttributes;
                            ep.y(1, 3, audioAttributes);
                            listeners.c(20, new a0.f_2(9, audioAttributes));
                        }
                        n.k0_2 internal = ep.m;
                        g.e_2 attributes = ep.X;
                        j.g0_2 internalHandler = internal.l;
                        j.f0_2 message = j.g0_2.b();
                        message.a = internalHandler.a.obtainMessage(31, 1, 0, attributes);
                        message.b();
                        listeners.b();
                    }
                    ep.G();
                    if (!ep.c0) {
                        ep.y.a(true);
                    }
                    SurfaceView view = surfaceView;
                    ep.G();
                    // Attaches the surfaceView holder. When its surface is already valid, the
                    // player gets that surface and its frame size; otherwise it gets null and 0x0
                    // until the holder reports a surface.
                    SurfaceHolder holder = view.getHolder();
                    ep.G();
                    if (holder == null) {
                        ep.G();
                        ep.x();
                        ep.B(null);
                        ep.v(0, 0);
                    } else {
                        ep.x();
                        ep.T = true;
                        ep.S = holder;
                        holder.addCallback(ep.w_2);
                        Surface surface = holder.getSurface();
                        if (surface != null && surface.isValid()) {
                            ep.B(surface);
                            Rect surfaceFrame = holder.getSurfaceFrame();
                            ep.v(surfaceFrame.width(), surfaceFrame.height());
                        } else {
                            ep.B(null);
                            ep.v(0, 0);
                        }
                    }
                    // A FrameTimestampListener bound to this class is handed to the player through
                    // a player message.
                    FrameTimestampListener frameTarget = new FrameTimestampListener(this);
                    ep.G();
                    n.i1_2 playerMessage = ep.c(ep.x_3);
                    h.j_2.s(!playerMessage.f);
                    playerMessage.c = 7;
                    h.j_2.s(!playerMessage.f);
                    playerMessage.d = frameTarget;
                    playerMessage.b();
                    PlayerEventBridge listener = playerListener;
                    ep.n_3.a(listener);
                    StateListener analytics = stateListener;
                    o.g_2 collector = ep.s;
                    collector.f.a(analytics);
                    // player and bufferProfile are assigned only after setup finishes, so a later
                    // call compares against the profile of a fully built player.
                    player = ep;
                    bufferProfile = buffer;
                }
                // Per-load reset, the same as in seekTo, plus firstFrameDone, hasVideo and the
                // frame-rate controller state.
                loadStartMs = SystemClock.elapsedRealtime();
                firstFrameDone = false;
                lastFrameIndex = -1;
                RequestState progress = progressWatch;
                progress.count = -1;
                progress.positionMs = 0L;
                progress.changedAtMs = 0L;
                progress.frames = 0;
                progress.reported = false;
                PlaybackSample frames = frameWatch;
                frames.count = -1;
                frames.changedAtMs = 0L;
                frames.frames = 0;
                frames.reported = false;
                Deadline stall = stallTimer;
                stall.lastMark = -1L;
                stall.expired = false;
                Checkpoint position = positionWatch;
                position.count = -1;
                position.timeMs = -1L;
                position.flagged = false;
                stallReported = false;
                hasVideo = false;
                SelfDefenceController afr = frameRate;
                // The timestamp window is emptied while holding its monitor.
                synchronized (afr.buffer) {
                    e1.FrameTimeWindow timestamps = afr.buffer;
                    timestamps.count = 0;
                    timestamps.oldest = 0;
                }
                afr.declaredFps = 0.0F;
                afr.firstFrameMs = -1L;
                afr.done = false;
                // The controller is active for this load only if it is enabled.
                afr.active = afr.enabled;
                afr.logger.log("afr play start enabled=" + afr.enabled);
                scheduleFrame();
                subtitleTracks = audioTracks = CollectionsKt.emptyList();
                audioApplied = false;
                subtitleApplied = false;
                // Start with the text tracks disabled.
                ep.G();
                a0.o_2 current = ((a0.w) ep.j_3).e();
                a0.n_2 parameters = new a0.n_2(current);
                parameters.a(1);
                parameters.c(3, true);
                ep.A(new a0.o_2(parameters));
                String userAgent = options.userAgent;
                String referer = options.referer;
                String defaultUserAgent = Decision.defaultUserAgent();
                Map<String, String> httpHeaders = new LinkedHashMap<>();
                if (userAgent == null) {
                    userAgent = defaultUserAgent;
                }
                boolean customSource;
                // Server headers override the options. User-Agent and Referer entries replace
                // those values, ignoring case. Names that ProxyHeaders.isSensitiveHeader flags are
                // left out of the map and switch to GroupSourceFactory. For repeated names, the
                // last value wins.
                if (serverHeaders != null) {
                    ArrayList entries = serverHeaders.entries;
                    int size = entries.size();
                    customSource = false;
                    for (int index = 0; index < size; index++) {
                        kotlin.Pair entry = (kotlin.Pair) entries.get(index);
                        String name = (String) entry.getFirst();
                        String value = (String) entry.getSecond();
                        if (ProxyHeaders.isSensitiveHeader(name)) {
                            customSource = true;
                            continue;
                        }
                        if (name.equalsIgnoreCase("User-Agent")) {
                            userAgent = value;
                            continue;
                        }
                        if (name.equalsIgnoreCase("Referer")) {
                            referer = value;
                            continue;
                        }
                        httpHeaders.put(name, value);
                    }
                } else {
                    customSource = false;
                }
                Map<String, String> requestHeaders = new LinkedHashMap<>(httpHeaders);
                l.g_2 dataSourceFactory;
                // GroupSourceFactory receives the whole server group together with userAgent,
                // referer and the other headers.
                if (customSource && serverHeaders != null) {
                    dataSourceFactory = new a0.GroupSourceFactory(serverHeaders, userAgent, referer, requestHeaders);
                } else {
                    a1.g_2 httpFactory = new a1.g_2(1);
                    dataSourceFactory = httpFactory;
                    httpFactory.i = userAgent;
                    httpFactory.g = true;
                    httpFactory.e = 8000;
                    httpFactory.f = 8000;
                    // On this path the Referer goes into the header map only when it is non-empty.
                    // The map then replaces any headers the factory held before, under that map's
                    // lock.
                    if (referer != null && referer.length() > 0) {
                        requestHeaders.put("Referer", referer);
                    }
                    if (!requestHeaders.isEmpty()) {
                        a1.k_2 properties = (a1.k_2) httpFactory.h_3;
                        synchronized (properties) {
                            properties.g_3 = null;
                            ((HashMap) properties.f_3).clear();
                            ((HashMap) properties.f_3).putAll(requestHeaders);
                        }
                    }
                }
                f0.m_2 extractorsFactory = new f0.m_2();
                x.a_2 mediaSource = new x.o_2(dataSourceFactory, extractorsFactory).d(mediaItem);
                long startMs;
                // A seekable load with a positive resumeMs starts at that position. Every other
                // load starts at the default position.
                if (seekable && (startMs = resumeMs) > 0L) {
                    ep.G();
                    List sources = Collections.singletonList(mediaSource);
                    ep.G();
                    ep.z(sources, 0, startMs, false);
                } else {
                    ep.G();
                    List sources = Collections.singletonList(mediaSource);
                    ep.G();
                    ep.G();
                    ep.z(sources, -1, -9223372036854775807L, true);
                }
                // Prepare when idle.
                ep.G();
                n.f1_2 info = ep.e0;
                if (info.e == 1) {
                    n.f1_2 cleared = info.f(null);
                    n.f1_2 preparing = n.e0_2.s(cleared, cleared.a.p() ? 4 : 2);
                    ep.H++;
                    j.g0_2 internalHandler = ep.m.l;
                    j.f0_2 message = j.g0_2.b();
                    message.a = internalHandler.a.obtainMessage(29);
                    message.b();
                    ep.E(preparing, 1, false, 5, -9223372036854775807L, -1);
                }
                // The reason is sent once and then cleared, together with the start position that
                // was used.
                String reason = resumeReason;
                if (reason != null) {
                    resumeReason = null;
                    JSONObject event = newEvent("resumed").put("reason", reason).put("positionMs", resumeMs);
                    eventSink.send(event);
                    Log.i("PTPlayer", "film resumed reason=".concat(reason));
                }
                // Playback starts only when the activity is in front and the page has not paused.
                boolean wantsPlay = !onHold && !paused;
                ep.G();
                ep.D(1, wantsPlay);
                UrlRedactor.hashUrlHost(urlStr);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * At most one frameTask is posted at a time, 40 ms ahead. The flag stays set until something
     * clears it, and release is one place that does.
     */
    public final void scheduleFrame() {
        if (frameScheduled) {
            return;
        }
        frameScheduled = true;
        handler.postDelayed(frameTask, 40L);
    }

    /**
     * Cancels seeks and reconnects, turns off the frame-rate controller, increments eventSeq and
     * removes every media item, while keeping the player. url is set to null, so a later play is
     * never a repeat and release does not save a position.
     */
    public final void stop() {
        cancelSeekTask();
        SelfDefenceController afr = frameRate;
        afr.firstFrameMs = -1L;
        afr.done = true;
        afr.active = false;
        cancelReconnect();
        reconnecting = false;
        gaveUp = false;
        eventSeq++;
        n.e0_2 p = player;
        if (p != null) {
            p.G();
            p.C(null);
            new i.c_2(t1.u0_2.i);
            // Remove every media item from the playlist.
            ArrayList holders = p.q;
            p.G();
            int size = holders.size();
            // count equals the number of items, so the loop below removes them all, starting from
            // the last.
            int count = Math.min(Integer.MAX_VALUE, size);
            if (size > 0 && count != 0) {
                n.f1_2 info = p.e0;
                int windowIndex = p.m(info);
                long contentPositionMs = p.e(info);
                g.t0_2 oldTimeline = info.a;
                p.H++;
                for (int index = count - 1; index >= 0; index--) {
                    holders.remove(index);
                }
                x.d1_2 shuffleOrder = p.M;
                int[] shuffled = shuffleOrder.b;
                int[] remaining = new int[shuffled.length - count];
                int removed = 0;
                // Shuffle entries below count are dropped, higher ones shift down by count, and
                // negative ones are kept. Example: [3,0,4,1] with count 2 becomes [1,2].
                for (int index = 0; index < shuffled.length; index++) {
                    int value = shuffled[index];
                    if (value >= 0 && value < count) {
                        removed++;
                    } else {
                        int target = index - removed;
                        if (value >= 0) {
                            value -= count;
                        }
                        remaining[target] = value;
                    }
                }
                // The new shuffle order gets a Random seeded from the old order's Random.
                long seed = shuffleOrder.a.nextLong();
                Random random = new Random(seed);
                p.M = new x.d1_2(remaining, random);
                ArrayList currentHolders = p.q;
                x.d1_2 currentOrder = p.M;
                n.k1_2 newTimeline = new n.k1_2(currentHolders, currentOrder);
                Pair pair;
                if (!oldTimeline.p() && !newTimeline.p()) {
                    pair = oldTimeline.i((g.s0_2) p.b, p.p, windowIndex, j.l0_2.I(contentPositionMs));
                    Object periodUid = pair.first;
                    if (newTimeline.b(periodUid) == -1) {
                        int newIndex = n.k0_2.T((g.s0_2) p.b, p.p, 0, false, periodUid, oldTimeline, newTimeline);
                        if (newIndex != -1) {
                            g.s0_2 window = (g.s0_2) p.b;
                            newTimeline.m(newIndex, window, 0L);
                            pair = p.u(newTimeline, newIndex, j.l0_2.T(window.l));
                        } else {
                            pair = p.u(newTimeline, -1, -9223372036854775807L);
                        }
                    }
                } else {
                    boolean becameEmpty = !oldTimeline.p() && newTimeline.p();
                    pair = p.u(newTimeline, becameEmpty ? -1 : windowIndex,
                            becameEmpty ? -9223372036854775807L : contentPositionMs);
                }
                n.f1_2 newInfo = p.t(info, newTimeline, pair);
                int playbackState = newInfo.e;
                if (playbackState != 1 && playbackState != 4 && windowIndex >= 0 && windowIndex < count) {
                    Object oldPeriodUid = info.b.a;
                    if (n.k0_2.T((g.s0_2) p.b, p.p, 0, false, oldPeriodUid, oldTimeline, newTimeline) == -1) {
                        newInfo = n.e0_2.s(newInfo, 4);
                    }
                }
                n.k0_2 internal = p.m;
                x.d1_2 newOrder = p.M;
                j.g0_2 internalHandler = internal.l;
                j.f0_2 message = j.g0_2.b();
                message.a = internalHandler.a.obtainMessage(20, 0, count, newOrder);
                message.b();
                p.E(newInfo, 0, !newInfo.b.a.equals(p.e0.b.a), 4, p.k(newInfo), -1);
            }
        }
        url = null;
        // With lastPlayMs 0, the 300 ms repeat check in play cannot match the next call.
        lastPlayMs = 0L;
        savedPositionMs = -1L;
        ready = false;
        eventSink.send(newEvent("stopped"));
    }

    // Rethrows checked JSON exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so the original throwable is rethrown unchanged. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)", which never
        // returns normally.
        throw (T) thrown;
    }
}
