/*
 * A RecyclerView adapter for search results that always shows at least one row. Until setData is
 * called, every row shows a loading indicator. After setData, a null or empty list shows one "No
 * hay resultados." row with no click handler, and otherwise each row shows an item's name and
 * reports clicks to the OnSimpleItemClickListener.
 */
package com.talvetor.hangapp.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvetor.hangapp.R;
import com.talvetor.hangapp.models.SimpleSearchItem;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.List;

public class SimpleSearchAdapter extends RecyclerView.Adapter<SimpleSearchAdapter.Holder> {

	private Context mContext;
	private List<SimpleSearchItem> data;
	private OnSimpleItemClickListener mOnSimpleItemClickListener;

	/**
	 * Tells whether setData has been called at least once; this separates the loading state from
	 * the empty state, because data is null in the first and may be empty in the second.
	 */
	private boolean mLoaded = false;

	public SimpleSearchAdapter(Context mContext, OnSimpleItemClickListener onSimpleItemClickListener) {
		this.mContext = mContext;
		this.mOnSimpleItemClickListener = onSimpleItemClickListener;
	}

	public void setData(List<SimpleSearchItem> data) {
		this.data = data;
		// Any call marks the adapter as loaded, even with null or an empty list, which then shows
		// the no-results row.
		mLoaded = true;
	}

	@Override
	public int getItemCount() {
		// Returning 1 when there is no data leaves room for a single loader or no-results row;
		// with three items it returns 3.
		return isEmpty() ? 1 : data.size();
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(mContext).inflate(R.layout.item_search_result_entry, parent, false));
	}

	private boolean isEmpty() {
		return data == null || data.isEmpty();
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		if (!mLoaded) {
			holder.livSearchResultEntry.setVisibility(View.VISIBLE);
		} else {
			holder.livSearchResultEntry.setVisibility(View.GONE);
			if (isEmpty()) {
				holder.tvSearchResultEntry.setText("No hay resultados.");
				// The listener is cleared because a recycled holder may still carry a click
				// listener from an earlier result.
				holder.root.setOnClickListener(null);
			} else {
				// The item is captured in a final local, so the click reports the item bound at
				// bind time, not whatever is at this position later.
				final SimpleSearchItem item = data.get(position);
				holder.tvSearchResultEntry.setText(item.getName());
				holder.root.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						mOnSimpleItemClickListener.onClick(item);
					}
				});
			}
		}
	}

	public class Holder extends RecyclerView.ViewHolder {
		private View root;
		private AVLoadingIndicatorView livSearchResultEntry;
		private TextView tvSearchResultEntry;

		public Holder(View itemView) {
			super(itemView);
			this.root = itemView;
			this.livSearchResultEntry = (AVLoadingIndicatorView) itemView.findViewById(R.id.livSearchResultEntry);
			this.tvSearchResultEntry = (TextView) itemView.findViewById(R.id.tvSearchResultEntry);
		}
	}

	public interface OnSimpleItemClickListener {
		void onClick(SimpleSearchItem item);
	}
}
