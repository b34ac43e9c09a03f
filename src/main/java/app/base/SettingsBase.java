package app.base;

import java.io.Closeable;

/** Helpers shared by the settings files' readers and writers. */
public final class SettingsBase {
    private SettingsBase() {
    }

    /** Closes each of the streams that is open, ignoring failures (used in finally blocks). */
    public static void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }
}
