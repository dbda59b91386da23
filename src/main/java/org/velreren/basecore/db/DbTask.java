package org.velreren.basecore.db;

/**
 * A piece of database work for DbExecutor; the listener, when given, hears when it has run.
 */
public abstract class DbTask implements Runnable {

    public interface Listener {
        void onDone(DbTask task);
    }

    private final Listener listener;

    public DbTask(Listener listener) {
        this.listener = listener;
    }

    protected abstract void onExecute();

    @Override
    public final void run() {
        onExecute();
        if (listener != null) {
            listener.onDone(this);
        }
    }
}
