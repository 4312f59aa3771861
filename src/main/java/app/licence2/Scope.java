/*
 * Two-value enumeration that tells PUBLIC scope from LOCAL scope.
 */
package app.licence2;

public enum Scope {
    PUBLIC,
    LOCAL
}
