/*
 * Gives subclasses a lazily built event hub, with exception and no-subscriber logging turned off,
 * for posting cache events.
 */
package com.ucweb.union.filecache;

import com.ucweb.union.base.event.EventHub;
import com.ucweb.union.base.event.EventHubBuilder;

abstract public class ReportBase {
  private EventHub reporter;
  protected final void report(CacheEvent event) {
    // Events are dropped until getReporter has built the hub.
    if (this.reporter != null) {
      this.reporter.post(event);
    }
  }

  public final EventHub getReporter() {
    if (this.reporter == null) {
      EventHubBuilder builder = EventHub.builder();
      builder.logExceptions = false;
      builder.logNoSubscribers = false;
      this.reporter = builder.build();
    }
    return this.reporter;
  }

}
