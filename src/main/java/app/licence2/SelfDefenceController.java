package app.licence2;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives display level changes and turns itself off through enterSelfDefence.
 */
public final class SelfDefenceController {
   public final DisplayModeSwitcher target;
   public final TimeSource timer;
   public final a1.e_2 logger;
   public final ActivityBridge notifier;
   public final e1.d_2 buffer;
   public long lastTimeNanos;
   public long lastEventTime;
   public volatile long timestampNanos;
   public boolean enabled;
   public volatile boolean active;
   public long startTime;
   public long baseline;
   public int count;
   public float threshold;
   public float scale;
   public long pending;
   public boolean restored;
   public long offset;
   public long deadline;
   public int level;
   public float maximum;
   public float minimum;

   public SelfDefenceController(DisplayModeSwitcher target, TimeSource timer, a1.e_2 logger, ActivityBridge notifier) {
      super();
      this.target = target;
      this.timer = timer;
      this.logger = logger;
      this.notifier = notifier;
      this.buffer = new e1.d_2();
      // -1 marks that no time has been seen yet; setEnabled tests lastEventTime against 0.
      this.lastTimeNanos = -1L;
      this.lastEventTime = -1L;
      this.restored = true;
      this.deadline = -1L;
      this.pending = -1L;
   }

   public final void restore(String reason) {
      // No-op at level 0, so repeated restores reset and log only once.
      if (this.level == 0) {
         return;
      }
      this.level = 0;
      this.target.requestMode(0);
      this.deadline = -1L;
      this.baseline = 0L;
      String message = "afr restore (" + reason + ")";
      this.logger.a_3(message);
   }

   public final void setEnabled(boolean on) {
      if (this.enabled != on) {
         this.enabled = on;
         if (!on) {
            this.active = false;
            restore("off");
         } else if (this.lastEventTime >= 0L) {
            this.restored = false;
            this.active = true;
         }
      }
   }

   public final void enterSelfDefence(String reason) throws JSONException {
      StringBuilder builder = new StringBuilder();
      String text = builder.append("afr self-defence (").append(reason).append(')').toString();
      logger.a_3(text);
      // Disables before restoring, so later events see the controller off.
      this.active = false;
      this.enabled = false;
      this.restored = true;
      restore("self-defence");
      this.deadline = -1L;
      ActivityBridge bridge = notifier;
      // Tells the notifier that "afr" is off and why.
      JSONObject event = (new JSONObject()).put("t", "afr").put("off", true).put("reason", reason);
      Intrinsics.checkNotNullExpressionValue(event, "put(...)");
      bridge.a_3(event);
   }

   public static String formatFloat(float value) {
      // Locale.ROOT always gives a '.' separator, e.g. 1.5f becomes "1.500".
      return String.format(Locale.ROOT, "%.3f", value);
   }
}
