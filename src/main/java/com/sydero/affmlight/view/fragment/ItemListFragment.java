package com.sydero.affmlight.view.fragment;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Worker;

import com.sydero.affmlight.R;
import com.sydero.affmlight.framework.Model;
import com.sydero.affmlight.work.sync.MergeSyncWorkerHelper;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemListFragment<T extends Model> extends NavigationFragment {

    /**
     * Subclasses may change layoutId before onCreateView. The layout must contain list_view,
     * text_no_items and swipe_refresh.
     */
    protected int layoutId = R.layout.fragment_list;
    private ListView listView;
    private View emptyView;
    private SwipeRefreshLayout swipeLayout;
    protected List<T> items = new ArrayList<>();
    private Parcelable listState;
    protected ArrayAdapter<T> adapter;

    public List<T> getItems() {
        return items;
    }

    /**
     * The list is refilled in place, so an adapter built on getItems() sees the new contents. A
     * null argument throws.
     */
    public void setItems(List<T> items){
        this.items.clear();
        this.items.addAll(items);
    }

    /**
     * Called from onCreateView, so items must be loaded before then for the empty view to be
     * correct, and again after a reload.
     */
    private void updateEmptyState() {
        if (items.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

    public abstract ArrayAdapter<T> createAdapter();


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(layoutId, container, false);
        listView = view.findViewById(R.id.list_view);
        emptyView = view.findViewById(R.id.text_no_items);
        updateEmptyState();
        swipeLayout = view.findViewById(R.id.swipe_refresh);
        swipeLayout.setOnRefreshListener(this::onRefresh);
        return view;
    }

    /**
     * Runs the sync worker once; when it has finished, succeeded or not, reload refills the items,
     * the list shows them and the pull's spinner stops.
     */
    protected void syncAndReload(Class<? extends Worker> worker, Runnable reload) {
        MergeSyncWorkerHelper.getInstance().enqueueAndObserve(worker).observe(this, workInfo -> {
            if (MergeSyncWorkerHelper.isFinished(workInfo)) {
                reload.run();
                adapter.notifyDataSetChanged();
                updateEmptyState();
                swipeLayout.setRefreshing(false);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // The scroll state is saved here and restored in onResume after the adapter is set again.
        listState = listView.onSaveInstanceState();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // createAdapter is called on every onResume, so subclasses decide whether it returns a new
        // adapter or a cached one.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onItemClick);
        if (listState != null) {
            listView.onRestoreInstanceState(listState);
        }
    }
}
