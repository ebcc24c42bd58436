/*
 * Holds the single ClassRegistry instance shared by every download and the stop button.
 */
package app.request;

public final class RegistryHolder {
    public static final ClassRegistry instance = new ClassRegistry();

    private RegistryHolder() {
    }
}
