package androidx.appcompat.widget;

import app.logging.AppLogger;
import app.logging.Printable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import tasks.TaskSource;

/**
 * A runnable of two kinds. Made without arguments it is the log writer behind AppLogger: it takes
 * the queued entries oldest first and appends them to the day's file in AppLogger.logDirectory
 * (named yyyyMMdd.log, so the names sort by date), until its state is set to "disposing"; thread is
 * the thread it runs on. Kind 17 runs a piece of work (a Callable) on an executor and hands its
 * result, or its exception, to the TaskSource.
 */
public final class LogWriter implements Runnable {
    public final int kind;
    public final Object work;
    public final TaskSource source;
    public Thread thread;
    public String state = "running";

    public LogWriter() {
        this(null, null, 0);
    }

    public LogWriter(Object work, TaskSource source, int kind) {
        this.work = work;
        this.source = source;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 17) {
            try {
                this.source.setResult(((Callable) this.work).call());
            } catch (Exception e) {
                this.source.setException(e);
            }
            return;
        }
        DateFormat lineFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.JAPAN);
        DateFormat fileFormat = new SimpleDateFormat("yyyyMMdd", Locale.JAPAN);
        while (true) {
            synchronized (AppLogger.queue) {
                while (AppLogger.queue.isEmpty() && "running".equals(this.state)) {
                    try {
                        AppLogger.queue.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (!"running".equals(this.state)) {
                    return;
                }
            }
            File file = new File(AppLogger.logDirectory, fileFormat.format(new Date()) + ".log");
            try (PrintStream out = new PrintStream(new FileOutputStream(file, true), false, "UTF-8")) {
                Printable entry;
                while ((entry = AppLogger.pollEntry()) != null) {
                    entry.print(lineFormat, out);
                }
            } catch (IOException e) {
                android.util.Log.e("Logger", "cannot write " + file.getPath(), e);
                while (AppLogger.pollEntry() != null) {
                    // the day's file cannot be opened, so these entries are dropped
                }
            }
        }
    }
}
