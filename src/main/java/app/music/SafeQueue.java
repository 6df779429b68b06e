/*
 * Queue on QueueBase: offer delegates to insert, and remove throws NoSuchElementException when
 * dequeue yields null instead of returning it.
 */
package app.music;

import java.util.NoSuchElementException;

public final class SafeQueue<E> extends QueueBase<E> {

    @Override
    public boolean offer(E object) {
        return super.insert(object);
    }

    @Override
    public E remove() {
        E result = dequeue();
        if (result == null) {
            throw new NoSuchElementException();
        }
        return result;
    }
}
