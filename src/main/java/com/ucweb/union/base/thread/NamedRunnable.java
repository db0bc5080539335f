package com.ucweb.union.base.thread;

/**
 * Runs a task under a formatted thread name and restores the previous name afterwards.
 */
public abstract class NamedRunnable implements Runnable {
    /**
     * The name used by {@code Thread} for this task.
     */
    private String name;

    /**
     * Create a new named runnable with the specified format and arguments. The arguments are
     * formatted using the same specified format and {@code String.format}.
     *
     * @param format The name used by {@code Thread} for this task.
     * @param args   Arguments used to replace format specifiers in {@code name}.
     */
    public NamedRunnable(String format, Object... args) {
        // The name is formatted once, here, not on each run.
        name = String.format(format, args);
    }

    public abstract void execute();

    @Override
    public final void run() {
        String oldName = Thread.currentThread().getName();
        // The thread name is restored in finally, so a pooled thread keeps its own name even if
        // execute() throws.
        Thread.currentThread().setName(name);
        try {
            execute();
        } finally {
            Thread.currentThread().setName(oldName);
        }
    }
}
