/*
 * Buffers log records in a shared queue for a background writer and also sends each message to the
 * Android system log. Each level method builds a LogRecord with the current time and calling
 * thread id, pushes it onto the front of the queue under the queue's lock, and wakes waiting
 * threads. pollEntry removes from the back, so records come out oldest first. restart sets the
 * current writer's state under the same lock before starting a new writer on its own thread.
 */
package app.logging;

import android.os.Process;
import android.util.Log;

import androidx.appcompat.widget.LogWriter;

import comparators.NaturalOrderComparator;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public abstract class AppLogger {
	public static LogWriter worker;
	public static String logDirectory;
	/**
	 * Shared between callers and the writer; every access here is synchronized on this list
	 * itself, and notifyAll on it is the wake-up signal.
	 */
	public static final LinkedList<Printable> queue = new LinkedList<Printable>();
	
	public static void error(String tag, String msg) {
		Printable p = new LogRecord(new Date(), Process.myTid(), "E/", tag, msg, 1);
		synchronized (queue) {
			queue.push(p);
			queue.notifyAll();
		}
		Log.e(tag, msg);
	}
	
	public static void errorWithThrowable(String tag, String msg, Throwable t) {
		// Unlike the other levels, no level prefix string is passed; the throwable goes into the
		// record instead.
		Printable p = new LogRecord(new Date(), Process.myTid(), tag, msg, t, 0);
		synchronized (queue) {
			queue.push(p);
			queue.notifyAll();
		}
		Log.e(tag, msg, t);
	}
	
	public static void info(String tag, String msg) {
		Printable p = new LogRecord(new Date(), Process.myTid(), "I/", tag, msg, 1);
		synchronized (queue) {
			queue.push(p);
			queue.notifyAll();
		}
		Log.i(tag, msg);
	}
	
	public static void warn(String tag, String msg) {
		Printable p = new LogRecord(new Date(), Process.myTid(), "W/", tag, msg, 1);
		synchronized (queue) {
			queue.push(p);
			queue.notifyAll();
		}
		Log.w(tag, msg);
	}
	
	public static void debug(String tag, String msg) {
		Printable p = new LogRecord(new Date(), Process.myTid(), "D/", tag, msg, 1);
		synchronized (queue) {
			queue.push(p);
			queue.notifyAll();
		}
		Log.d(tag, msg);
	}
	
	public static void restart() {
		LogWriter current = worker;
		if (current != null) {
			synchronized (queue) {
				// The state is set and the notify sent while holding the queue lock, so a thread
				// waiting on the queue is woken only after the new state is in place.
				current.state = "disposing";
				queue.notifyAll();
			}
			worker = null;
		}
		LogWriter lw = new LogWriter();
		worker = lw;
		Thread thread = new Thread(lw);
		lw.thread = thread;
		thread.start();
	}
	@SuppressWarnings("unchecked")
	public static List<File> listLogFiles() {
		File[] found = new File(logDirectory).listFiles();
		// listFiles returns null when the directory cannot be listed, which becomes an empty list;
		// the list from Arrays.asList is fixed-size, so callers cannot add to it or remove from
		// it.
		List<File> files = Arrays.asList(found != null ? found : new File[0]);
		Collections.sort(files, new NaturalOrderComparator(4));
		return files;
	}
	public static Printable pollEntry() {
		synchronized (queue) {
			// Returns null on an empty queue instead of blocking.
			return (queue.isEmpty()) ? null : queue.removeLast();
		}
	}
}
