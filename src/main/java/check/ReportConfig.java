package check;

/**
 * The settings of crash reporting that the report core takes on when they arrive.
 */
public final class ReportConfig {
}
