package com.ucweb.union.base.io;

import java.io.IOException;

/**
 * A result of -1 marks the end, so callers read until they see it rather than stopping on a short
 * read.
 */
public interface Source {
  /**
   * Appends up to byteCount bytes to sink; returns the count read, or -1 at the end.
   */
  long read(Buffer sink, long byteCount) throws IOException;
}
