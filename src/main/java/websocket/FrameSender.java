/*
 * Writes queued WebSocketFrame objects to an output stream as a Runnable. Each frame taken from
 * queue is serialised with toBytes and flushed, one at a time and in queue order.
 */
package websocket;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

public final class FrameSender implements Runnable {

    public final OutputStream output;
    public final int limit;
    public final LinkedBlockingQueue queue;

    public Thread thread;
    public boolean running;

    public FrameSender(OutputStream output, int queueLimit) {
        this.output = output;
        this.limit = queueLimit;
        this.queue = new LinkedBlockingQueue<WebSocketFrame>();
    }

    @Override
    public void run() {
        OutputStream output = this.output;
        Log.i("websocket", "Start WebSocket Sender");
        // Runs while running is set or frames are queued. take blocks on an empty queue.
        while (running || queue.size() > 0) {
            WebSocketFrame frame = null;
            try {
                frame = (WebSocketFrame) queue.take();
            } catch (InterruptedException e) {
                // An interrupt only rechecks the loop condition; by itself it does not stop the
                // loop.
                continue;
            }
            try {
                output.write(frame.toBytes());
                output.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.i("websocket", "Stop WebSocket Sender");
    }
}
