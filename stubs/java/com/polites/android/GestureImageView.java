package com.polites.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Stand-in for the gesture image view library's GestureImageView: an
 * ImageView that shows its bitmap fitted to the view and zooms it with a pinch.
 */
public class GestureImageView extends ImageView {

	private static final float MAX_SCALE = 5f;

	private final Matrix matrix = new Matrix();
	private float scale = 1f;
	private ScaleGestureDetector detector;

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector d) {
				float factor = Math.min(d.getScaleFactor(), MAX_SCALE / scale);
				if (scale * factor <= 1f) {
					fit();
				} else {
					scale *= factor;
					matrix.postScale(factor, factor, d.getFocusX(), d.getFocusY());
					setImageMatrix(matrix);
				}
				return true;
			}
		});
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the pinch is handled, so a drag never pans a zoomed image, unlike the library's
		// view, which pans it.
		detector.onTouchEvent(event);
		return true;
	}

	/** Shows the whole image centred in the view, unzoomed. */
	private void fit() {
		scale = 1f;
		matrix.reset();
		Drawable d = getDrawable();
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0) {
			matrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		setImageMatrix(matrix);
	}
}
