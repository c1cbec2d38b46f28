/*
 * Stand-in for MoPub's MoPubView, which no registry serves here: no ad network is reached.
 * loadAd() shows a plain placeholder banner (a solid shape with the word "Publicidade") and
 * tells the listener it loaded when an ad unit id is set, and fails with NO_FILL when none is.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class MoPubView extends View {

	/**
	 * Only loaded and failed are ever called here, unlike MoPub, where clicks, expands and
	 * collapses also report.
	 */
	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerClicked(MoPubView banner);

		void onBannerExpanded(MoPubView banner);

		void onBannerCollapsed(MoPubView banner);
	}

	private static final int BANNER_HEIGHT_DP = 50;
	private static final String LABEL = "Publicidade";

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String adUnitId;
	private BannerAdListener listener;
	private boolean loaded;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			loaded = adUnitId != null && adUnitId.length() > 0;
			requestLayout();
			invalidate();
			if (listener == null) {
				return;
			}
			if (loaded) {
				listener.onBannerLoaded(MoPubView.this);
			} else {
				listener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
			}
		}
	};

	public MoPubView(Context context) {
		this(context, null);
	}

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		shapePaint.setColor(Color.rgb(0x1f, 0x4e, 0x8c));
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(18 * density);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	/** The listener hears back on a later pass of the main loop, as with a real ad request. */
	public void loadAd() {
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	public void destroy() {
		handler.removeCallbacks(deliver);
		listener = null;
		loaded = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = loaded ? (int) (BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density) : 0;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!loaded) {
			return;
		}
		canvas.drawRect(0, 0, getWidth(), getHeight(), shapePaint);
		float baseline = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
		canvas.drawText(LABEL, getWidth() / 2f, baseline, textPaint);
	}
}
