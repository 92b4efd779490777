/*
 * Calls the listener's loadData once when the last row scrolls into view, showing the optional
 * loading view as a footer meanwhile. Any adapter change, data change or invalidation ends that
 * state, and only then can the next load start.
 */
package com.rensano.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that asks its listener for the next batch when the user scrolls to its last row, and
 * shows a loading footer until the list gets a new adapter or its data changes.
 */
public class EndlessListView<T> extends ListView implements AbsListView.OnScrollListener {

	public interface EndlessListener {
		void loadData();
	}

	private EndlessListener _listener;
	private View _loadingView;
	private boolean _loading = false;
	/**
	 * Stays false until the first non-idle scroll state, so a first page that already fits on
	 * screen does not start a load during layout; it is never reset.
	 */
	private boolean _scrolledByUser = false;

	/**
	 * The listener ends a load by changing the adapter's data and notifying it; without that
	 * notification the list stays loading and asks for nothing more.
	 */
	private final DataSetObserver _dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			stopLoading();
		}

		@Override
		public void onInvalidated() {
			stopLoading();
		}
	};

	public EndlessListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnScrollListener(this);
	}

	public void setListener(EndlessListener listener) {
		_listener = listener;
	}

	public void setLoadingView(int layoutResId) {
		_loadingView = LayoutInflater.from(getContext()).inflate(layoutResId, this, false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A pending load is ended first so its footer is removed; the observer then moves from the
		// old adapter to the new one.
		stopLoading();
		ListAdapter oldAdapter = getAdapter();
		if (oldAdapter != null) {
			oldAdapter.unregisterDataSetObserver(_dataObserver);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerDataSetObserver(_dataObserver);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (_listener == null || _loading || !_scrolledByUser || getAdapter() == null || totalItemCount == 0) {
			return;
		}
		// Example: rows 20 to 29 visible out of 30 gives 20 + 10 >= 30, so a load starts.
		if (firstVisibleItem + visibleItemCount >= totalItemCount) {
			_loading = true;
			if (_loadingView != null) {
				addFooterView(_loadingView, null, false);
			}
			_listener.loadData();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE) {
			_scrolledByUser = true;
		}
	}

	private void stopLoading() {
		if (_loading && _loadingView != null) {
			removeFooterView(_loadingView);
		}
		_loading = false;
	}

}
