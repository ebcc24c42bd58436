/*
 * Keeps a map of named raw lists and a pool of Ticket objects created up front. getTicket hands
 * out pooled tickets until the pool is empty, and nothing here puts one back.
 */
package app.webview2;

import androidx.core.util.Consumer;

import java.util.HashMap;
import java.util.LinkedList;

import ticket.Ticket;

// Named lists waiting to be delivered, and a fixed pool of tickets.
public final class ListRegistry {
    public final HashMap<String, LinkedList> lists = new HashMap<>();
    private final LinkedList<Ticket> pool = new LinkedList<>();

    public ListRegistry(int capacity) {
        for (int i = 0; i < capacity; i++) {
            pool.add(new Ticket());
        }
    }

    // A pooled ticket, or null when all are out.
    public Ticket getTicket() {
        // poll instead of remove, so an empty pool gives null instead of an exception.
        return pool.poll();
    }

    // Hands each item to the target in order, emptying the list.
    public static void deliver(LinkedList items, Consumer target) {
        // The list is drained in place, so the caller's list is empty afterwards; a target that
        // throws leaves the remaining items queued.
        while (!items.isEmpty()) {
            target.accept(items.removeFirst());
        }
    }
}
