/*
 * Adapts an OutputStream to the Sink interface, and wraps any sink in a RealBufferedSink.
 */
package com.ucweb.union.base.io;

import java.io.IOException;
import java.io.OutputStream;

public final class Sinks {
  /**
   * A sink that drains the buffer into out. Stream errors in write() come out unchecked.
   */
  public static Sink sink(final OutputStream out) {
    return new Sink() {
      @Override
      public void write(Buffer source, long byteCount) {
        byte[] chunk = new byte[Buffer.SEGMENT_SIZE];
        try {
          // Stops early when the buffer runs dry, so a byteCount above source.size writes only
          // what is there.
          while (byteCount > 0 && source.size > 0) {
            // Each read takes from one head segment only, so a pass may move fewer than 8192
            // bytes; the int cast is safe because of the min with chunk.length.
            int n = source.read(chunk, (int) Math.min(byteCount, chunk.length));
            out.write(chunk, 0, n);
            byteCount -= n;
          }
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
      }

      @Override
      public void flush() throws IOException {
        out.flush();
      }

      @Override
      public void close() throws IOException {
        out.close();
      }

      @Override
      public String toString() {
        return "sink(" + out + ")";
      }
    };
  }

  public static BufferedSink buffer(Sink sink) {
    return new RealBufferedSink(sink);
  }
}
