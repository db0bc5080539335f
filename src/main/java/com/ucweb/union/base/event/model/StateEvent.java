/*
 * Carries a state and a command for one target; subscribers call isFor to check whether it
 * concerns them.
 */
package com.ucweb.union.base.event.model;

/**
 * A (state, command) pair addressed to one target.
 */
public final class StateEvent {
    private final Object target;
    public final int state;
    public final int command;

    public StateEvent(Object target, int state, int command) {
        this.target = target;
        this.state = state;
        this.command = command;
    }

    public boolean isFor(Object o) {
        // Identity, not equals: only the exact object given to the constructor matches.
        return target == o;
    }
}
