/*
 * Callback type whose one method receives the ActionRequest it concerns.
 */
package action;

public interface ActionCallback {
    void onChanged(ActionRequest request);
}
