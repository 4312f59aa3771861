package licensing;

/** How a device record's tokens stand for one scope: the valid token payload, or why there is none, and end of service. */
public final class Decision {
    public Object payload;
    public Object reason;
    public boolean endOfService;
}
