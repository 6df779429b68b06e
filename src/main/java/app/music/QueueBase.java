package app.music;

import java.util.concurrent.LinkedBlockingDeque;

/**
 * A blocking deque whose insert adds at the head, so the element inserted last is taken first.
 */
public class QueueBase<E> extends LinkedBlockingDeque<E> {

    /** Adds the element at the head; false when the deque is full. */
    protected boolean insert(E object) {
        return offerFirst(object);
    }

    /** Takes the head element, or null when the deque is empty. */
    protected E dequeue() {
        return pollFirst();
    }
}
