package android.support.v4.view;

/**
 * Stub of the shrunk support library's ViewPager page change listener.
 */
public class cf {
    public void a(int position) {
    }
}
