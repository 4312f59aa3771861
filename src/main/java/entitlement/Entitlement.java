package entitlement;

/** What a device record entitles to: the updated record, the plan, the token payload, and clock/fault flags. */
public final class Entitlement {
    public final Object value;
    public final Object plan;
    public final Object payload;
    public final boolean changed;
    public final boolean fresh;

    public Entitlement(Object value, Object plan, Object payload, boolean changed, boolean fresh) {
        this.value = value;
        this.plan = plan;
        this.payload = payload;
        this.changed = changed;
        this.fresh = fresh;
    }
}
