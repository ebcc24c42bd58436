/*
 * An empty marker type with no state, passed to a TicketConsumer.
 */
package ticket;

public final class Ticket {
}
