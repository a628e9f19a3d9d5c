/*
 * Callbacks for each zoom step, with scale and centre point, and for completion.
 */
package com.ixvitro.bqpublic.view.gestureimageview;

public interface ZoomAnimationListener {

	void onZoom(float scale, float centerX, float centerY);
	void onComplete();

}
