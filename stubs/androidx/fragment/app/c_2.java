// Stand-in for the support library's start-up exception, which AppInitializer throws.
package androidx.fragment.app;

public class c_2 extends RuntimeException {
    public c_2(Throwable cause) {
        super(cause);
    }
}
