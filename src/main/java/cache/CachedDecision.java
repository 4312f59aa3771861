package cache;

/** One memoised token decision, keyed by primary token, backup token and scope. */
public final class CachedDecision {
    public final Object primary;
    public final Object backup;
    public final Object scope;
    public final Object decision;

    public CachedDecision(String primary, String backup, String scope, Object decision) {
        this.primary = primary;
        this.backup = backup;
        this.scope = scope;
        this.decision = decision;
    }
}
