package app.licence2;

/* The user's answer to a confirmation dialog: SYSTEM runs the confirmed action, DENIED refuses it. */
public enum ConfirmDecision {
    DENIED,
    SYSTEM
}
