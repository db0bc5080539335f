package com.ucweb.union.filecache;

/**
 * A cache's progress: -100 file opened, -101 file finished and moved to the sent directory,
 * -102 flush done with nothing pending.
 */
public final class CacheEvent {
  public final ReportBase source;
  public final int code;

  /**
   * Nothing is checked: any int is accepted as code and source may be null.
   */
  public CacheEvent(ReportBase source, int code) {
    this.source = source;
    this.code = code;
  }
}
