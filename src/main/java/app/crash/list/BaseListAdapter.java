/*
 * Generic ListView adapter that keeps its own copy of the items, inflates one layout per row and
 * leaves filling each row to the subclass's bindView. getView reuses a recycled row when one is
 * given and attaches a ViewHolder to the row as its tag. The holder caches findViewById results by
 * id, so later binds of a recycled row skip the view-tree search.
 */
package app.crash.list;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

	public List<T> items = new ArrayList<T>();
	public LayoutInflater inflater;

	public int layoutId;

	public ViewGroup itemParent;
	public boolean inflateWithoutParent = true;

	public ViewGroup parent;

	/**
	 * The items are copied, so later changes to the caller's list show only after setItems; items
	 * must not be null.
	 */
	public BaseListAdapter(List<T> items, Context context, int layoutId) {
		this.items.clear();
		this.items.addAll(items);
		this.inflater=LayoutInflater.from(context);
		this.layoutId = layoutId;

	}
	public void setItems(List<T> items) {
		this.items.clear();
		this.items.addAll(items);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across setItems.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		this.parent = parent;

		if (view == null) {
			// With a null root, the layout's own root LayoutParams are dropped; inflating against
			// itemParent without attaching keeps them, which only takes effect once itemParent is
			// set.
			if (inflateWithoutParent) {
				view = inflater.inflate(layoutId, null);
			} else {
				view = inflater.inflate(layoutId, itemParent, false);
			}
		}
		ViewHolder holder = ViewHolder.from(view);
		T item = getItem(position);

		bindView(holder, item);

		return view;
	}
	public abstract void bindView(ViewHolder holder, T item);

	public static class ViewHolder {

		public View itemView;

		public SparseArray<View> views;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
			this.views = new SparseArray<View>();
			itemView.setTag(views);
		}

		public static ViewHolder from(View itemView) {
			ViewHolder holder = (ViewHolder) itemView.getTag();
			if (holder == null) {
				holder = new ViewHolder(itemView);
				itemView.setTag(holder);
			}
			return holder;
		}

		public View findView(int id) {
			// An id not found in the row caches null, so it is searched again on the next call.
			View view = views.get(id);
			if (view == null) {
				view = itemView.findViewById(id);
				views.put(id, view);
			}
			return view;
		}
		public ImageView findImageView(int id) {
			return (ImageView) findView(id);
		}
		public TextView findTextView(int id) {
			return (TextView) findView(id);
		}
	}

}
