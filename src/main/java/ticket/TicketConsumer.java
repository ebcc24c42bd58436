/*
 * A callback that takes one Ticket and returns nothing.
 */
package ticket;

public interface TicketConsumer {
    void accept(Ticket ticket);
}
