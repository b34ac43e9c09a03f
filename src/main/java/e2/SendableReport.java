package e2;

/**
 * A crash report as it is queued for sending; the completion of its sending is given this report.
 */
public interface SendableReport {
}
