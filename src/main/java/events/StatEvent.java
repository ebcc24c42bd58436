/*
 * Adds nothing to Event except its type, so listeners can tell the two apart.
 */
package events;

// An event that counts something the user did, such as opening a fullscreen video.
public class StatEvent extends Event {
    public StatEvent(int id) {
        super(id);
    }
}
