/*
 * Runs one of two repeating loops on the host player's handler, chosen by kind, and reposts itself
 * after each tick until its stop condition holds. The kind 0 loop ticks every 40 ms: it tracks the
 * frame counter, sends freeze events, drives automatic frame-rate switching through the host's
 * frameRate controller (reporting a switch result, then choosing and requesting a display mode)
 * and runs several stall checks that call StreamPlayer.onStall. Every other kind reports a
 * position once per 1000 ms. Each loop keeps its state in fields of the host and its watch
 * objects, so ticks depend on values left by the previous tick. A JSONException from building
 * events is rethrown unchecked.
 */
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
 * One instance pairs a host with a loop kind, and run reposts the same instance, so the kind stays
 * fixed for the life of that loop.
 */
public final class PlaybackMonitor implements Runnable {
    /**
     * 0 selects the frame tick; any other value selects the position tick in the default branch.
     */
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
                    n.e0_2 player = host.player;
                    // With no player, no url or onHold set, the loop stops: frameScheduled is
                    // cleared and the method returns without posting again.
                    if (player == null || host.url == null || host.onHold) {
                        host.frameScheduled = false;
                        return;
                    }
                    // frameActive is computed before player.G() runs and is reused by the freeze
                    // check and by rateSettled further down.
                    boolean frameActive = host.videoWidth > 0 && player.p() == 3 && player.o();
                    player.G();
                    n.c_2 counters = player.W;
                    int frameCount;
                    // With no counter object, frameCount is 0 on every tick, so the counter never
                    // changes and the counter-based checks see no progress.
                    if (counters == null) {
                        frameCount = 0;
                    } else {
                        // take the lock so the latest counter values are visible
                        synchronized (counters) {
                        }
                        frameCount = counters.e;
                    }
                    // elapsedRealtime is a monotonic clock that keeps counting in deep sleep.
                    // Freeze and stall gaps in this tick are measured on it, while the rate-switch
                    // logic uses the value read from frameRate.timer instead.
                    long nowMs = SystemClock.elapsedRealtime();
                    // lastFrameIndex is the counter value from the previous change, so the freeze
                    // gap is measured between two changes and not between two ticks.
                    int lastFrame = host.lastFrameIndex;
                    // A change of the frame counter marks progress. lastFrameChangeMs holds the
                    // time of the last change, and a gap over 250 while frameActive is sent as a
                    // freeze event. lastFrame < 0 means there is no earlier change to measure from.
                    if (frameCount != lastFrame) {
                        // Until firstFrameDone is set, a counter change only updates the stored
                        // index and time, so no gap is measured from before the first frame.
                        if (host.firstFrameDone) {
                            if (lastFrame >= 0) {
                                SelfDefenceController afr = host.frameRate;
                                // For example, a change stored at 1000 and the next change seen at
                                // 1400 gives gapMs 400.
                                long gapMs = nowMs - host.lastFrameChangeMs;
                                // While a switch is pending (switchedAtMs >= 0), blackMs keeps the
                                // longest gap between frame changes seen so far. It is reset to 0
                                // when a new switch starts.
                                if (afr.switchedAtMs >= 0) {
                                    long longestGapMs = afr.blackMs;
                                    if (gapMs > longestGapMs) {
                                        afr.blackMs = gapMs;
                                    }
                                }
                            }
                            // The freeze is only sent once the counter moves again, so it carries
                            // the full length of the gap: a change at 10000 followed by the next
                            // at 10320 sends ms 320. A gap of 250 or less sends nothing.
                            if (frameActive && lastFrame >= 0) {
                                long gapMs = nowMs - host.lastFrameChangeMs;
                                if (gapMs > 250) {
                                    ActivityBridge sink = host.eventSink;
                                    JSONObject freezeEvent = host.newEvent("freeze").put("ms", gapMs);
                                    sink.send(freezeEvent);
                                }
                            }
                        }
                        // These two fields are written after the checks above, so those checks
                        // still see the previous change.
                        this.host.lastFrameIndex = frameCount;
                        this.host.lastFrameChangeMs = nowMs;
                    }
                    if (host.firstFrameDone) {
                        SelfDefenceController afr = host.frameRate;
                        // timerMs is read once here and used for every frame-rate comparison in
                        // this block.
                        long timerMs = ((Number) afr.timer.a()).longValue();
                        long switchedAt = afr.switchedAtMs;
                        // A pending switch counts as black when more than 6000 passes since the
                        // later of the switch start and lastFrameMs. Only otherwise is the
                        // switch result checked and reported.
                        if (switchedAt >= 0 && timerMs - Math.max(switchedAt, afr.lastFrameMs) > 6000) {
                            afr.enterSelfDefence("black");
                        } else {
                            // The result is checked once 8000 has passed since the switch start: a
                            // switch at 20000 is checked from timer 28000 on, provided the black
                            // test above did not fire first.
                            if (switchedAt >= 0 && timerMs - switchedAt >= 8000) {
                                DisplayMode activeMode = afr.target.currentMode();
                                // switchModeId holds the mode id requested at the switch, so reached
                                // means the display now runs that exact mode.
                                boolean reached = activeMode != null && activeMode.modeId == afr.switchModeId;
                                afr.logger.log("afr result reached=" + reached + " changedMs=" + afr.changedMs + " blackMs=" + afr.blackMs + " from=" + SelfDefenceController.formatFloat(afr.fromHz) + "Hz to=" + SelfDefenceController.formatFloat(afr.toHz) + "Hz stream=" + SelfDefenceController.formatFloat(afr.streamFps) + "fps");
                                ActivityBridge notifier = afr.notifier;
                                // The event carries the same values as the log line, with reached
                                // as a boolean.
                                JSONObject afrEvent = new JSONObject().put("t", "afr").put("fromHz", afr.fromHz).put("toHz", afr.toHz).put("streamFps", afr.streamFps).put("reached", reached).put("changedMs", afr.changedMs).put("blackMs", afr.blackMs);
                                notifier.send(afrEvent);
                                // Clearing switchedAtMs makes the result report fire once per switch
                                // and stops the gap tracking in the frame-change branch above.
                                afr.switchedAtMs = -1;
                                // A mode that was not reached ends in self defence; a mode that
                                // was reached still does when the longest gap between frame
                                // changes during the switch went over 6000.
                                if (!reached) {
                                    afr.enterSelfDefence("not-reached");
                                } else if (afr.blackMs > 6000) {
                                    afr.enterSelfDefence("black");
                                }
                            }
                            // Rate evaluation runs at most once per 200 of the timer, and only
                            // until done is set. Every branch that sets done ends the
                            // evaluation for the current event.
                            if (afr.enabled && !afr.done && afr.firstFrameMs >= 0 && timerMs - afr.lastCheckMs >= 200) {
                                // lastCheckMs is updated before the evaluation, so the 200
                                // throttle holds even when the evaluation leaves done false or
                                // throws.
                                afr.lastCheckMs = timerMs;
                                long sinceEventMs = timerMs - afr.firstFrameMs;
                                // During the first 1500 after firstFrameMs, the tick does nothing
                                // here beyond updating lastCheckMs.
                                if (sinceEventMs >= 1500) {
                                    NetworkUtils measuredRate;
                                    // The lock on buffer is held only for the estimate call, not
                                    // during the mode choice below.
                                    synchronized (afr.buffer) {
                                        measuredRate = afr.buffer.estimate();
                                    }
                                    final float declaredFps = afr.declaredFps;
                                    NetworkUtils streamRate;
                                    // Maps the estimate to RateValue, UNSTABLE or UNKNOWN.
                                    // FixedRate snaps to the nearest refresh rate.
                                    // ProgressMarker.start is unstable. ProgressMarker.end uses
                                    // the declared rate when positive and is unstable otherwise.
                                    // Any other estimate throws.
                                    if (measuredRate instanceof FixedRate) {
                                        // nearestRefreshRate can return null, which turns into
                                        // UNKNOWN and ends the evaluation at once.
                                        Number nearest = NetworkUtils.nearestRefreshRate(((FixedRate) measuredRate).rate);
                                        streamRate = nearest != null ? new RateValue(nearest.floatValue()) : RateKind.UNKNOWN;
                                    } else {
                                        if (measuredRate.equals(ProgressMarker.start)) {
                                            streamRate = RateKind.UNSTABLE;
                                        } else if (measuredRate.equals(ProgressMarker.end)) {
                                            if (declaredFps > 0.0f) {
                                                Number nearestFallback = NetworkUtils.nearestRefreshRate(declaredFps);
                                                streamRate = nearestFallback != null ? new RateValue(nearestFallback.floatValue()) : RateKind.UNKNOWN;
                                            } else {
                                                streamRate = RateKind.UNSTABLE;
                                            }
                                        } else {
                                            throw new n.l0_2(0);
                                        }
                                    }
                                    // UNKNOWN ends evaluation at once. UNSTABLE keeps it open
                                    // until 6000 after firstFrameMs, rechecked every 200: still
                                    // unstable at 6100 sets done, at 5900 it waits.
                                    if (streamRate.equals(RateKind.UNKNOWN)) {
                                        afr.done = true;
                                        afr.logger.log("afr leave: rate unknown");
                                    } else if (streamRate.equals(RateKind.UNSTABLE)) {
                                        if (sinceEventMs >= 6000) {
                                            afr.done = true;
                                            afr.logger.log("afr leave: rate not stable after " + sinceEventMs + "ms");
                                        }
                                    } else if (streamRate instanceof RateValue) {
                                        float streamFps = ((RateValue) streamRate).rate;
                                        DisplayModeSwitcher display = afr.target;
                                        DisplayMode current = display.currentMode();
                                        // Without a current mode, evaluation ends silently, with
                                        // no log line.
                                        if (current == null) {
                                            afr.done = true;
                                        } else {
                                            float currentHz = current.refreshRate;
                                            Logger logger = afr.logger;
                                            boolean systemSaysNever = false;
                                            // getMatchContentFrameRateUserPreference exists only
                                            // from API 31, so older devices skip the setting and
                                            // go on to the mode choice.
                                            if (Build.VERSION.SDK_INT >= 31) {
                                                try {
                                                    DisplayManager displayManager = display.context.getSystemService(DisplayManager.class);
                                                    // 0 is the "never match the content frame rate" user setting
                                                    if (displayManager != null && displayManager.getMatchContentFrameRateUserPreference() == 0) {
                                                        systemSaysNever = true;
                                                    }
                                                } catch (Exception ignored) {
                                                    // an unreadable setting does not stop the switch
                                                }
                                            }
                                            if (systemSaysNever) {
                                                afr.done = true;
                                                logger.log("afr leave: the system says never");
                                            } else {
                                                Iterable<DisplayMode> supported = display.supportedModes();
                                                Integer multiple = null;
                                                // Both rates must be positive, which
                                                // keeps the ratio finite. A multiple is accepted for
                                                // factors 1 to 5 within 0.3 %. With a 59.94 Hz
                                                // display and a 60 fps stream, the ratio rounds to 1
                                                // and |59.94 - 60| / 60 = 0.001, so it matches. With
                                                // a 60 Hz display and a 23.976 fps stream, the ratio
                                                // rounds to 3, and 71.93 Hz is about 17 % away, so
                                                // it does not match.
                                                if (streamFps > 0.0f && currentHz > 0.0f) {
                                                    // Both values are positive here, so the ratio is
                                                    // finite and the NaN test below does not trigger for
                                                    // these inputs.
                                                    float ratio = currentHz / streamFps;
                                                    if (Float.isNaN(ratio)) {
                                                        throw new IllegalArgumentException("Cannot round NaN value.");
                                                    }
                                                    // Math.round on a float rounds half up to an int, so
                                                    // a ratio of 2.5 becomes 3.
                                                    int round = Math.round(ratio);
                                                    if (round >= 1 && round <= 5) {
                                                        float multipleHz = ((float) round) * streamFps;
                                                        if (Math.abs(currentHz - multipleHz) / multipleHz <= 0.003f) {
                                                            multiple = Integer.valueOf(round);
                                                        }
                                                    }
                                                }
                                                // chosen stays null when the current rate already is
                                                // a whole multiple of the stream, so the current
                                                // mode is kept.
                                                DisplayMode chosen = null;
                                                // the current rate is no whole multiple of the stream: look for a mode of the same size that is
                                                if (multiple == null) {
                                                    // Candidates share the current width and height and
                                                    // exclude the current mode, so a switch only changes
                                                    // the refresh rate.
                                                    ArrayList<DisplayMode> sameSizeModes = new ArrayList<>();
                                                    for (DisplayMode candidate : supported) {
                                                        int currentWidth = current.width;
                                                        if (candidate.width == currentWidth && candidate.height == current.height && candidate.modeId != current.modeId) {
                                                            sameSizeModes.add(candidate);
                                                        }
                                                    }
                                                    // The factor order decides which multiple is tried
                                                    // first. A 30 fps stream falls in the middle band,
                                                    // so a 60 Hz mode (factor 2) is preferred over 30 Hz
                                                    // (factor 1). A 23.976 fps stream tries 23.976,
                                                    // 47.95, 71.93 and 119.88 Hz in that order, and
                                                    // factor 4 is never tried below 24.5.
                                                    int[] preferredFactors = streamFps >= 45.0f ? new int[]{1, 2, 3} : streamFps >= 24.5f ? new int[]{2, 1, 3, 4} : new int[]{1, 2, 3, 5};
                                                    int length = preferredFactors.length;
                                                    for (int factorIndex = 0; factorIndex < length; factorIndex++) {
                                                        int factor = preferredFactors[factorIndex];
                                                        ArrayList<DisplayMode> matchingModes = new ArrayList<>();
                                                        for (DisplayMode displayMode : sameSizeModes) {
                                                            float modeHz = displayMode.refreshRate;
                                                            Integer modeMultiple = null;
                                                            // The same multiple test as for the current mode,
                                                            // applied to each candidate's own rate.
                                                            if (streamFps > 0.0f && modeHz > 0.0f) {
                                                                float modeRatio = modeHz / streamFps;
                                                                if (Float.isNaN(modeRatio)) {
                                                                    throw new IllegalArgumentException("Cannot round NaN value.");
                                                                }
                                                                int modeRound = Math.round(modeRatio);
                                                                if (modeRound >= 1 && modeRound <= 5) {
                                                                    float multipleHz = ((float) modeRound) * streamFps;
                                                                    if (Math.abs(modeHz - multipleHz) / multipleHz <= 0.003f) {
                                                                        modeMultiple = Integer.valueOf(modeRound);
                                                                    }
                                                                }
                                                            }
                                                            // A mode is kept for this factor only when its own
                                                            // rounded multiple equals the factor, so a 120 Hz
                                                            // mode counts for factor 5 with a 23.976 stream but
                                                            // not for factor 2.
                                                            if (modeMultiple != null && modeMultiple.intValue() == factor) {
                                                                matchingModes.add(displayMode);
                                                            }
                                                        }
                                                        // The first factor in order with any matching mode
                                                        // wins; later factors are not looked at.
                                                        Iterator<DisplayMode> iterator = matchingModes.iterator();
                                                        if (!iterator.hasNext()) {
                                                            continue;
                                                        }
                                                        DisplayMode closest = iterator.next();
                                                        if (iterator.hasNext()) {
                                                            float targetHz = ((float) factor) * streamFps;
                                                            float closestDistance = Math.abs(closest.refreshRate - targetHz);
                                                            do {
                                                                DisplayMode next = iterator.next();
                                                                float distance = Math.abs(next.refreshRate - targetHz);
                                                                // The comparison is strict, so on a tie the earlier
                                                                // mode in supportedModes order is kept.
                                                                if (Float.compare(closestDistance, distance) > 0) {
                                                                    closestDistance = distance;
                                                                    closest = next;
                                                                }
                                                            } while (iterator.hasNext());
                                                        }
                                                        chosen = closest;
                                                        break;
                                                    }
                                                }
                                                // No same-size mode matched any preferred factor, so
                                                // the current mode is kept and evaluation ends.
                                                if (chosen == null) {
                                                    afr.done = true;
                                                    logger.log("afr keep: " + SelfDefenceController.formatFloat(currentHz) + "Hz for stream=" + SelfDefenceController.formatFloat(streamFps) + "fps");
                                                } else {
                                                    float chosenHz = chosen.refreshRate;
                                                    // Switches are at least 5000 apart. When too soon,
                                                    // done stays false, so the choice is evaluated
                                                    // again on a later throttled tick.
                                                    if (afr.lastSwitchMs < 0 || timerMs - afr.lastSwitchMs >= 5000) {
                                                        afr.done = true;
                                                        afr.fromHz = currentHz;
                                                        afr.toHz = chosenHz;
                                                        afr.streamFps = streamFps;
                                                        afr.switchModeId = chosen.modeId;
                                                        // Setting switchedAtMs starts the gap tracking in
                                                        // the frame-change branch and the black and result
                                                        // checks above, and blackMs is reset so only gaps
                                                        // from this switch count.
                                                        afr.switchedAtMs = timerMs;
                                                        afr.changedMs = -1;
                                                        afr.blackMs = 0;
                                                        afr.lastSwitchMs = timerMs;
                                                        // While the timer is below settleUntilMs, 9000 after this
                                                        // switch, switchingRate is true and rateSettled is
                                                        // false, so the stall checks below stay quiet during
                                                        // the mode change.
                                                        afr.settleUntilMs = timerMs + 9000;
                                                        int chosenModeId = chosen.modeId;
                                                        // requestedModeId is recorded before requestMode is
                                                        // called with the same id.
                                                        afr.requestedModeId = chosenModeId;
                                                        display.requestMode(chosenModeId);
                                                        logger.log("afr switch " + SelfDefenceController.formatFloat(currentHz) + "->" + SelfDefenceController.formatFloat(chosenHz) + "Hz stream=" + SelfDefenceController.formatFloat(streamFps) + "fps");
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
                    // The progress watch compares counter movement with the advance of the value
                    // stored as positionMs, and only runs after the first frame.
                    if (host.firstFrameDone) {
                        RequestState progressState = host.progressWatch;
                        long positionMs = player.j();
                        // rateSettled is false while frameRate.settleUntilMs lies ahead of the
                        // timer, so the progress stall waits out a mode change.
                        boolean rateSettled = frameActive && ((Number) host.frameRate.timer.a()).longValue() >= host.frameRate.settleUntilMs;
                        float videoFps = host.videoFps;
                        int lastCount = progressState.count;
                        // The progress stall needs a settled rate and a counter that has not gone
                        // back. It fires when the counter has not moved for 2500 while the
                        // position advanced at least (2500 * 6) / 10 = 1500, after 25 or more
                        // frames, and only when the frame rate is not within 0 to 5 exclusive.
                        if (rateSettled && lastCount >= 0 && frameCount >= lastCount) {
                            if (frameCount != lastCount) {
                                // frames adds up every move of the counter since the last reset,
                                // so the 25-frame minimum counts total progress and not one step.
                                progressState.frames = (frameCount - lastCount) + progressState.frames;
                                progressState.count = frameCount;
                                progressState.changedAtMs = nowMs;
                                progressState.positionMs = positionMs;
                                progressState.reported = false;
                            } else if (!progressState.reported && progressState.frames >= 25 && (!(videoFps > 0.0f) || !(videoFps < 5.0f))) {
                                if (nowMs - progressState.changedAtMs >= 2500) {
                                    // Example: a position of 50000 stored at the last counter
                                    // change and 51600 now is 1600, at least 1500, so the stall is
                                    // reported. A position that did not move that far reports
                                    // nothing.
                                    if (positionMs - progressState.positionMs >= (2500 * 6) / 10) {
                                        // reported makes the report fire once. It is cleared when
                                        // frames move again or the rate is not settled.
                                        progressState.reported = true;
                                        StreamPlayer.onStall(host, 2500L, null, "frozen", player.j());
                                    }
                                }
                            }
                        } else {
                            // A counter that went back resets frames, so the 25-frame minimum has
                            // to be met again. Count, time and position are rebased in every case,
                            // so the 2500 wait starts fresh.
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
                    boolean onHold = host.onHold;
                    boolean hasVideo = host.hasVideo;
                    SelfDefenceController afr = host.frameRate;
                    // switchingRate is true during the 9000 after a switch, which keeps
                    // expectFrames false for the checks below.
                    boolean switchingRate = ((Number) afr.timer.a()).longValue() < afr.settleUntilMs;
                    boolean ended = player.p() == 4;
                    // expectFrames gates all three checks below, and losing it resets each of
                    // their timers.
                    boolean expectFrames = isPlaying && !onHold && hasVideo && !switchingRate && !ended;
                    // a reported stall skips the remaining checks of this tick
                    stallChecks:
                    {
                        if (host.firstFrameDone) {
                            PlaybackSample renderState = host.frameWatch;
                            float videoFps = host.videoFps;
                            int renderedCount = renderState.count;
                            // This watch matches the progress watch but is gated by expectFrames,
                            // waits 4000 and has no position test.
                            if (expectFrames && renderedCount >= 0 && frameCount >= renderedCount) {
                                if (frameCount != renderedCount) {
                                    renderState.frames = (frameCount - renderedCount) + renderState.frames;
                                    renderState.count = frameCount;
                                    renderState.changedAtMs = nowMs;
                                    renderState.reported = false;
                                } else if (!renderState.reported) {
                                    boolean enoughFrames = renderState.frames >= 25;
                                    boolean lowFrameRate = (videoFps > 0.0f) && videoFps < 5.0f;
                                    // Example: last change at 30000, 100 frames counted, videoFps
                                    // 25, nowMs 34040 gives 4040 of no change, so the stall is
                                    // reported once.
                                    if (enoughFrames && !lowFrameRate && nowMs - renderState.changedAtMs >= 4000) {
                                        renderState.reported = true;
                                        StreamPlayer.onStall(host, 4000L, "frozen", "frozen", player.j());
                                        break stallChecks;
                                    }
                                }
                            } else {
                                // A counter that went back resets frames; count and time are
                                // rebased in every case, and reported is cleared only when frames
                                // are not expected.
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
                        Deadline stallTimer = host.stallTimer;
                        boolean buffering = player.p() == 2;
                        // lastMark holds the start of an unbroken run of ticks where p() is 2
                        // while frames are expected; leaving that run clears both the mark and
                        // expired.
                        if (!buffering || !expectFrames) {
                            stallTimer.lastMark = -1;
                            stallTimer.expired = false;
                        } else {
                            if (stallTimer.lastMark < 0) {
                                stallTimer.lastMark = nowMs;
                            }
                            // expired makes the report fire at most once per unbroken run.
                            if (!stallTimer.expired && nowMs - stallTimer.lastMark >= stallTimer.durationMs) {
                                stallTimer.expired = true;
                                StreamPlayer.onStall(host, 9000L, "buffering", "buffering", player.j());
                                break stallChecks;
                            }
                        }
                        Checkpoint noPicture = host.positionWatch;
                        boolean ready = player.p() == 3;
                        // Any change of the counter restarts the wait and clears flagged, so the
                        // report can fire once more for each counter value.
                        if (frameCount != noPicture.count) {
                            noPicture.count = frameCount;
                            noPicture.timeMs = -1;
                            noPicture.flagged = false;
                        }
                        // The wait starts on the first tick where p() is 3 and frames are
                        // expected, and restarts if either stops. It reports after 10000 with the
                        // counter unchanged, but flagged survives such a restart until the counter
                        // moves.
                        if (!ready || !expectFrames) {
                            noPicture.timeMs = -1;
                        } else if (noPicture.timeMs < 0) {
                            noPicture.timeMs = nowMs;
                        } else if (!noPicture.flagged && nowMs - noPicture.timeMs >= 10000) {
                            noPicture.flagged = true;
                            StreamPlayer.onStall(host, 10000L, "noPicture", "no picture", player.j());
                        }
                    }
                    long positionMs = player.j();
                    if (this.host.lastTickMs > 0 && player.p() == 3 && player.o()) {
                        long driftMs = positionMs - host.lastTickPositionMs - (nowMs - host.lastTickMs);
                        if (driftMs <= 1000) {
                            int driftSign = Long.compare(driftMs, -1000);
                        }
                    }
                    // The position and time are stored for the next tick's comparison above.
                    host.lastTickPositionMs = positionMs;
                    host.lastTickMs = nowMs;
                    // The 40 ms repost means every threshold above is checked at that granularity,
                    // so a 4000 stall is reported within one tick of reaching 4000.
                    host.handler.postDelayed(this, 40L);
                    return;
                // Any kind other than 0 stops when there is no player, no url or the host is live,
                // clearing statsScheduled.
                default:
                    n.e0_2 engine = host.player;
                    if (engine == null || host.url == null || host.live) {
                        host.statsScheduled = false;
                        return;
                    }
                    Long seekPositionMs = (Long) host.seekState.f;
                    // A non-null value in seekState.f is reported in place of engine.j().
                    host.reportPosition(engine, seekPositionMs != null ? seekPositionMs.longValue() : engine.j());
                    host.handler.postDelayed(this, 1000L);
                    return;
            }
        } catch (JSONException e) {
            // JSONObject.put declares the checked JSONException. sneakyThrow rethrows it unchanged
            // without a wrapper, and the throw keyword lets Java treat this branch as ending.
            throw sneakyThrow(e);
        }
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is to a type variable that erasure removes at runtime, so any Throwable passes
        // through unchanged. At the call site T is inferred as an unchecked type, so no throws
        // clause is needed.
        throw (T) thrown;
    }
}
