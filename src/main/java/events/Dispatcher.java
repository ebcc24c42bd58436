/*
 * A single-method event callback, which the tests supply as a lambda.
 */
package events;

public interface Dispatcher {
    void dispatch(Event event);
}
