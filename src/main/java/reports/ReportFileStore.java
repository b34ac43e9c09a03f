package reports;

/**
 * The store of crash report files waiting to be sent; a report's file is deleted from it once the
 * report has been handed to the transport.
 */
public final class ReportFileStore {
}
