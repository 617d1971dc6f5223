package android.support.v7.a;

import android.support.v4.app.aa;

/**
 * Stub of the shrunk support library's ActionBar.TabListener.
 */
public interface f {
    void a(e tab, aa ft);

    void b(e tab, aa ft);

    void c(e tab, aa ft);
}
