/*
 * A Gallery that shares horizontal drags and flings with the zoomable image inside the selected
 * item. While a single item fills the view, touches go to the item's GestureImageView listener,
 * and GlobalData.isHandlerGallery is true from down until up or cancel. onScroll and onFling read
 * the image's matrix translation and scaled width and compare them with the screen width that
 * GlobalData gives for the current orientation. The gallery moves only when the image fits the
 * screen or its edge has been reached; otherwise the image pans. Each item is expected to be a
 * RelativeLayout holding image_gallery_item_image and image_gallery_item_gif_image.
 */
package com.ixvitro.bqpublic.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.RelativeLayout;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.view.gestureimageview.GestureImageView;
import com.util.androidgiflib.GifImageView;

public class ImageGalleryView extends Gallery {
	
	private GestureImageView imageView = null;
	private GifImageView gifImageView = null;
	private View layoutView;
	/**
	 * Set by the touch listener when the image listener consumed the event, and read by onFling to
	 * suppress the gallery's fling; only the two-argument constructor installs that listener, so
	 * with the other constructors it stays false.
	 */
	private boolean isInHandler = false;
	/**
	 * Selects which screen width GlobalData returns; it stays false until setIsLandscape is
	 * called.
	 */
	private boolean isLandscape = false;

	public ImageGalleryView(Context context) {
		super(context);
	}

	public ImageGalleryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setOnTouchListener(new OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				// Equal first and last visible positions mean one item fills the gallery, so no
				// item transition is in progress.
				if (getLastVisiblePosition() == getFirstVisiblePosition()) {
					switch (ev.getAction()) {
					case MotionEvent.ACTION_DOWN:
						GlobalData.isHandlerGallery = true;
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						GlobalData.isHandlerGallery = false;
						break;
					}

					// The cached image views are refreshed on every event, because the selected
					// item changes as the gallery moves.
					layoutView = getSelectedView();
					if (layoutView instanceof RelativeLayout) {
						imageView = (GestureImageView) layoutView.findViewById(R.id.image_gallery_item_image);
						gifImageView = (GifImageView) layoutView.findViewById(R.id.image_gallery_item_gif_image);
						// Remember whether the image itself consumed the gesture, so flings are not passed to the gallery
						if (imageView.getVisibility() == View.VISIBLE && 
								imageView.gestureImageViewTouchListener != null &&
								imageView.gestureImageViewTouchListener.onTouch(v, ev)) {
							isInHandler = true;
						} else {
							isInHandler = false;
						}
					}
				}
				// Returning false lets the event still reach onTouchEvent and Gallery's own
				// handling.
				return false;
			}
		});
	}

	public ImageGalleryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setIsLandscape(boolean isLandscape) {
		this.isLandscape = isLandscape;
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		// Dropping the references on detach keeps the gallery from holding item views it no longer
		// shows.
		imageView = null;

		gifImageView = null;
		
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		View view = getSelectedView();
		if (view instanceof RelativeLayout) {
			imageView = (GestureImageView) view.findViewById(R.id.image_gallery_item_image);
			gifImageView = (GifImageView) view.findViewById(R.id.image_gallery_item_gif_image);

			// MTRANS_X is the image's left edge in view coordinates, and the scaled width is scale
			// times intrinsic width. For example, scale 2 and width 600 give 1200, so with left
			// -300 the right edge is 900.
			float[] matrixValues = new float[9];
			Matrix currentMatrix = imageView.getImageMatrix();
			currentMatrix.getValues(matrixValues);
			float curImageWidth = (imageView.getScale() * imageView.getImageWidth());
			float curImageLeft = matrixValues[android.graphics.Matrix.MTRANS_X];
			float curImageRight = curImageLeft + curImageWidth;
			if (imageView.getVisibility() == View.VISIBLE) {
				// If the scaled image is no wider than the screen, the drag is handled as an
				// ordinary gallery scroll.
				if ((int)curImageWidth <= GlobalData.getScreenWidth(isLandscape)) {
					super.onScroll(e1, e2, distanceX, distanceY);
					return true;
				} else {
					// A zoomed image only lets the gallery scroll once its edge has been reached
					Rect visibleRect = new Rect();
					imageView.getGlobalVisibleRect(visibleRect);
					// A positive distanceX means the finger is moving left. The gallery takes over
					// once the image's right edge is inside the screen, for example a right edge
					// of 900 on a 1080 screen, or once the listener flags getIsToNext.
					if(distanceX > 0){
						if (visibleRect.left > 0 || curImageRight < GlobalData.getScreenWidth(isLandscape)
								|| imageView.gestureImageViewTouchListener.getIsToNext()) {
							super.onScroll(e1, e2, distanceX, distanceY);
							return true;
						}
					} else if (distanceX < 0) {
						if (curImageLeft > 0 || visibleRect.right < GlobalData.getScreenWidth(isLandscape)
								|| imageView.gestureImageViewTouchListener.getIsTotBefore()) {
							super.onScroll(e1, e2, distanceX, distanceY);
							return true;
						}
					}
					// Skipping super keeps the gallery still, so the drag pans the zoomed image
					// instead.
					return false;
				}
			} else {
				super.onScroll(e1, e2, distanceX, distanceY);
				return true;
			}
		} else {
			super.onScroll(e1, e2, distanceX, distanceY);
			return true;
		}
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		View view = getSelectedView();
		// If the image consumed the gesture, the fling is ignored by the gallery.
		if (isInHandler) {
			return false;
		} else {
			if (view instanceof RelativeLayout) {
				imageView = (GestureImageView) view.findViewById(R.id.image_gallery_item_image);
				gifImageView = (GifImageView) view.findViewById(R.id.image_gallery_item_gif_image);
				
				float[] matrixValues = new float[9];
				Matrix currentMatrix = imageView.getImageMatrix();
				currentMatrix.getValues(matrixValues);
				float curImageWidth = (imageView.getScale() * imageView.getImageWidth());
				float curImageLeft = matrixValues[android.graphics.Matrix.MTRANS_X];
				float curImageRight = curImageLeft + curImageWidth;
				if (imageView.getVisibility() == View.VISIBLE) {
					if ((int)curImageWidth <= GlobalData.getScreenWidth(isLandscape)) {
						// A fling faster than 200, or a listener flag, becomes a fixed scroll of
						// 300 toward that side rather than a free Gallery fling; a positive
						// velocity gives a distance of -300.
						if ((velocityX > 200) || imageView.gestureImageViewTouchListener.getIsTotBefore()) {
							super.onScroll(e1, e2, -300, 0);
							return true;
						} else if ((velocityX < (-1) * 200) || imageView.gestureImageViewTouchListener.getIsToNext()) {
							super.onScroll(e1, e2, 300, 0);
							return true;
						}
					} else {
						Rect visibleRect = new Rect();
						imageView.getGlobalVisibleRect(visibleRect);
						if(velocityX > 0){
							// For a zoomed image, the fling must pass onScroll's edge test for the
							// same direction and also be fast enough or have the matching listener flag.
							if ((curImageLeft > 0 || visibleRect.right < GlobalData.getScreenWidth(isLandscape)
									|| imageView.gestureImageViewTouchListener.getIsTotBefore())
									&& ((velocityX > 200) || imageView.gestureImageViewTouchListener.getIsTotBefore())) {
								super.onScroll(e1, e2, -300, 0);
								return true;
							}
						} else if (velocityX < 0) {
							if ((visibleRect.left > 0 || curImageRight < GlobalData.getScreenWidth(isLandscape)
									|| imageView.gestureImageViewTouchListener.getIsToNext())
									&& ((velocityX < (-1) * 200) || imageView.gestureImageViewTouchListener.getIsToNext())) {
								super.onScroll(e1, e2, 300, 0);
								return true;
							}
						}
					}
				} else {
					// When the image view is hidden, velocity alone decides whether the gallery
					// steps.
					if (velocityX > 200) {
						super.onScroll(e1, e2, -300, 0);
						return true;
					} else if (velocityX < (-1) * 200) {
						super.onScroll(e1, e2, 300, 0);
						return true;
					}
				}
			}
			// A slow fling, or one blocked by the zoomed image's edge, leaves the gallery where it
			// is.
			return false;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			GlobalData.isHandlerGallery = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			GlobalData.isHandlerGallery = false;
			// On up or cancel the event is also passed to the selected image's gesture listener,
			// with the item layout as the view.
			if (getLastVisiblePosition() == getFirstVisiblePosition()) {
				View view = getSelectedView();
				if (view instanceof RelativeLayout) {
					imageView = (GestureImageView) view.findViewById(R.id.image_gallery_item_image);
					gifImageView = (GifImageView) view.findViewById(R.id.image_gallery_item_gif_image);
					if (imageView.getVisibility() == View.VISIBLE && 
							imageView.gestureImageViewTouchListener != null) {
						imageView.gestureImageViewTouchListener.onTouch(view, ev);
					}
				}
			}
			break;
		}
		// Gallery's own touch handling runs for every action, after the flag and forwarding above.
		return super.onTouchEvent(ev);
	}
}
