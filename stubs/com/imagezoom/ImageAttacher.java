/*
 * Stand-in for the com.imagezoom ImageAttacher library, which no registry serves here: a small
 * pinch-zoom for one ImageView. The image is first fitted to the view (centred); a pinch scales it
 * around the fingers, kept between MIN_ZOOM and MAX_ZOOM times that size. The matrix listener is
 * told the drawable's displayed rect; the tap listener the tap's relative position in the photo.
 */
package com.imagezoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class ImageAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	public static float MIN_ZOOM = 1.0f;
	public static float MAX_ZOOM = 3.0f;

	public interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private final Matrix baseMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private final ScaleGestureDetector scaleDetector;
	private final GestureDetector tapDetector;
	private OnMatrixChangedListener matrixChangeListener;
	private OnPhotoTapListener photoTapListener;

	public ImageAttacher(ImageView imageView) {
		this.imageView = imageView;
		scaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
						return true;
					}
				});
		tapDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				tapAt(e.getX(), e.getY());
				return true;
			}
		});
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		update();
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		this.matrixChangeListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		this.photoTapListener = listener;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		tapDetector.onTouchEvent(event);
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		update();
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		zoomMatrix.getValues(values);
		float scale = values[Matrix.MSCALE_X];
		float target = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, scale * factor));
		zoomMatrix.postScale(target / scale, target / scale,
				focusX - imageView.getPaddingLeft(), focusY - imageView.getPaddingTop());
		update();
	}

	private void tapAt(float x, float y) {
		RectF rect = displayRect();
		if (photoTapListener != null && rect != null && rect.contains(x, y)) {
			photoTapListener.onPhotoTap(imageView, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
		}
	}

	/** The drawable's rect, or null while there is no drawable with a size. */
	private RectF drawableRect() {
		Drawable drawable = imageView.getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return null;
		}
		return new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
	}

	/** The drawable's rect as shown in the view (view coordinates), or null while there is none. */
	private RectF displayRect() {
		RectF rect = drawableRect();
		if (rect != null) {
			drawMatrix.mapRect(rect);
			rect.offset(imageView.getPaddingLeft(), imageView.getPaddingTop());
		}
		return rect;
	}

	/** Fits the drawable to the view, applies the zoom and tells the matrix listener. */
	private void update() {
		RectF rect = drawableRect();
		int width = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
		int height = imageView.getHeight() - imageView.getPaddingTop() - imageView.getPaddingBottom();
		if (rect != null && width > 0 && height > 0) {
			baseMatrix.setRectToRect(rect, new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		imageView.setImageMatrix(drawMatrix);
		rect = displayRect();
		if (matrixChangeListener != null && rect != null) {
			matrixChangeListener.onMatrixChanged(rect);
		}
	}
}
