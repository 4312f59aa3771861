package state;

/** Snapshot of the last saved session with its device id and token decision. */
public final class VerifiedLicense {
    public Object state;
    public Object deviceId;
    public Object decision;
}
