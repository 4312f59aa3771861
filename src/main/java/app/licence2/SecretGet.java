/*
 * Carries an id and a key as a NetworkUtils value, compared and hashed by both.
 */
package app.licence2;

import kotlin.jvm.internal.Intrinsics;

public final class SecretGet extends NetworkUtils {
   public final long id;
   public final String key;

   public SecretGet(long id, String key) {
      super();
      this.id = id;
      this.key = key;
   }

   public final long getId() {
      return this.id;
   }

   public boolean equals(Object other) {
      if (this != other) {
         if (!(other instanceof SecretGet)) {
            return false;
         } else {
            SecretGet that = (SecretGet)other;
            if (this.id != that.id) {
               return false;
            } else {
               // The key comparison is null-safe, but hashCode calls key.hashCode() directly, so
               // key must be non-null there.
               return Intrinsics.areEqual(this.key, that.key);
            }
         }
      } else {
         return true;
      }
   }

   public int hashCode() {
      // Long.hashCode folds the high 32 bits into the low ones; id 5 stays 5, giving 155 plus the
      // key's hash.
      int idHash = Long.hashCode(this.id);
      return idHash * 31 + this.key.hashCode();
   }

   public String toString() {
      return "SecretGet(id=" + this.id + ", key=" + this.key + ")";
   }
}
