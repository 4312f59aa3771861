/*
 * Two-value enumeration naming the actions RESTART and REPORT.
 */
package app.licence2;

public enum ExitAction {
    RESTART,
    REPORT
}
