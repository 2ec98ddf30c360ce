/*
 * Adds an endless-scrolling footer to any ListAdapter. Positions below wrapped.getCount() pass
 * straight through, and the one extra position is the pending row. Showing that row triggers a
 * load, so loading follows the list being scrolled to its end rather than an explicit call.
 * keepOnAppending decides whether the extra row exists, and isLoading blocks a second request
 * while one runs. A subclass supplies the row, the fetch and the append, and the fetch result
 * decides whether the footer stays.
 */
package com.weldenia.govt.oib.custom;

import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.weldenia.govt.oib.utils.OIB;

/**
 * Wraps a list adapter and, while more rows may come, adds one pending row at the end. When that
 * row is first shown, cacheInBackground() is asked for more: on the UI thread after
 * setRunInBackground(false), otherwise in an AsyncTask. Its result says whether to keep appending;
 * false drops the pending row for good. onDataReady() ends a request: it calls appendCachedData(),
 * clears the in-flight state and refreshes the list. The pending row is not clickable.
 */
public abstract class EndlessAdapter extends BaseAdapter {
	private static String TAG = EndlessAdapter.class.getSimpleName();

	/**
	 * The adapter whose rows fill every position except the last one while keepOnAppending is
	 * true.
	 */
	private final ListAdapter wrapped;
	/**
	 * True while the pending row is part of the list.
	 */
	private boolean keepOnAppending = true;
	/**
	 * True from the start of a request until onDataReady (or the end of appending).
	 */
	private boolean isLoading = false;
	private boolean runInBackground = true;
	/**
	 * Bound to the main looper, so runnables posted from getView run on the UI thread after the
	 * current layout pass.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public EndlessAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
		// Forwarding the wrapped adapter's change and invalidate events makes the list re-query
		// this adapter whenever the wrapped data changes, which keeps the pending row at the new
		// end.
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Builds the row shown while more rows are awaited.
	 */
	protected abstract View getPendingView(ViewGroup parent);

	/**
	 * Asks for more rows; returns whether to keep appending. Runs on the UI thread after
	 * setRunInBackground(false), otherwise in a background thread.
	 */
	protected abstract boolean cacheInBackground() throws Exception;

	/**
	 * Adds what cacheInBackground fetched to the wrapped adapter; runs on the UI thread.
	 */
	protected abstract void appendCachedData();

	/**
	 * Chooses whether cacheInBackground runs in an AsyncTask (true, the default) or on the UI thread.
	 */
	public void setRunInBackground(boolean runInBackground) {
		this.runInBackground = runInBackground;
	}

	/**
	 * Ends the current request: appends the cached data and refreshes the list, whose pending row
	 * then asks for the next batch when shown again.
	 */
	public void onDataReady() {
		// appendCachedData runs before isLoading is cleared, so any getView for the pending row
		// during the append cannot start another request.
		appendCachedData();
		isLoading = false;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Example: 20 wrapped rows give 21 while appending, and 20 once keepOnAppending turns
		// false.
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// The pending row has no item; with 20 wrapped rows, position 20 returns null.
		return position < wrapped.getCount() ? wrapped.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// -1 marks the pending row's id.
		return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		// The pending row needs no slot of its own because its type is IGNORE_ITEM_VIEW_TYPE,
		// which is not counted.
		return wrapped.getViewTypeCount();
	}

	/**
	 * The pending row is never recycled into the wrapped adapter's rows.
	 */
	@Override
	public int getItemViewType(int position) {
		return position < wrapped.getCount() ? wrapped.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because the pending row is disabled, which makes the list ask isEnabled for each
		// position.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Short-circuits, so the wrapped adapter is never asked about the pending position.
		return position < wrapped.getCount() && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < wrapped.getCount()) {
			return wrapped.getView(position, convertView, parent);
		}
		// convertView is ignored here, and a fresh pending view is built every time the row is
		// shown.
		View pendingView = getPendingView(parent);
		// Only the first showing of the pending row in each request starts a fetch; later showings
		// while isLoading is true just return the view.
		if (!isLoading) {
			isLoading = true;
			if (runInBackground) {
				new AppendTask().execute();
			} else {
				boolean more = false;
				try {
					// Runs synchronously inside getView. When it returns true, isLoading stays set
					// and no new request starts until onDataReady is called.
					more = cacheInBackground();
				} catch (Exception e) {
					// A failure counts as no more rows, since more is still false.
					OIB.showLog(TAG, "Exception::" + e);
				}
				if (!more) {
					// The list is being laid out now, so the row is dropped right after.
					handler.post(new Runnable() {
						@Override
						public void run() {
							keepOnAppending = false;
							isLoading = false;
							notifyDataSetChanged();
						}
					});
				}
			}
		}
		return pendingView;
	}

	/**
	 * Background mode: runs cacheInBackground off the UI thread, then ends the request.
	 */
	private class AppendTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return cacheInBackground();
			} catch (Exception e) {
				OIB.showLog(TAG, "Exception::" + e);
				// A failed fetch ends appending just as a false result does.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean more) {
			if (!more) {
				// keepOnAppending is cleared before onDataReady, so its notifyDataSetChanged
				// already drops the pending row; for example, 21 rows become 20 plus whatever was
				// appended.
				keepOnAppending = false;
			}
			onDataReady();
		}
	}
}
