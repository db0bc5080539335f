/*
 * A Sink with an in-memory Buffer in front of it; write methods return the sink itself so calls
 * can be chained.
 */
package com.ucweb.union.base.io;

import java.io.IOException;

/**
 * A sink that buffers writes in memory.
 */
public interface BufferedSink extends Sink {
  Buffer buffer();

  long writeAll(Source source) throws IOException;

  BufferedSink write(byte[] source, int byteCount);

  BufferedSink writeUtf8(String string) throws IOException;

  BufferedSink writeByte(int b);

  BufferedSink emitCompleteSegments();
}
