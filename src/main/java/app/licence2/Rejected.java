/*
 * Holds a rejection status and reason as a NetworkUtils value, compared by both fields.
 */
package app.licence2;

public final class Rejected extends NetworkUtils {
   public final int status;
   public final String reason;

   public Rejected(int status, String reason) {
      super();
      this.status = status;
      this.reason = reason;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof Rejected)) {
            return false;
         } else {
            Rejected that = (Rejected)other;
            return this.status == that.status && this.reason.equals(that.reason);
         }
      } else {
         return true;
      }
   }

   public int hashCode() {
      int statusHash = Integer.hashCode(this.status);
      // Status 404 gives 404 * 31 = 12524 plus the reason's hash; reason must be non-null here and
      // in equals.
      return statusHash * 31 + this.reason.hashCode();
   }

   public String toString() {
      return "Rejected(status=" + this.status + ", reason=" + this.reason + ")";
   }
}
