package com.ucweb.union.base.io;

import java.io.Closeable;
import java.io.Flushable;

/**
 * Receives bytes moved out of a Buffer.
 */
public interface Sink extends Closeable, Flushable {
  /**
   * Takes up to byteCount bytes from the head of source and removes them from it.
   */
  void write(Buffer source, long byteCount);
}
