/*
 * Collects writes in an in-memory Buffer and forwards them to the wrapped Sink in complete
 * segments, leaving a partial segment buffered until flush or close pushes it out. Once closed,
 * every write, flush and emitCompleteSegments call throws IllegalStateException.
 */
package com.ucweb.union.base.io;

import java.io.IOException;

 final class RealBufferedSink implements BufferedSink {
  private Buffer buffer = new Buffer();
  private Sink sink;
  private boolean closed;

  public RealBufferedSink(Sink sink) {
    if (sink == null) {
      throw new IllegalArgumentException("sink == null");
    } else {
      this.sink = sink;
    }
  }

  @Override
  public final long writeAll(Source source) throws IOException {
    if (source == null) {
      throw new IllegalArgumentException("source == null");
    } else {
      long totalBytesRead = 0L;

      long bytesRead;
      // Reads at most one segment per pass and emits full segments after each read; a trailing
      // partial segment stays buffered, and the total returned counts every byte read, including
      // those not yet written.
      for (; (bytesRead = source.read(this.buffer, Buffer.SEGMENT_SIZE)) != -1L; this.emitCompleteSegments()) {
        totalBytesRead += bytesRead;
      }

      return totalBytesRead;
    }
  }

  @Override
  public final Buffer buffer() {
    return this.buffer;
  }

  @Override
  public final BufferedSink write(byte[] source, int byteCount) {
    if (this.closed) {
      throw new IllegalStateException("closed");
    } else {
      this.buffer.write(source, 0, byteCount);
      return this.emitCompleteSegments();
    }
  }

  @Override
  public final void write(Buffer source, long byteCount) {
    if (this.closed) {
      throw new IllegalStateException("closed");
    } else {
      this.buffer.write(source, byteCount);
      this.emitCompleteSegments();
    }
  }

  @Override
  public final BufferedSink writeUtf8(String string) {
    if (this.closed) {
      throw new IllegalStateException("closed");
    } else {
      this.buffer.writeUtf8(string);
      return this.emitCompleteSegments();
    }
  }

  @Override
  public final void close() {
    // Closing twice is allowed; the second call returns at once.
    if (this.closed) {
      return;
    }

    Throwable thrown = null;

    try {
      if (this.buffer.size > 0L) {
        this.sink.write(this.buffer, this.buffer.size);
      }
    } catch (Throwable e) {
      thrown = e;
    }

    // The sink is closed even when writing the remaining bytes failed, and only the first failure
    // is kept.
    try {
      this.sink.close();
    } catch (Throwable e) {
      if (thrown == null) {
        thrown = e;
      }
    }

    // Marked closed before rethrowing, so a later close does not retry a failed one.
    this.closed = true;
    if (thrown != null) {
      // rethrow never returns; it lets a checked IOException escape from close without a throws
      // clause, and the throw keyword marks this as the method's end.
      throw rethrow(thrown);
    }
  }

  @Override
  public final BufferedSink emitCompleteSegments() {
    if (this.closed) {
      throw new IllegalStateException("closed");
    } else {
      long completeSegmentByteCount = this.buffer.completeSegmentByteCount();
      // Only bytes in full segments are written, so small writes build up in the buffer without
      // reaching the sink.
      if (completeSegmentByteCount > 0L) {
        this.sink.write(this.buffer, completeSegmentByteCount);
      }

      return this;
    }
  }

  @Override
  public final BufferedSink writeByte(int b) {
    if (this.closed) {
      throw new IllegalStateException("closed");
    } else {
      this.buffer.writeByte(b);
      return this.emitCompleteSegments();
    }
  }

  @Override
  public final void flush() throws IOException {
    if (this.closed) {
      throw new IllegalStateException("closed");
    } else {
      // Unlike emitCompleteSegments, flush writes everything buffered and then flushes the sink.
      if (this.buffer.size > 0L) {
        this.sink.write(this.buffer, this.buffer.size);
      }

      this.sink.flush();
    }
  }

  @Override
  public final String toString() {
    return "buffer(" + this.sink + ")";
  }

  // Rethrows any throwable without declaring it.
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }
}
