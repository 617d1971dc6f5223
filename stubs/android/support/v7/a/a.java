package android.support.v7.a;

import android.app.ActionBar;

/**
 * Stub of the shrunk support library's ActionBar: hands each call to android.app.ActionBar.
 */
public class a {
    private final ActionBar bar;

    a(ActionBar bar) {
        this.bar = bar;
    }

    public void a(CharSequence title) {
        bar.setTitle(title);
    }

    public void b(CharSequence subtitle) {
        bar.setSubtitle(subtitle);
    }

    public void b(int navigationMode) {
        bar.setNavigationMode(navigationMode);
    }

    public e b() {
        return new e(bar.newTab());
    }

    public void a(e tab) {
        bar.addTab(tab.tab);
    }

    public e c(int position) {
        return new e(bar.getTabAt(position));
    }

    public e c() {
        ActionBar.Tab tab = bar.getSelectedTab();
        return tab == null ? null : new e(tab);
    }

    public void a(int position) {
        bar.setSelectedNavigationItem(position);
    }
}
