/*
 * Shows one news item. onCreate logs an analytics event, takes the News from the launching intent,
 * loads an ad banner and renders the item into a WebView. It renders by filling the tokens of an
 * HTML template held as a raw resource. The options menu shares the item's title, share text and
 * link, and any other item acts as back.
 */
package br.com.brivoro.timtorcedor.activitys;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import br.com.brivoro.timtorcedor.R;
import br.com.brivoro.timtorcedor.helpers.AnalyticsHelper;
import br.com.brivoro.timtorcedor.helpers.ShareHelper;
import br.com.brivoro.timtorcedor.helpers.publicidade.AdsBannerHelper;
import br.com.brivoro.timtorcedor.models.News;
import br.com.brivoro.timtorcedor.utils.HTMLParse;

public class OpenNewsActivity extends BaseActivity {
	private News news;
	private WebView webview;
	public static final String EXTRA_NEWS = OpenNewsActivity.class.getName() + "#news";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_news);
		
		AnalyticsHelper.sendTracker(this, AnalyticsHelper.NOTICIA_ABERTA);
				
		// The launching intent must carry extras holding a News under EXTRA_NEWS. The webview
		// field is set on the next line and buildNewsWebView needs both, so these lookups must
		// stay before the call at the end of onCreate.
		news = (News) getIntent().getExtras().get(EXTRA_NEWS);
		webview = (WebView) findViewById(R.id.news_webview);
		
		AdsBannerHelper.loadMopub(R.id.ads_banner, this);
		this.buildNewsWebView(this.news);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.share, menu);
	    return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	    return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		int itemID = menuItem.getItemId();
		
	    if (itemID == R.id.action_share) {
	    	
	    	ShareHelper helper = new ShareHelper(this);
	    	// Sharing reads the news field set in onCreate and also passes the window's root view.
	    	helper.shareText(news.title, news.shareContent(), news.link, getWindow().getDecorView().getRootView());
	    }else {
			// Every item other than share, the up button included, acts as back, and the method
			// always reports the event as handled.
			onBackPressed();
	    }
	    
	    return true;
	}

	
	@SuppressLint({ "SetJavaScriptEnabled", "SimpleDateFormat" })
	public void buildNewsWebView(News news) {
		HTMLParse htmlParse = new HTMLParse(this).useRawFileWith(R.raw.news_template);
		
		int intColor = this.getResources().getColor(R.color.team_text_default);
		// Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six upper-case hex digits.
		// For example, 0xFF336699 becomes "#336699" and 0x000A0B0C becomes "#0A0B0C".
		String stringColor = String.format("#%06X", (0xFFFFFF & intColor));
		
		htmlParse.replaceToken("%{color}", 				stringColor);
		// The title and the image URL are HTML-escaped before insertion, while the text goes in
		// unescaped so that its own markup renders as HTML.
		htmlParse.replaceToken("%{title}", 				news.title != null ? TextUtils.htmlEncode(news.title) : null);
		htmlParse.replaceToken("%{datetime_with_format}", news.date.newsFormat());
		htmlParse.replaceToken("%{text}", 				news.text);
		
		if (news.hasImage())
			htmlParse.replaceToken("%{img}", TextUtils.htmlEncode(news.imageUrl));
		else
			htmlParse.replaceToken("%{img}", "");
		
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setBackgroundColor(Color.TRANSPARENT);
		// The filled template is loaded as a UTF-8 string, and relative references inside it
		// resolve against the given file base URL.
		webview.loadDataWithBaseURL("file:///android_assets/", htmlParse.htmlContent, "text/html", "utf-8", null);
	}
}
