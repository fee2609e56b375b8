/*
 * Merges concurrent requests of one kind. get hands out one instance per subclass, and request
 * queues each caller but starts requestAPI only when none is running. The private Answer then
 * passes the single result to every queued listener.
 */
package vng.com.gtsdk.core.network.request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One instance per subclass. While a request is running, later callers wait for its answer
 * instead of sending another.
 */
public abstract class SynchronizeBlock<T> {
    private static final Map<Class<?>, SynchronizeBlock<?>> blocks = new HashMap<>();
    private final List<RequestListenerSynchronize<T>> waiting = new ArrayList<>();
    private boolean running;

    /**
     * The method is synchronized on the class, so two threads asking at once get the same
     * instance. The subclass needs a no-argument constructor; otherwise this throws
     * IllegalArgumentException.
     */
    public static synchronized <S extends SynchronizeBlock<?>> S get(Class<S> cls) {
        SynchronizeBlock<?> block = blocks.get(cls);
        if (block == null) {
            try {
                block = cls.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(e);
            }
            blocks.put(cls, block);
        }
        return cls.cast(block);
    }

    public void request(RequestListenerSynchronize<T> listener, boolean isRetry) {
        synchronized (this) {
            waiting.add(listener);
            // A caller that arrives while a request is running only waits for that request's
            // answer; its own isRetry flag plays no part.
            if (running) return;
            running = true;
        }
        requestAPI(new Answer(), isRetry);
    }

    protected abstract void requestAPI(RequestListenerSynchronize<T> requestListener, boolean isRetry);

    private List<RequestListenerSynchronize<T>> takeWaiting() {
        synchronized (this) {
            // Copying and clearing the list under the lock resets the block before any callback
            // runs. A listener that asks again from its callback therefore starts a fresh request
            // instead of joining the one that just finished.
            List<RequestListenerSynchronize<T>> list = new ArrayList<>(waiting);
            waiting.clear();
            running = false;
            return list;
        }
    }

    private class Answer implements RequestListenerSynchronize<T> {
        @Override
        public void success(T result) {
            for (RequestListenerSynchronize<T> l : takeWaiting()) l.success(result);
        }

        @Override
        public void fail(Error err) {
            for (RequestListenerSynchronize<T> l : takeWaiting()) l.fail(err);
        }
    }
}
