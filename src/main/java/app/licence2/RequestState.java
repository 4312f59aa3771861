package app.licence2;

/**
 * Plain mutable fields with no synchronisation; sharing across threads needs outside locking.
 */
public final class RequestState {
   public int attempts;
   public long deadlineNanos;
   public long startNanos;
   public int count;
   public boolean active;
}
