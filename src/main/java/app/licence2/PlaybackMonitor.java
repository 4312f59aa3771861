package app.licence2;

import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.SystemClock;

import app.logging.Logger;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable with two modes chosen by kind. Kind 0 is a frame-watch tick that reposts itself every
 * 40 ms; any other kind reposts a position report every 1000 ms. Both stop, without reposting,
 * once the player or url is gone.
 */
public final class PlaybackMonitor implements Runnable {
    public final int kind;
    public final StreamPlayer host;

    public PlaybackMonitor(StreamPlayer host, int kind) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void run() {
        try {
            switch (this.kind) {
                case 0:
                    StreamPlayer streamPlayer = this.host;
                    n.e0_2 player = streamPlayer.player;
                    // Clearing frameScheduled and returning without reposting ends the tick loop.
                    if (player == null || streamPlayer.url == null || streamPlayer.onHold) {
                        streamPlayer.frameScheduled = false;
                        return;
                    }
                    boolean frameActive = streamPlayer.videoWidth > 0 && player.p() == 3 && player.o();
                    player.G();
                    n.c_2 latestTimeline = player.W;
                    int frameCount;
                    if (latestTimeline == null) {
                        frameCount = 0;
                    } else {
                        // take the lock so the latest counter values are visible
                        synchronized (latestTimeline) {
                        }
                        frameCount = latestTimeline.e;
                    }
                    long nowMs = SystemClock.elapsedRealtime();
                    StreamPlayer streamPlayer2 = this.host;
                    int lastFrame = streamPlayer2.lastFrameIndex;
                    // A change of the frame counter marks progress. pendingSeekMs holds the time
                    // of the last change, and a gap over 250 while frameActive is sent as a freeze
                    // event. lastFrame < 0 means there is no earlier change to measure from.
                    if (frameCount != lastFrame) {
                        if (streamPlayer2.firstFrameDone) {
                            if (lastFrame >= 0) {
                                SelfDefenceController selfDefence = streamPlayer2.frameRate;
                                long timestampMs = nowMs - streamPlayer2.lastFrameChangeMs;
                                // While a switch is pending (deadline >= 0), baseline keeps the
                                // longest gap between frame changes seen so far. It is reset to 0
                                // when a new switch starts.
                                if (selfDefence.deadline >= 0) {
                                    long longestGapMs = selfDefence.baseline;
                                    if (timestampMs > longestGapMs) {
                                        selfDefence.baseline = timestampMs;
                                    }
                                }
                            }
                            if (frameActive && lastFrame >= 0) {
                                long gapMs = nowMs - streamPlayer2.lastFrameChangeMs;
                                if (gapMs > 250) {
                                    ActivityBridge activityBridge = streamPlayer2.eventSink;
                                    JSONObject freezeEvent = streamPlayer2.newEvent("freeze").put("ms", gapMs);
                                    activityBridge.send(freezeEvent);
                                }
                            }
                        }
                        this.host.lastFrameIndex = frameCount;
                        this.host.lastFrameChangeMs = nowMs;
                    }
                    StreamPlayer streamPlayer3 = this.host;
                    if (streamPlayer3.firstFrameDone) {
                        SelfDefenceController selfDefence2 = streamPlayer3.frameRate;
                        long currentTimestampNanos = ((Number) selfDefence2.timer.a()).longValue();
                        long switchedAt = selfDefence2.deadline;
                        // A pending switch counts as black when more than 6000 passes since the
                        // later of the switch start and timestampNanos. Only otherwise is the
                        // switch result checked and reported.
                        if (switchedAt >= 0 && currentTimestampNanos - Math.max(switchedAt, selfDefence2.timestampNanos) > 6000) {
                            selfDefence2.enterSelfDefence("black");
                        } else {
                            long switchedAt2 = selfDefence2.deadline;
                            if (switchedAt2 >= 0 && currentTimestampNanos - switchedAt2 >= 8000) {
                                DisplayMode activeMode = selfDefence2.target.currentMode();
                                // count holds the mode id requested at the switch, so reached
                                // means the display now runs that exact mode.
                                boolean reached = activeMode != null && activeMode.modeId == selfDefence2.count;
                                selfDefence2.logger.log("afr result reached=" + reached + " changedMs=" + selfDefence2.pending + " blackMs=" + selfDefence2.baseline + " from=" + SelfDefenceController.formatFloat(selfDefence2.scale) + "Hz to=" + SelfDefenceController.formatFloat(selfDefence2.minimum) + "Hz stream=" + SelfDefenceController.formatFloat(selfDefence2.maximum) + "fps");
                                ActivityBridge activityBridge2 = selfDefence2.notifier;
                                JSONObject afrEvent = new JSONObject().put("t", "afr").put("fromHz", selfDefence2.scale).put("toHz", selfDefence2.minimum).put("streamFps", selfDefence2.maximum).put("reached", reached).put("changedMs", selfDefence2.pending).put("blackMs", selfDefence2.baseline);
                                activityBridge2.send(afrEvent);
                                // Clearing deadline makes the result report fire once per switch
                                // and stops the gap tracking in the frame-change branch above.
                                selfDefence2.deadline = -1;
                                if (!reached) {
                                    selfDefence2.enterSelfDefence("not-reached");
                                } else if (selfDefence2.baseline > 6000) {
                                    selfDefence2.enterSelfDefence("black");
                                }
                            }
                            SelfDefenceController selfDefence3 = selfDefence2;
                            // Rate evaluation runs at most once per 200 of the timer, and only
                            // until restored is set. Every branch that sets restored ends the
                            // evaluation for the current event.
                            if (selfDefence3.enabled && !selfDefence3.restored && selfDefence3.lastEventTime >= 0 && currentTimestampNanos - selfDefence3.lastTimeNanos >= 200) {
                                selfDefence3.lastTimeNanos = currentTimestampNanos;
                                long sinceEventMs = currentTimestampNanos - selfDefence3.lastEventTime;
                                // The rate estimate is not read until 1500 after the event. An
                                // unstable rate is tolerated until 6000, then given up.
                                if (sinceEventMs >= 1500) {
                                    NetworkUtils measuredRate;
                                    synchronized (selfDefence3.buffer) {
                                        measuredRate = selfDefence3.buffer.estimate();
                                    }
                                    final float frameDurationMs = selfDefence3.threshold;
                                    RateKind wrap = RateKind.UNSTABLE;
                                    RateKind opaque = RateKind.UNKNOWN;
                                    NetworkUtils streamRate;
                                    // Maps the estimate to RateValue, UNSTABLE or UNKNOWN.
                                    // FixedRate snaps to the nearest refresh rate. PENDING is
                                    // unstable. FALLBACK uses threshold when positive and is
                                    // unstable otherwise. Any other estimate throws.
                                    if (measuredRate instanceof FixedRate) {
                                        Number nearest = NetworkUtils.nearestRefreshRate(((FixedRate) measuredRate).rate);
                                        streamRate = nearest != null ? new RateValue(nearest.floatValue()) : opaque;
                                    } else {
                                        if (measuredRate.equals(ProgressMarker.start)) {
                                            streamRate = wrap;
                                        } else if (measuredRate.equals(ProgressMarker.end)) {
                                            if (frameDurationMs > 0.0f) {
                                                Number nearestFallback = NetworkUtils.nearestRefreshRate(frameDurationMs);
                                                streamRate = nearestFallback != null ? new RateValue(nearestFallback.floatValue()) : opaque;
                                            } else {
                                                streamRate = wrap;
                                            }
                                        } else {
                                            throw new n.l0_2(0);
                                        }
                                    }
                                    if (streamRate.equals(opaque)) {
                                        selfDefence3.restored = true;
                                        selfDefence3.logger.log("afr leave: rate unknown");
                                    } else if (streamRate.equals(wrap)) {
                                        if (sinceEventMs >= 6000) {
                                            selfDefence3.restored = true;
                                            selfDefence3.logger.log("afr leave: rate not stable after " + sinceEventMs + "ms");
                                        }
                                    } else if (streamRate instanceof RateValue) {
                                        float streamFps = ((RateValue) streamRate).rate;
                                        DisplayModeSwitcher display = selfDefence3.target;
                                        float hz2 = 0.0f;
                                        DisplayMode current = display.currentMode();
                                        if (current == null) {
                                            selfDefence3.restored = true;
                                        } else {
                                            float hz3 = current.refreshRate;
                                            Logger logger = selfDefence3.logger;
                                            boolean systemSaysNever = false;
                                            // getMatchContentFrameRateUserPreference exists only
                                            // from API 31. On older versions the user setting is
                                            // not consulted.
                                            if (Build.VERSION.SDK_INT >= 31) {
                                                try {
                                                    DisplayManager systemService = display.context.getSystemService(DisplayManager.class);
                                                    // 0 is the "never match the content frame rate" user setting
                                                    if (systemService != null && systemService.getMatchContentFrameRateUserPreference() == 0) {
                                                        systemSaysNever = true;
                                                    }
                                                } catch (Exception ignored) {
                                                    // an unreadable setting does not stop the switch
                                                }
                                            }
                                            if (systemSaysNever) {
                                                selfDefence3.restored = true;
                                                logger.log("afr leave: the system says never");
                                            } else {
                                                Iterable<DisplayMode> supported = display.supportedModes();
                                                Integer multiple = null;
                                                // hz2 stays 0, so both rates must be positive, which
                                                // keeps the ratio finite. A multiple is accepted for
                                                // factors 1 to 5 within 0.3 %. With a 59.94 Hz
                                                // display and a 60 fps stream, the ratio rounds to 1
                                                // and |59.94 - 60| / 60 = 0.001, so it matches. With
                                                // a 60 Hz display and a 23.976 fps stream, the ratio
                                                // rounds to 3, and 71.93 Hz is about 17 % away, so
                                                // it does not match.
                                                if (streamFps > hz2 && hz3 > hz2) {
                                                    float ratio = hz3 / streamFps;
                                                    if (Float.isNaN(ratio)) {
                                                        throw new IllegalArgumentException("Cannot round NaN value.");
                                                    }
                                                    int round = Math.round(ratio);
                                                    if (round >= 1 && round <= 5) {
                                                        float multipleHz = ((float) round) * streamFps;
                                                        if (Math.abs(hz3 - multipleHz) / multipleHz <= 0.003f) {
                                                            multiple = Integer.valueOf(round);
                                                        }
                                                    }
                                                }
                                                DisplayMode chosen = null;
                                                // the current rate is no whole multiple of the stream: look for a mode of the same size that is
                                                if (multiple == null) {
                                                    ArrayList<DisplayMode> sameSizeModes = new ArrayList<>();
                                                    for (DisplayMode candidate : supported) {
                                                        int currentWidth = current.width;
                                                        if (candidate.width == currentWidth && candidate.height == current.height && candidate.modeId != current.modeId) {
                                                            sameSizeModes.add(candidate);
                                                        }
                                                    }
                                                    // Factor order is the preference order, and the
                                                    // first factor with any matching mode wins. For a 30
                                                    // fps stream with 60 and 90 Hz modes, factor 2 is
                                                    // tried first, so 60 Hz is chosen. Factor 4 is only
                                                    // tried for streams from 24.5 up to 45 fps, and
                                                    // factor 5 only below 24.5 fps.
                                                    int[] preferredFactors = streamFps >= 45.0f ? new int[]{1, 2, 3} : streamFps >= 24.5f ? new int[]{2, 1, 3, 4} : new int[]{1, 2, 3, 5};
                                                    int length = preferredFactors.length;
                                                    for (int factorIndex = 0; factorIndex < length; factorIndex++) {
                                                        int factor = preferredFactors[factorIndex];
                                                        ArrayList<DisplayMode> matchingModes = new ArrayList<>();
                                                        for (DisplayMode displayMode : sameSizeModes) {
                                                            float modeHz = displayMode.refreshRate;
                                                            Integer modeMultiple = null;
                                                            if (streamFps > 0.0f && modeHz > 0.0f) {
                                                                float modeRatio = modeHz / streamFps;
                                                                if (Float.isNaN(modeRatio)) {
                                                                    throw new IllegalArgumentException("Cannot round NaN value.");
                                                                }
                                                                int modeRound = Math.round(modeRatio);
                                                                if (modeRound >= 1 && modeRound <= 5) {
                                                                    float multipleHz2 = ((float) modeRound) * streamFps;
                                                                    if (Math.abs(modeHz - multipleHz2) / multipleHz2 <= 0.003f) {
                                                                        modeMultiple = Integer.valueOf(modeRound);
                                                                    }
                                                                }
                                                            }
                                                            // A mode is kept only when its own rounded multiple
                                                            // equals the factor being tried, using the same 0.3
                                                            // % tolerance as the current-mode check.
                                                            if (modeMultiple != null && modeMultiple.intValue() == factor) {
                                                                matchingModes.add(displayMode);
                                                            }
                                                        }
                                                        Iterator<DisplayMode> iterator = matchingModes.iterator();
                                                        if (!iterator.hasNext()) {
                                                            continue;
                                                        }
                                                        DisplayMode closest = iterator.next();
                                                        if (iterator.hasNext()) {
                                                            float targetHz = ((float) factor) * streamFps;
                                                            float abs = Math.abs(closest.refreshRate - targetHz);
                                                            do {
                                                                DisplayMode next = iterator.next();
                                                                float abs2 = Math.abs(next.refreshRate - targetHz);
                                                                // The strict comparison keeps the earlier mode when
                                                                // two are equally close to factor times streamFps.
                                                                if (Float.compare(abs, abs2) > 0) {
                                                                    abs = abs2;
                                                                    closest = next;
                                                                }
                                                            } while (iterator.hasNext());
                                                        }
                                                        chosen = closest;
                                                        break;
                                                    }
                                                }
                                                if (chosen == null) {
                                                    selfDefence3.restored = true;
                                                    logger.log("afr keep: " + SelfDefenceController.formatFloat(hz3) + "Hz for stream=" + SelfDefenceController.formatFloat(streamFps) + "fps");
                                                } else {
                                                    float hz4 = chosen.refreshRate;
                                                    // Switches are at least 5000 apart. When too soon,
                                                    // restored stays false, so the choice is evaluated
                                                    // again on a later throttled tick.
                                                    if (selfDefence3.startTime < 0 || currentTimestampNanos - selfDefence3.startTime >= 5000) {
                                                        selfDefence3.restored = true;
                                                        selfDefence3.scale = hz3;
                                                        selfDefence3.minimum = hz4;
                                                        selfDefence3.maximum = streamFps;
                                                        selfDefence3.count = chosen.modeId;
                                                        selfDefence3.deadline = currentTimestampNanos;
                                                        selfDefence3.pending = -1;
                                                        selfDefence3.baseline = 0;
                                                        selfDefence3.startTime = currentTimestampNanos;
                                                        // While the timer is below offset, 9000 after this
                                                        // switch, switchingRate is true and rateSettled is
                                                        // false, so the stall checks below stay quiet during
                                                        // the mode change.
                                                        selfDefence3.offset = currentTimestampNanos + 9000;
                                                        int chosenModeId = chosen.modeId;
                                                        selfDefence3.level = chosenModeId;
                                                        display.requestMode(chosenModeId);
                                                        logger.log("afr switch " + SelfDefenceController.formatFloat(hz3) + "->" + SelfDefenceController.formatFloat(hz4) + "Hz stream=" + SelfDefenceController.formatFloat(streamFps) + "fps");
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        throw new n.l0_2(0);
                                    }
                                }
                            }
                        }
                    }
                    StreamPlayer streamPlayer4 = this.host;
                    if (streamPlayer4.firstFrameDone) {
                        RequestState progressState = streamPlayer4.progressWatch;
                        long positionMs = player.j();
                        boolean rateSettled = frameActive && ((Number) streamPlayer4.frameRate.timer.a()).longValue() >= streamPlayer4.frameRate.offset;
                        float playbackSpeed = streamPlayer4.videoFps;
                        int lastCount = progressState.count;
                        // The progress stall needs a settled rate and a counter that has not gone
                        // back. It fires when the counter has not moved for 2500 while the
                        // position advanced at least (2500 * 6) / 10 = 1500, after 25 or more
                        // frames, and only when the speed is not within 0 to 5 exclusive.
                        if (rateSettled && lastCount >= 0 && frameCount >= lastCount) {
                            if (frameCount != lastCount) {
                                progressState.frames = (frameCount - lastCount) + progressState.frames;
                                progressState.count = frameCount;
                                progressState.changedAtMs = nowMs;
                                progressState.positionMs = positionMs;
                                progressState.reported = false;
                            } else if (!progressState.reported && progressState.frames >= 25 && (!(playbackSpeed > 0.0f) || !(playbackSpeed < 5.0f))) {
                                if (nowMs - progressState.changedAtMs >= 2500) {
                                    if (positionMs - progressState.positionMs >= (2500 * 6) / 10) {
                                        // reported makes the report fire once. It is cleared when
                                        // frames move again or the rate is not settled.
                                        progressState.reported = true;
                                        StreamPlayer.onStall(streamPlayer4, 2500L, null, "frozen", player.j());
                                    }
                                }
                            }
                        } else {
                            // A counter that went backwards restarts the frame tally, so 25 new
                            // frames are needed before the next report.
                            if (frameCount < progressState.count) {
                                progressState.frames = 0;
                            }
                            progressState.count = frameCount;
                            progressState.changedAtMs = nowMs;
                            progressState.positionMs = positionMs;
                            if (!rateSettled) {
                                progressState.reported = false;
                            }
                        }
                    }
                    boolean isPlaying = player.o();
                    StreamPlayer streamPlayer5 = this.host;
                    boolean onHold = streamPlayer5.onHold;
                    boolean detectionEnabled = streamPlayer5.hasVideo;
                    SelfDefenceController selfDefence4 = streamPlayer5.frameRate;
                    // switchingRate stays true for 9000 after a mode switch, which disables every
                    // check that needs expectFrames.
                    boolean switchingRate = ((Number) selfDefence4.timer.a()).longValue() < selfDefence4.offset;
                    boolean ended = player.p() == 4;
                    boolean expectFrames = isPlaying && !onHold && detectionEnabled && !switchingRate && !ended;
                    StreamPlayer streamPlayer6 = this.host;
                    // a reported stall skips the remaining checks of this tick
                    stallChecks:
                    {
                        if (streamPlayer6.firstFrameDone) {
                            PlaybackSample renderState = streamPlayer6.frameWatch;
                            float renderSpeed = streamPlayer6.videoFps;
                            int renderedCount = renderState.count;
                            if (expectFrames && renderedCount >= 0 && frameCount >= renderedCount) {
                                if (frameCount != renderedCount) {
                                    renderState.frames = (frameCount - renderedCount) + renderState.frames;
                                    renderState.count = frameCount;
                                    renderState.changedAtMs = nowMs;
                                    renderState.reported = false;
                                } else if (!renderState.reported) {
                                    boolean enoughFrames = renderState.frames >= 25;
                                    boolean slowMotion = (renderSpeed > 0.0f) && renderSpeed < 5.0f;
                                    if (enoughFrames && !slowMotion && nowMs - renderState.changedAtMs >= 4000) {
                                        renderState.reported = true;
                                        StreamPlayer.onStall(streamPlayer6, 4000L, "frozen", "frozen", player.j());
                                        break stallChecks;
                                    }
                                }
                            } else {
                                if (frameCount < renderState.count) {
                                    renderState.frames = 0;
                                }
                                renderState.count = frameCount;
                                renderState.changedAtMs = nowMs;
                                if (!expectFrames) {
                                    renderState.reported = false;
                                }
                            }
                        }
                        Deadline stallTimer = streamPlayer6.stallTimer;
                        boolean buffering = player.p() == 2;
                        // The buffering timer starts on the first tick in state 2 with frames
                        // expected. It reports once after durationMs and is reset on any tick that
                        // leaves that condition.
                        if (!buffering || !expectFrames) {
                            stallTimer.lastMark = -1;
                            stallTimer.expired = false;
                        } else {
                            if (stallTimer.lastMark < 0) {
                                stallTimer.lastMark = nowMs;
                            }
                            if (!stallTimer.expired && nowMs - stallTimer.lastMark >= stallTimer.durationMs) {
                                stallTimer.expired = true;
                                StreamPlayer.onStall(streamPlayer6, 9000L, "buffering", "buffering", player.j());
                                break stallChecks;
                            }
                        }
                        Checkpoint bufferTimer = streamPlayer6.positionWatch;
                        boolean ready = player.p() == 3;
                        // The no-picture timer restarts whenever the frame counter changes. It
                        // reports once when the counter stays unchanged for 10000 in state 3.
                        if (frameCount != bufferTimer.count) {
                            bufferTimer.count = frameCount;
                            bufferTimer.timeMs = -1;
                            bufferTimer.flagged = false;
                        }
                        if (!ready || !expectFrames) {
                            bufferTimer.timeMs = -1;
                        } else if (bufferTimer.timeMs < 0) {
                            bufferTimer.timeMs = nowMs;
                        } else if (!bufferTimer.flagged && nowMs - bufferTimer.timeMs >= 10000) {
                            bufferTimer.flagged = true;
                            StreamPlayer.onStall(streamPlayer6, 10000L, "noPicture", "no picture", player.j());
                        }
                    }
                    long positionMs2 = player.j();
                    if (this.host.lastTickMs > 0 && player.p() == 3 && player.o()) {
                        StreamPlayer streamPlayer7 = this.host;
                        long driftMs = positionMs2 - streamPlayer7.lastTickPositionMs - (nowMs - streamPlayer7.lastTickMs);
                        if (driftMs <= 1000) {
                            int driftSign = Long.compare(driftMs, -1000);
                        }
                    }
                    StreamPlayer streamPlayer8 = this.host;
                    // Position and time are kept for the next tick's drift comparison.
                    streamPlayer8.lastTickPositionMs = positionMs2;
                    streamPlayer8.lastTickMs = nowMs;
                    // Posting the same instance keeps kind 0, so ticks repeat every 40 ms until
                    // the early return above.
                    streamPlayer8.handler.postDelayed(this, 40L);
                    return;
                default:
                    StreamPlayer streamPlayer9 = this.host;
                    n.e0_2 player2 = streamPlayer9.player;
                    // Position reports stop for live streams as well as when the player or url is
                    // gone.
                    if (player2 == null || streamPlayer9.url == null || streamPlayer9.live) {
                        streamPlayer9.statsScheduled = false;
                        return;
                    }
                    Long seekPositionMs = (Long) streamPlayer9.seekState.f;
                    // A stored seek position is reported in place of the player's position while
                    // one is set.
                    streamPlayer9.reportPosition(player2, seekPositionMs != null ? seekPositionMs.longValue() : player2.j());
                    streamPlayer9.handler.postDelayed(this, 1000L);
                    return;
            }
        } catch (JSONException e) {
            // run() cannot declare JSONException, so it is rethrown unchanged and unwrapped.
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so thrown propagates as its own type. The
        // RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
