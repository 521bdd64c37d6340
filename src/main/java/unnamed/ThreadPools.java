/*
 * A process-wide singleton with three single-thread executors, one each for loading, searching and
 * downloading. Tasks of one kind run one at a time in the order they were submitted, while the
 * three kinds run alongside each other.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPools {
    private static final ThreadPools INSTANCE = new ThreadPools();
    private final ExecutorService load = Executors.newSingleThreadExecutor();
    private final ExecutorService search = Executors.newSingleThreadExecutor();
    private final ExecutorService download = Executors.newSingleThreadExecutor();

    public static ThreadPools getInstance() { return INSTANCE; }

    public ExecutorService getLoadExecutor() { return load; }

    public ExecutorService getSearchExecutor() { return search; }

    public ExecutorService getDownloadExecutor() { return download; }
}
