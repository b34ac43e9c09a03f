/*
 * Splits written characters into lines. write appends each character to the shared buffer and
 * treats a newline as the end of the current line, which empties the buffer. flush and close empty
 * whatever partial line remains.
 */
package app.log;

import java.io.Writer;

// Writer that collects written characters line by line.
    public final class LineBufferWriter extends Writer {
        /**
         * Holds the current, unfinished line. Newline characters are never appended, so it never
         * contains one.
         */
        public final StringBuilder buffer = new StringBuilder(128);

        public final void flushBuffer() {
            if (this.buffer.length() > 0) {
                // The finished line is not passed on anywhere.
                this.buffer.toString();
                StringBuilder lineBuf = this.buffer;
                lineBuf.delete(0, lineBuf.length());
            }
        }

        @Override // java.io.Writer, java.io.Closeable, java.lang.AutoCloseable
        public final void close() {
            flushBuffer();
        }

        @Override // java.io.Writer, java.io.Flushable
        public final void flush() {
            flushBuffer();
        }

        @Override // java.io.Writer
        public final void write(char[] charBuf, int offset, int count) {
            int i = 0;
            while (i < count) {
                // Reads from offset onward: offset 5 and count 3 visit charBuf[5] to charBuf[7],
                // and a count of zero appends nothing.
                char c = charBuf[offset + i];
                if (c == '\n') {
                    flushBuffer();
                } else {
                    this.buffer.append(c);
                }
                i++;
            }
        }
    }
