package android.support.v4.view;

import android.app.Fragment;
import android.content.Context;
import android.support.v13.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the support library's ViewPager: a layout that holds every page of its adapter and
 * shows the current one. It does not swipe; the action bar tabs switch pages.
 */
public class ViewPager extends FrameLayout {
    private final List<Object> pages = new ArrayList<>();
    private OnPageChangeListener listener;
    private int current = 0;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter adapter) {
        for (int position = 0; position < adapter.getCount(); position++) {
            // Creates every page at once, where the library's pager creates only those within the
            // offscreen limit of the current page.
            pages.add(adapter.instantiateItem(this, position));
        }
    }

    /** Every page stays alive, whatever the limit. */
    public void setOffscreenPageLimit(int limit) {
    }

    public void setOnPageChangeListener(OnPageChangeListener pageListener) {
        listener = pageListener;
    }

    public void setCurrentItem(int item) {
        if (item != current) {
            // The item is stored unclamped, unlike the library, which clamps it to the adapter's
            // range.
            current = item;
            showCurrent();
            if (listener != null) {
                listener.onPageSelected(item);
            }
        }
    }

    public int getCurrentItem() {
        return current;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        showCurrent();
    }

    /** Told when the current page changes. */
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }

    public static class SimpleOnPageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
        }
    }

    private void showCurrent() {
        for (int position = 0; position < pages.size(); position++) {
            View page = ((Fragment) pages.get(position)).getView();
            if (page != null) {
                page.setVisibility(position == current ? VISIBLE : GONE);
            }
        }
    }
}
