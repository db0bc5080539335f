package com.ucweb.union.base.io;

import java.nio.charset.Charset;
import java.util.LinkedList;

/**
 * An in-memory byte queue kept in segments of 8192 bytes. Writes go to the tail, reads take from
 * the head.
 */
public final class Buffer {
  static final int SEGMENT_SIZE = 8192;
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final LinkedList<Segment> segments = new LinkedList<Segment>();
  /**
   * Always the sum of limit - pos over all segments. It changes only inside this class.
   */
  public long size;

  public void write(byte[] source, int offset, int byteCount) {
    while (byteCount > 0) {
      Segment tail = segments.peekLast();
      // Space before pos is never reused, so a tail that is partly read but full still gets a new
      // segment after it.
      if (tail == null || tail.limit == SEGMENT_SIZE) {
        tail = new Segment();
        segments.addLast(tail);
      }
      // Example: 8000 bytes in the tail and 500 to write puts 192 here and 308 in a new segment.
      int n = Math.min(byteCount, SEGMENT_SIZE - tail.limit);
      System.arraycopy(source, offset, tail.data, tail.limit, n);
      tail.limit += n;
      offset += n;
      byteCount -= n;
      size += n;
    }
  }

  /**
   * Moves byteCount bytes (at most all of them) out of source.
   */
  public void write(Buffer source, long byteCount) {
    byte[] chunk = new byte[SEGMENT_SIZE];
    // Stops early once source is empty, so fewer than byteCount bytes may move.
    while (byteCount > 0 && source.size > 0) {
      // n is at most SEGMENT_SIZE, so the int cast cannot truncate.
      int n = source.read(chunk, (int) Math.min(byteCount, SEGMENT_SIZE));
      write(chunk, 0, n);
      byteCount -= n;
    }
  }

  public void writeUtf8(String string) {
    byte[] bytes = string.getBytes(UTF_8);
    write(bytes, 0, bytes.length);
  }

  public void writeByte(int b) {
    write(new byte[] {(byte) b}, 0, 1);
  }

  /**
   * Removes up to byteCount bytes from the head into sink; returns the count, 0 when empty.
   */
  public int read(byte[] sink, int byteCount) {
    Segment head = segments.peekFirst();
    if (head == null) {
      return 0;
    }
    // Reads from the head segment only. A call may return less than byteCount even when more bytes
    // follow.
    int n = Math.min(byteCount, head.limit - head.pos);
    System.arraycopy(head.data, head.pos, sink, 0, n);
    head.pos += n;
    size -= n;
    // A drained head is dropped, so the next read starts on the following segment.
    if (head.pos == head.limit) {
      segments.removeFirst();
    }
    return n;
  }

  /**
   * Bytes in full segments only; a partly filled tail is left out.
   */
  public long completeSegmentByteCount() {
    Segment tail = segments.peekLast();
    // A full tail counts as complete, so everything unread is counted.
    if (tail == null || tail.limit == SEGMENT_SIZE) {
      return size;
    }
    // Example: size 9000, a full first segment and 808 unread in the tail gives 8192.
    return size - (tail.limit - tail.pos);
  }

  private static final class Segment {
    final byte[] data = new byte[SEGMENT_SIZE];
    int pos;
    int limit;
  }
}
