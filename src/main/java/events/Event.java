/*
 * An event that carries only an integer id, which cannot change.
 */
package events;

public class Event {
    public final int id;

    public Event(int id) {
        this.id = id;
    }
}
