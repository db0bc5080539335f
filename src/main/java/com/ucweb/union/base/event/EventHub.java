/*
 * Hands events to subscribers on the main thread by reflection. register adds an object to a
 * copy-on-write list, and post queues delivery on a main-looper Handler. deliver then scans each
 * subscriber's public methods for onEventMainThread with one parameter that the event is an
 * instance of. A subscriber with several matching overloads gets the event once per match.
 * Exceptions thrown inside a subscriber are logged rather than rethrown, and the two builder flags
 * only switch that logging on or off.
 */
package com.ucweb.union.base.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Event bus: post() hands the event, on the main thread, to every registered subscriber's public
 * onEventMainThread method whose parameter type fits it.
 */
public final class EventHub {
    private static final String TAG = "EventHub";

    /**
     * Copy-on-write, so register can run on any thread while deliver iterates on the main thread;
     * an object registered twice is called twice.
     */
    private final List<Object> subscribers = new CopyOnWriteArrayList<Object>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final boolean logExceptions;
    private final boolean logNoSubscribers;

    EventHub(EventHubBuilder builder) {
        logExceptions = builder.logExceptions;
        logNoSubscribers = builder.logNoSubscribers;
    }

    public static EventHubBuilder builder() {
        return new EventHubBuilder();
    }

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    /**
     * Always deferred: even from the main thread, subscribers run in a later message, not before
     * post returns.
     */
    public void post(final Object event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(event);
            }
        });
    }

    private void deliver(Object event) {
        boolean delivered = false;
        for (Object subscriber : subscribers) {
            for (Method method : subscriber.getClass().getMethods()) {
                Class<?>[] types = method.getParameterTypes();
                // isInstance lets a handler taking a supertype receive subclasses; a null event
                // matches nothing and ends in the no-subscriber log.
                if (!method.getName().equals("onEventMainThread") || types.length != 1 || !types[0].isInstance(event)) {
                    continue;
                }
                // Set as soon as a method matches, even if the call then throws.
                delivered = true;
                try {
                    method.invoke(subscriber, event);
                } catch (InvocationTargetException e) {
                    if (logExceptions) {
                        Log.w(TAG, "Subscriber failed on " + event, e.getCause());
                    }
                } catch (IllegalAccessException e) {
                    if (logExceptions) {
                        Log.w(TAG, "Subscriber not reachable for " + event, e);
                    }
                }
            }
        }
        if (!delivered && logNoSubscribers) {
            Log.d(TAG, "No subscriber for " + event);
        }
    }
}
