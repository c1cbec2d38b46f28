/*
 * Lists videos with a title, date and thumbnail, and hands each video's stream URL to an external
 * player. Tapping the row records an analytics event before playback, while tapping the play icon
 * starts playback directly without it.
 */
package br.com.brivoro.timtorcedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.models.Video;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VideosAdapter extends ArrayAdapter<Video> {

	private LayoutInflater inflater;
	private List<Video> datasource;
	private Activity ownerActivity;

	public VideosAdapter(Context context, List<Video> objects) {
		super(context, 0, objects);
		this.inflater = LayoutInflater.from(context);
		this.datasource = objects;
		// Both click handlers start activities through this cast, so the context must be an
		// Activity.
		this.ownerActivity = (Activity) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = inflater.inflate(R.layout.adapter_videos, parent, false);

		final Video video = getVideos(position);

		// Title
		TextView title = (TextView)view.findViewById(R.id.adapter_videos_title);
		title.setText(video.title);

		// Published At
		TextView date = (TextView)view.findViewById(R.id.adapter_videos_date);
		date.setText(video.date.publishedAt());

		// Show top divider
		if (position == 0){
			TextView dividerTop = (TextView)view.findViewById(R.id.adapter_divider_top);
			dividerTop.setVisibility(View.VISIBLE);
		}

		ImageView imagePlay = (ImageView) view.findViewById(R.id.adapter_videos_play);
		imagePlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// An ACTION_VIEW intent typed video/mp4 lets the system pick a player;
				// startActivity throws ActivityNotFoundException when no installed app accepts it.
				intent.setDataAndType( Uri.parse( video.urlStream) , "video/mp4");
				ownerActivity.startActivity(intent);
			}
		});

		// The thumbnail loads asynchronously through the image loader, and only when the video has
		// one.
		if (video.hasThumbnail()){
			ImageView image = (ImageView)view.findViewById(R.id.adapter_videos_imageview);
			ImageLoader.getInstance().displayImage(video.thumbnail, image);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Analytics
				String videoTrack = String.format(AnalyticsHelper.VIDEO,  video.title);
				AnalyticsHelper.sendTracker(ownerActivity, videoTrack);

				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType( Uri.parse( video.urlStream) , "video/mp4");
				ownerActivity.startActivity(intent);
			}
		});

		return view;
	}

	@Override
	public int getCount() {
		return datasource.size();
	}

	/**
	 * Indexes the list directly, so positions at or beyond getCount throw
	 * IndexOutOfBoundsException.
	 */
	public Video getVideos(int position) {
		return datasource.get(position);
	}

}
