/*
 * Shows news items as list rows, with the first item in a header layout, and opens the full item
 * in OpenNewsActivity when a row is tapped. The same list is handed to the ArrayAdapter superclass
 * and also kept here for the count and lookups.
 */
package br.com.brivoro.timtorcedor.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.activitys.OpenNewsActivity;
import br.com.brivoro.timtorcedor.models.News;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsAdapter extends ArrayAdapter<News> {

	private LayoutInflater inflater;
	private List<News> datasource;
	private Activity ownerActivity;
	private Context context;

	public NewsAdapter(Context context, List<News> objects) {
		super(context, 0, objects);
		this.inflater = LayoutInflater.from(context);
		this.datasource = objects;
		this.context = context;
		// The context must be an Activity, or this cast throws ClassCastException.
		this.ownerActivity = (Activity) context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position 0 gets the header layout, and every other position gets the regular one.
		int layout = getLayoutForNewsAtPosition(position);

		View view = inflater.inflate(layout, parent, false);
		final News news = getNews(position);

		// Title
		TextView title = (TextView)view.findViewById(R.id.adapter_news_title);
		title.setText(news.title);

		// Published At
		TextView publishedDate = (TextView)view.findViewById(R.id.adapter_news_publish_date);
		publishedDate.setText(news.date.publishedAt());

		// The image loads through the Universal Image Loader singleton only when the item has one;
		// otherwise the inflated image view is left untouched.
		if (news.hasImage()){
			ImageView imageview = (ImageView)view.findViewById(R.id.adapter_news_imageview);
			ImageLoader.getInstance().displayImage(news.imageUrl, imageview);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, OpenNewsActivity.class);
				// The whole News object travels as an extra, so it must be Serializable or
				// Parcelable.
				intent.putExtra(OpenNewsActivity.EXTRA_NEWS, news);

				ownerActivity.startActivity(intent);
			}
		});

		return view;
	}

	private int getLayoutForNewsAtPosition(int position) {
		int layout = R.layout.adapter_news;
		if (position == 0){
			layout = R.layout.adapter_header_news;
		}
		return layout;
	}

	@Override
	public int getCount() {
		return datasource.size();
	}

	public News getNews(int position) {
		return datasource.get(position);
	}

}
