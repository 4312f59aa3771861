/*
 * Builds, for each relevant period id, the timeline to keep, and finds which listed period id
 * matches a player's current position. buildPeriods calls notifyForPeriod for each id and then
 * replaces periodTimelines with the result, so each rebuild can fall back on entries from the
 * previous one. The static findMatchingPeriod and matchesPeriod read no instance state.
 */
package app.player;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.view.Surface;

import g.o0_2;
import g.r0_2;
import g.r_2;
import g.t0_2;

import j.l0_2;

import java.util.Objects;

import t1.e0_2;
import t1.u0_2;
import t1.z0_2;

import u.p_2;

import x.a0_2;

public final class PeriodResolver {
    public final Object owner;
    public Object periodQueue;
    public Object periodTimelines;
    public Object currentPeriodId;
    public Object primaryPeriodId;
    public Object secondaryPeriodId;

    public PeriodResolver(p_2 owner, MediaFormat mediaFormat, r_2 format, Surface surface, MediaCrypto mediaCrypto, l1.j_2 verifiedLicense) {
        this.owner = owner;
        this.periodQueue = mediaFormat;
        this.periodTimelines = format;
        this.currentPeriodId = surface;
        this.primaryPeriodId = mediaCrypto;
        this.secondaryPeriodId = verifiedLicense;
    }

    public void buildPeriods(t0_2 timeline) {
        m1.e0_2 timelines = new m1.e0_2(4);
        // With an empty queue, the primary, secondary and current ids are each offered once.
        // Objects.equals also counts two nulls as equal, and notifyForPeriod skips a null id.
        if (((e0_2) this.periodQueue).isEmpty()) {
            notifyForPeriod(timelines, (a0_2) this.primaryPeriodId, timeline);
            if (!Objects.equals(this.secondaryPeriodId, this.primaryPeriodId)) {
                notifyForPeriod(timelines, (a0_2) this.secondaryPeriodId, timeline);
            }
            if (!Objects.equals(this.currentPeriodId, this.primaryPeriodId) && !Objects.equals(this.currentPeriodId, this.secondaryPeriodId)) {
                notifyForPeriod(timelines, (a0_2) this.currentPeriodId, timeline);
            }
        } else {
            for (int i = 0; i < ((e0_2) this.periodQueue).size(); i++) {
                notifyForPeriod(timelines, (a0_2) ((e0_2) this.periodQueue).get(i), timeline);
            }
            // The current id is added only when the queue does not already hold it, so no id is
            // offered twice.
            if (!((e0_2) this.periodQueue).contains(this.currentPeriodId)) {
                notifyForPeriod(timelines, (a0_2) this.currentPeriodId, timeline);
            }
        }
        // This must come after every notifyForPeriod call, because those calls read the previous
        // periodTimelines for their fallback.
        this.periodTimelines = timelines.a(true);
    }

    public void notifyForPeriod(m1.e0_2 timelines, a0_2 periodId, t0_2 timeline) {
        if (periodId == null) {
            return;
        }
        // If the given timeline's b finds the id's uid (any result but -1), that timeline is used.
        // Otherwise the timeline stored for this id in the previous build is kept. If there is
        // neither, the id gets no entry.
        if (timeline.b(periodId.a) != -1) {
            timelines.c(periodId, timeline);
            return;
        }
        t0_2 storedTimeline = (t0_2) ((z0_2) this.periodTimelines).get(periodId);
        if (storedTimeline != null) {
            timelines.c(periodId, storedTimeline);
        }
    }

    public static a0_2 findMatchingPeriod(o0_2 player, e0_2 periodList, a0_2 periodId, r0_2 window) {
        n.e0_2 exoPlayerImpl = (n.e0_2) player;
        t0_2 timeline = exoPlayerImpl.l();
        int periodIndex = exoPlayerImpl.i();
        Object periodUid = timeline.p() ? null : timeline.l(periodIndex);
        int nextGroupIndex = (exoPlayerImpl.r() || timeline.p()) ? -1 : timeline.f(periodIndex, window, false).b(l0_2.I(exoPlayerImpl.j()) - window.e);
        for (int i = 0; i < periodList.size(); i++) {
            a0_2 candidate = (a0_2) periodList.get(i);
            if (matchesPeriod(candidate, periodUid, exoPlayerImpl.r(), exoPlayerImpl.f(), exoPlayerImpl.g(), nextGroupIndex)) {
                return candidate;
            }
        }
        // The periodId argument is tried only when the list is empty. A non-empty list with no
        // match gives null, even if periodId would match.
        if (periodList.isEmpty() && periodId != null
                && matchesPeriod(periodId, periodUid, exoPlayerImpl.r(), exoPlayerImpl.f(), exoPlayerImpl.g(), nextGroupIndex)) {
            return periodId;
        }
        return null;
    }

    public static boolean matchesPeriod(a0_2 periodId, Object periodUid, boolean playingAd, int groupIndex, int indexInGroup, int nextGroupIndex) {
        Object uid = periodId.a;
        int group = periodId.b;
        if (!uid.equals(periodUid)) {
            return false;
        }
        // Example: with playingAd false and nextGroupIndex 2, an id whose uid equals periodUid,
        // with b = -1 and e = 2, matches; the same id with b = 0 does not. With playingAd true, b
        // must equal groupIndex and c must equal indexInGroup.
        return (playingAd && group == groupIndex && periodId.c == indexInGroup)
                || (!playingAd && group == -1 && periodId.e == nextGroupIndex);
    }

    /**
     * Starts with the u0_2.i queue and the z0_2.h map; the three id fields stay null.
     */
    public PeriodResolver(r0_2 period) {
        this.owner = period;
        this.periodQueue = u0_2.i;
        this.periodTimelines = z0_2.h;
    }
}
