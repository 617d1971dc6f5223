package android.support.v7.a;

/**
 * Stub of the shrunk support library's ActionBarActivity: the work is done by
 * android.app.Activity, its action bar and its fragment manager.
 */
public class g extends android.app.Activity {

    public a f() {
        android.app.ActionBar bar = getActionBar();
        return bar == null ? null : new a(bar);
    }

    public android.support.v4.app.p e() {
        return new android.support.v4.app.p(getFragmentManager());
    }
}
