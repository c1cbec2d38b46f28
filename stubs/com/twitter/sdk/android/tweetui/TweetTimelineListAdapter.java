/*
 * Stand-in for Twitter Kit tweetui's TweetTimelineListAdapter, which no registry serves here: the
 * search service can't be had, so this is a ListAdapter with no rows.
 */
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class TweetTimelineListAdapter extends BaseAdapter {

	private final SearchTimeline timeline;

	public TweetTimelineListAdapter(Context context, SearchTimeline timeline) {
		this.timeline = timeline;
	}

	@Override
	public int getCount() {
		// Always 0; Twitter Kit counts fetched tweets.
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}
}
