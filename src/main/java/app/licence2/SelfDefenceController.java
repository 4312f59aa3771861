/*
 * Holds display-mode switching state and lets it be turned off. restore asks the target for mode 0
 * and clears the switch timing, and setEnabled turns the feature on or off. enterSelfDefence shuts
 * it down, restores the mode and reports the shutdown to notifier as a JSON event.
 */
package app.licence2;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONException;
import org.json.JSONObject;

public final class SelfDefenceController {
   public final DisplayModeSwitcher target;
   public final TimeSource timer;
   public final a1.e_2 logger;
   public final ActivityBridge notifier;
   public final e1.FrameTimeWindow buffer;
   public long lastCheckMs;
   public long firstFrameMs;
   public volatile long lastFrameMs;
   public boolean enabled;
   public volatile boolean active;
   public long lastSwitchMs;
   public long blackMs;
   public int switchModeId;
   public float declaredFps;
   public float fromHz;
   public long changedMs;
   public boolean done;
   public long settleUntilMs;
   public long switchedAtMs;
   public int requestedModeId;
   public float streamFps;
   public float toHz;

   public SelfDefenceController(DisplayModeSwitcher target, TimeSource timer, a1.e_2 logger, ActivityBridge notifier) {
      super();
      this.target = target;
      this.timer = timer;
      this.logger = logger;
      this.notifier = notifier;
      this.buffer = new e1.FrameTimeWindow();
      // -1 marks that no time has been seen yet; setEnabled tests firstFrameMs against 0.
      this.lastCheckMs = -1L;
      this.firstFrameMs = -1L;
      // done starts true; setEnabled(true) clears it only once a first frame time is known.
      this.done = true;
      this.switchedAtMs = -1L;
      this.changedMs = -1L;
   }

   public final void restore(String reason) {
      // No-op at requestedModeId 0, so repeated restores reset and log only once.
      if (this.requestedModeId == 0) {
         return;
      }
      this.requestedModeId = 0;
      this.target.requestMode(0);
      this.switchedAtMs = -1L;
      this.blackMs = 0L;
      String message = "afr restore (" + reason + ")";
      this.logger.invoke(message);
   }

   public final void setEnabled(boolean on) {
      // Calls with the current value do nothing.
      if (this.enabled != on) {
         this.enabled = on;
         if (!on) {
            this.active = false;
            restore("off");
         } else if (this.firstFrameMs >= 0L) {
            this.done = false;
            this.active = true;
         }
      }
   }

   public final void enterSelfDefence(String reason) throws JSONException {
      StringBuilder builder = new StringBuilder();
      String text = builder.append("afr self-defence (").append(reason).append(')').toString();
      logger.invoke(text);
      this.active = false;
      this.enabled = false;
      this.done = true;
      // restore returns early when no mode is requested, so switchedAtMs is cleared again below to
      // cover that case.
      restore("self-defence");
      this.switchedAtMs = -1L;
      ActivityBridge bridge = notifier;
      // The event carries t=afr, off=true and the given reason.
      JSONObject event = (new JSONObject()).put("t", "afr").put("off", true).put("reason", reason);
      Intrinsics.checkNotNullExpressionValue(event, "put(...)");
      bridge.invoke(event);
   }

   /**
    * Locale.ROOT keeps the decimal point a dot; 59.94f becomes "59.940".
    */
   public static String formatFloat(float value) {
      return String.format(Locale.ROOT, "%.3f", value);
   }
}
