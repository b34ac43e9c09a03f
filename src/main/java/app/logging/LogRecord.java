/*
 * One log entry with time, thread id, tag, message, level and an optional serializable payload,
 * printed as a line to a stream. Level 0 treats the payload as a Throwable and prints an "E/"
 * error line followed by its stack trace. Any other level treats the payload as a String and
 * appends it after the message.
 */
package app.logging;

import android.os.Process;

import java.io.PrintStream;
import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;

public final class LogRecord implements Printable {
    public final String message;
    public final Serializable payload;
    public final int threadId;
    public final Date time;
    public final String tag;
    public final int level;

    public LogRecord(Date date, int threadId, String tag, String message, Serializable serializable, int level) {
        this.level = level;
        this.time = date;
        this.threadId = threadId;
        this.tag = tag;
        this.message = message;
        this.payload = serializable;
    }

    @Override
    public final void print(DateFormat dateFormat, PrintStream printStream) {
        switch (this.level) {
            case 0: {
                String message = this.message;
                String tag = this.tag;
                int threadId = this.threadId;
                Date date = this.time;
                Throwable th = (Throwable) this.payload;
                // Example: tag "Net" and message "timeout" print as "<formatted date>
                // <pid>-<thread> E/Net:timeout". A null tag or message prints as the text "null".
                printStream.println(dateFormat.format(date) + " " + Process.myPid() + "-" + threadId + " E/" + (tag == null ? "null" : tag) + ":" + (message == null ? "null" : message));
                if (th != null) {
                    th.printStackTrace(printStream);
                    break;
                }
                break;
            }
            default: {
                String message = this.message;
                String tag = this.tag;
                int threadId = this.threadId;
                Date date = this.time;
                // Here the tag and message are joined with no separator between them, and a
                // non-String payload makes this cast throw ClassCastException.
                String text = (String) this.payload;
                printStream.println(dateFormat.format(date) + " " + Process.myPid() + "-" + threadId + " " + tag + (message == null ? "null" : message) + ":" + (text == null ? "null" : text));
                break;
            }
        }
    }
}
