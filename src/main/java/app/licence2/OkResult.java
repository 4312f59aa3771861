/*
 * Wraps an ImageRequest as a NetworkUtils value whose equality, hash and text form come from the
 * request alone.
 */
package app.licence2;

import kotlin.jvm.internal.Intrinsics;

public final class OkResult extends NetworkUtils {
   public final ImageRequest request;

   public OkResult(ImageRequest request) {
      super();
      this.request = request;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof OkResult)) {
            return false;
         } else {
            OkResult that = (OkResult)other;
            return Intrinsics.areEqual(this.request, that.request);
         }
      } else {
         return true;
      }
   }

   public int hashCode() {
      // Calls the request's own hashCode, so unlike equals it needs a non-null request.
      return this.request.hashCode();
   }

   public String toString() {
      return "Ok(request=" + this.request + ")";
   }
}
