package com.obralix.videodownloader.util;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.obralix.videodownloader.pro.R;

/**
 * Links click handling to a RecyclerView. The instance is stored as a view tag, so each
 * RecyclerView has at most one.
 */
public class ItemClickSupport {

	private final RecyclerView recyclerView;
	private OnItemClickListener clickListener;
	private OnItemLongClickListener longClickListener;

	/**
	 * The position and id are looked up at click time, not when the handler is set.
	 */
	private View.OnClickListener itemClickHandler = new View.OnClickListener() {
		public void onClick(View v) {
			if (clickListener != null) {
				int position = recyclerView.getChildAdapterPosition(v);
				long id = recyclerView.getChildItemId(v);
				clickListener.onItemClick(recyclerView, v, position, id);
			}
		}
	};
	private View.OnLongClickListener itemLongClickHandler = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			if (longClickListener != null) {
				int position = recyclerView.getChildAdapterPosition(v);
				long id = recyclerView.getChildItemId(v);
				return longClickListener.onItemLongClick(recyclerView, v, position, id);
			}
			// With no listener the long click is not consumed.
			return false;
		}
	};
	/**
	 * Handlers are set on each child as it attaches, and only for listeners that are non-null at
	 * that moment. Children already attached keep whatever they had.
	 */
	private RecyclerView.OnChildAttachStateChangeListener childAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
		@Override
		public void onChildViewAttachedToWindow(View view) {
			if (clickListener != null) {
				view.setOnClickListener(itemClickHandler);
			}
			if (longClickListener != null) {
				view.setOnLongClickListener(itemLongClickHandler);
			}
		}

		@Override
		public void onChildViewDetachedFromWindow(View view) {
			if (clickListener != null) {
				view.setOnClickListener(null);
			}
			if (longClickListener != null) {
				view.setOnLongClickListener(null);
			}
		}
	};

	/**
	 * Private. Instances are obtained through attachTo, which keeps the one-per-view tag in step.
	 */
	private ItemClickSupport(RecyclerView view) {
		recyclerView = view;
	}

	/**
	 * A repeated call returns the stored instance and adds no second child listener.
	 */
	public static ItemClickSupport attachTo(RecyclerView view) {
		ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
		if (support == null) {
			support = new ItemClickSupport(view);

			support.attachListeners(view);
		} else {
			Log.w("ItemClickSupport", "RecyclerView already has ItemClickSupport.");
		}
		return support;
	}

	private void attachListeners(RecyclerView recyclerView) {
		recyclerView.setTag(R.id.item_click_support, this);
		recyclerView.addOnChildAttachStateChangeListener(childAttachListener);
	}

	/**
	 * Set this before children attach, because children attached earlier never receive the click
	 * handler. Returns this so calls can be chained.
	 */
	public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
		clickListener = listener;
		return this;
	}

	/**
	 * Set this before children attach, because children attached earlier never receive the
	 * long-click handler. Returns this so calls can be chained.
	 */
	public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
		longClickListener = listener;
		return this;
	}

	/**
	 * Interface definition for a callback to be invoked when an item in the
	 * RecyclerView has been long clicked.
	 */
	public interface OnItemLongClickListener {

		/**
		 * Callback method to be invoked when an item in the RecyclerView has
		 * been long clicked.
		 * <p/>
		 * Implementers can call getAdapterPosition() if they need to access the
		 * position for the selected item.
		 *
		 * @param recyclerView The RecyclerView where the click happened.
		 * @param view         The view that was clicked.
		 * @param position     The position of the view in the RecyclerView.
		 * @param id           The id of the view in the RecyclerView.
		 * @return true if the callback consumed the long click, false otherwise.
		 */
		boolean onItemLongClick(RecyclerView recyclerView, View view, int position, long id);
	}

	/**
	 * Interface definition for a callback to be invoked when an item in the
	 * RecyclerView has been clicked.
	 */
	public interface OnItemClickListener {

		/**
		 * Callback method to be invoked when an item in the RecyclerView has
		 * been clicked.
		 * <p/>
		 * Implementers can call getAdapterPosition() if they need to access the
		 * position for the selected item.
		 *
		 * @param recyclerView The RecyclerView where the click happened
		 * @param view         The view that was clicked
		 * @param position     The position of the view in the RecyclerView
		 * @param id           The id of the view in the RecyclerView
		 */
		void onItemClick(RecyclerView recyclerView, View view, int position, long id);
	}
}
