package common.async.tasks;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the maker's common.async.tasks TaskTracker: keeps the tasks handed to it so that
 * clear() can cancel them all.
 */
public class TaskTracker {

    private final List<AsyncTask<?, ?, ?>> tasks = new ArrayList<>();

    public synchronized <T extends AsyncTask<?, ?, ?>> T add(T task) {
        tasks.add(task);
        return task;
    }

    public synchronized void clear() {
        for (AsyncTask<?, ?, ?> task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }
}
