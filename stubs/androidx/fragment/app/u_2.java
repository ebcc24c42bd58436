// Stand-in for a support-library callback: what ListRegistry.deliver hands each item to.
package androidx.fragment.app;

public interface u_2 {
    void accept(Object item);
}
