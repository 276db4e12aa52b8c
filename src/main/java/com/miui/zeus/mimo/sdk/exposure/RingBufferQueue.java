package com.miui.zeus.mimo.sdk.exposure;

import java.io.Serializable;
import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Queue;

import decoder.StringDecoder;

public final class RingBufferQueue<E> extends AbstractCollection<E> implements Queue<E>, Serializable {

    public int head = 0;
    public int tail = 0;
    public boolean full = false;

    public final E[] elements = (E[]) new Object[30];
    public final int capacity;

    public RingBufferQueue() {
        this.capacity = 30;
    }

    @Override
    public final boolean add(E e) {
        if (e == null) {
            throw new NullPointerException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        } else {
            if (size() == this.capacity) {
                remove();
            }
            this.elements[tail++] = e;
            if (tail >= this.capacity) {
                tail = 0;
            }
            if (tail == head) {
                full = true;
            }
        }
        return true;
    }

    @Override
    public final void clear() {
        full = false;
        head = tail = 0;
        Arrays.fill(elements, null);
    }

    @Override
    public final E element() {
        if (isEmpty()) {
            throw new NoSuchElementException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }
        return peek();
    }

    @Override
    public final boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public final Iterator<E> iterator() {
        return new Iterator<E>() {
            public int cursor = head;
            public int lastRet = -1;
            public boolean fullPending = full;

            @Override
            public final boolean hasNext() {
                return fullPending || cursor != tail;
            }

            @Override
            public final E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                fullPending = false;
                lastRet = cursor;
                cursor = cursor + 1 < capacity ? cursor + 1 : 0;
                return elements[lastRet];
            }

            @Override
            public final void remove() {
                if (lastRet == -1) {
                    throw new IllegalStateException();
                }
                if (lastRet == head) {
                    RingBufferQueue.this.remove();
                    lastRet = -1;
                    return;
                }

                // shift the following elements one slot back over the removed one
                int i = lastRet + 1;
                if (head < lastRet && i < tail) {
                    System.arraycopy(elements, i, elements, lastRet, tail - i);
                } else {
                    while (i != tail) {
                        if (i >= capacity) {
                            elements[i - 1] = elements[0];
                            i = 0;
                        } else {
                            elements[i - 1 < 0 ? capacity - 1 : i - 1] = elements[i];
                            i++;
                        }
                    }
                }

                lastRet = -1;
                tail = tail - 1 < 0 ? capacity - 1 : tail - 1;
                elements[tail] = null;
                full = false;
                cursor = cursor - 1 < 0 ? capacity - 1 : cursor - 1;
            }
        };
    }

    @Override
    public final boolean offer(E e) {
        add(e);
        return true;
    }

    @Override
    public final E peek() {
        if (isEmpty()) {
            return null;
        }
        return elements[head];
    }

    @Override
    public final E poll() {
        if (isEmpty()) {
            return null;
        }
        return remove();
    }

    @Override
    public final E remove() {
        if (isEmpty()) {
            throw new NoSuchElementException(StringDecoder.decode(new byte[]{}, new byte[]{}));
        }

        E e = elements[head];
        if (e != null) {
            head += 1;
            elements[head - 1] = null;
            if (head >= capacity) {
                head = 0;
            }
            full = false;
        }
        return e;
    }

    @Override
    public final int size() {
        return tail < head ? capacity - head + tail : tail == head ? full ? capacity : 0 : tail - head;
    }
}
