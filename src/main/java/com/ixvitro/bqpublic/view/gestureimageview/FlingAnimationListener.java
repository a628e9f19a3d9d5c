/*
 * Callbacks from FlingAnimation: per-step displacement, and completion when motion stops.
 */
package com.ixvitro.bqpublic.view.gestureimageview;

public interface FlingAnimationListener {

	void onMove(float xDiff, float yDiff);
	void onComplete();

}
