package android.support.v7.widget;

/**
 * Stub of the shrunk support library's SearchView.OnQueryTextListener.
 */
public interface o {
    boolean a_(String query);

    boolean b(String newText);
}
