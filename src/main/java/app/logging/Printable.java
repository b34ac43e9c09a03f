package app.logging;

import java.io.PrintStream;
import java.text.DateFormat;

/**
 * A log entry that the log writer prints as one line (or more) to a log file.
 */
public interface Printable {
    void print(DateFormat dateFormat, PrintStream printStream);
}
