/*
 * Holds one public, mutable callback reference and no logic of its own.
 */
package action;

public final class ActionRequest {
    public ActionCallback callback;
}
