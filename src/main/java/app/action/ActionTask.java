/*
 * A no-argument, no-result unit of work with a single perform method.
 */
package app.action;

// What a click of an ActionClickListener of kind 0 runs.
public interface ActionTask {
    void perform();
}
