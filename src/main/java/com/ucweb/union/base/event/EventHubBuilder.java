/*
 * Both log flags default to true; build passes them to a new EventHub.
 */
package com.ucweb.union.base.event;

public final class EventHubBuilder {
    public boolean logExceptions = true;
    public boolean logNoSubscribers = true;

    public EventHub build() {
        return new EventHub(this);
    }
}
