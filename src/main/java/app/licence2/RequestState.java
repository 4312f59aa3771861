/*
 * Plain mutable holder of counters, timestamps and a reported flag, with no logic.
 */
package app.licence2;

public final class RequestState {
   public int frames;
   public long positionMs;
   public long changedAtMs;
   public int count;
   public boolean reported;
}
