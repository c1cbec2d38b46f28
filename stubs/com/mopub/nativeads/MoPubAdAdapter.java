/*
 * Stand-in for MoPub's MoPubAdAdapter, which no registry serves here: no native ads are served,
 * so it wraps the given adapter transparently and shows exactly its rows.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Forwards each call to the wrapped adapter, so the list shows exactly its rows, unlike MoPub's
 * class, which inserts native ad rows.
 */
public class MoPubAdAdapter extends BaseAdapter {

	private final Adapter adapter;
	private MoPubNativeAdRenderer adRenderer;

	/**
	 * This stub ignores the context and positioning.
	 */
	public MoPubAdAdapter(Context context, Adapter adapter, MoPubNativeAdPositioning.MoPubServerPositioning adPositioning) {
		this.adapter = adapter;
	}

	/**
	 * The renderer is stored but never used.
	 */
	public void registerAdRenderer(MoPubNativeAdRenderer adRenderer) {
		this.adRenderer = adRenderer;
	}

	@Override
	public int getCount() {
		return adapter.getCount();
	}

	@Override
	public Object getItem(int position) {
		return adapter.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return adapter.getItemId(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return adapter.getView(position, convertView, parent);
	}

	@Override
	public int getViewTypeCount() {
		return adapter.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return adapter.getItemViewType(position);
	}

	@Override
	public boolean hasStableIds() {
		return adapter.hasStableIds();
	}

	@Override
	public boolean isEnabled(int position) {
		return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).isEnabled(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return !(adapter instanceof ListAdapter) || ((ListAdapter) adapter).areAllItemsEnabled();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		adapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		adapter.unregisterDataSetObserver(observer);
	}
}
