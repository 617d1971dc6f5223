package android.support.v4.app;

import android.app.FragmentTransaction;

/**
 * Stub of the shrunk support library's FragmentTransaction: hands each call to
 * android.app.FragmentTransaction.
 */
public class aa {
    private final FragmentTransaction transaction;

    public aa(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public aa a(int containerId, Fragment fragment, String tag) {
        transaction.add(containerId, fragment, tag);
        return this;
    }

    public int b() {
        return transaction.commit();
    }
}
