package app.licence2;

/* The reconnect policy's answer to a playback failure: RetryDecision or GiveUpDecision. */
public abstract class Decision extends NetworkUtils {
}
