package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stub of the shrunk support library's ListFragment, over the Fragment stub: its view is one
 * ListView that shows the adapter, which may be set before the view exists.
 */
public class ae extends Fragment {
    private ListView listView;
    private ListAdapter adapter;

    public ListView A() {
        return listView;
    }

    public void a(ListAdapter listAdapter) {
        adapter = listAdapter;
        if (listView != null) {
            listView.setAdapter(listAdapter);
        }
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    public void a(ListView l, View v, int position, long id) {
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(c());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> a(listView, row, position, id));
        return listView;
    }
}
