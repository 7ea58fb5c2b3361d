package com.dalvovio.i2wenwen.models;

import java.util.LinkedList;

/**
 * A first-in first-out queue shared by the chat's download loop and the views that feed it.
 */
public class MyQueue {
    private final LinkedList<Object> items = new LinkedList<>();

    public synchronized void enQueue(Object item) {
        items.addLast(item);
    }

    /**
     * The oldest item, or null when the queue is empty.
     */
    public synchronized Object deQueue() {
        return items.pollFirst();
    }
}
