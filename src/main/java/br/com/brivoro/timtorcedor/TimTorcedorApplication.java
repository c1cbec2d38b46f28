/*
 * Sets up process-wide state when the app starts. It keeps the application context in a static
 * field and reads the club's identity strings from resources. It hands a Team built from those
 * strings to the shared TimTorcedorManager, then initializes the image loader with memory and disk
 * caches and its own HTTP client. The static context must be set before configureImageLoader runs,
 * because that method reads it. The accessors return the values read in onCreate, and getIdTime
 * maps the club abbreviation to a number.
 */
package br.com.brivoro.timtorcedor;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import br.com.brivoro.timtorcedor.models.Team;

import java.io.File;

import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class TimTorcedorApplication extends Application {
	
	/**
	 * Static so code without a Context can reach it through globalApplicationContext(); it stays
	 * null until onCreate runs.
	 */
	public static Context globalApplicationContext;
	protected String time;
	protected String screenName;
	protected String sigla;
	protected String artigo;
	/**
	 * Filled only when getIdTime is called; onCreate leaves it at 0.
	 */
	protected int idTime;
	protected String nickname;
	protected String adUnitMopub;
	protected TimTorcedorManager manager;
	
    @Override
    public void onCreate() {
    	super.onCreate();
    	
    	// Assigned first because configureImageLoader below reads this field.
    	globalApplicationContext = getApplicationContext();
    	
    	time = getString(R.string.club_time);
    	screenName = getString(R.string.club_screen_name);
    	sigla = getString(R.string.club_sigla);
    	artigo = getString(R.string.club_artigo);
    	nickname = getString(R.string.club_nickname);
    	adUnitMopub = getString(R.string.club_ad_unit_mopub);
    	// The first getInstance call also loads the token and flags from preferences; the team set
    	// here is later partly updated by the manager's update.
    	manager = TimTorcedorManager.getInstance(this);
    	manager.team = new Team(time, screenName, sigla, nickname);
    	
    	configureImageLoader();
    	
    }
    
    /**
     * Configura o universal image loader para caching das imagens.
     */
	private void configureImageLoader() {
		File cacheDir = StorageUtils
				.getCacheDirectory(globalApplicationContext);

		// An empty URI and a failed load both show the default drawable; images are cached in
		// memory and on disk and start loading with no delay.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.escudo_default)
				.showImageOnFail(R.drawable.escudo_default)
				.cacheInMemory(true).cacheOnDisc(true)
				.delayBeforeLoading(0)
				.build();

		// socket configs
		final HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setStaleCheckingEnabled(httpParams, false);
		// Both timeouts are in milliseconds, so 10000 gives 10 seconds to connect and 10 seconds
		// of socket inactivity.
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		HttpConnectionParams.setSocketBufferSize(httpParams, 8192);
		// Redirects are not followed, so a redirect response reaches the downloader as it is.
		HttpClientParams.setRedirecting(httpParams, false);
		HttpProtocolParams.setUserAgent(httpParams,
				"some_randome_user_agent");

		// http protocol
		final SchemeRegistry schemeRegistry = new SchemeRegistry();
		schemeRegistry.register(new Scheme("http", PlainSocketFactory
				.getSocketFactory(), 80));
		schemeRegistry.register(new Scheme("https", SSLSocketFactory
				.getSocketFactory(), 443));

		// client instance
		final ClientConnectionManager manager = new ThreadSafeClientConnManager(
				httpParams, schemeRegistry);
		final DefaultHttpClient httpClient = new DefaultHttpClient(manager,
				httpParams);

		// Disk copies are stored at most 480x800 as PNG at quality 75. The memory LRU holds 2 MB
		// (2*1024*1024 = 2,097,152 bytes) and the disk cache 50 MB. Only one size of each image is
		// kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				globalApplicationContext)
				.defaultDisplayImageOptions(defaultOptions)
				.discCacheExtraOptions(480, 800, Bitmap.CompressFormat.PNG, 75, null)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024)
				.discCache(new TotalSizeLimitedDiscCache(cacheDir, 50 * 1024 * 1024))
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100)
				.imageDownloader(
						new HttpClientImageDownloader(
								globalApplicationContext, httpClient)).build();
		// Must run before any ImageLoader display call; doing it in onCreate ensures that.
		ImageLoader.getInstance().init(config);

	}
	 
	/**
     * Gerencia singleton statico do contexto da aplicação
     * @return Contexto global
     */
    public static Context globalApplicationContext() {
    	// Throws instead of returning null when called before onCreate has stored the context.
    	if (globalApplicationContext == null) {
    		 throw new IllegalStateException("Application still was initialized. onCreate should be called before.");
    	}
    	
    	return globalApplicationContext;
    }
    
    
    public String teamName() {
    	return this.time;
    }
    
    public String teamScreenName() {
    	return this.screenName;
    }
    
    public String teamSigla() {
    	return this.sigla;
    }
    
    public String artigo() {
    	return this.artigo;
    }
    
    public String nickname() {
    	return this.nickname;
    }
    
    public String adUnitMopub() {
    	return this.adUnitMopub;
    }
    
    /**
     * Recomputes on every call by comparing sigla with each abbreviation, ignoring case, so "cru"
     * yields 4; an abbreviation that matches none leaves 0. The result is also stored in idTime.
     */
    public int getIdTime() {
    	 this.idTime = 0;
    	 if (sigla.equalsIgnoreCase("CAM")) {
			 this.idTime = 1;
		 }
		 	if (sigla.equalsIgnoreCase("BAH")) {
		 		this.idTime = 2;
		 	}
		 	if (sigla.equalsIgnoreCase("COR")) {
		 		this.idTime = 3;
		 	}
		 	if (sigla.equalsIgnoreCase("CRU")) {
		 		this.idTime = 4;
		 	}
		 	if (sigla.equalsIgnoreCase("FLA")) {
		 		this.idTime = 5;
		 	}
		 	if (sigla.equalsIgnoreCase("GRE")) {
		 		this.idTime = 6;
		 	}
		 	if (sigla.equalsIgnoreCase("INT")) {
		 		this.idTime = 7;
		 	}
		 	if (sigla.equalsIgnoreCase("PAL")) {
		 		this.idTime = 8;
		 	}
		 	if (sigla.equalsIgnoreCase("SPA")) {
		 		this.idTime = 9;
		 	}
		 	if (sigla.equalsIgnoreCase("VAS")) {
		 		this.idTime = 10;
		 	}
		 	if (sigla.equalsIgnoreCase("VIT")) {
		 		this.idTime = 11;
		 	}
		 	return this.idTime;
    }
}
