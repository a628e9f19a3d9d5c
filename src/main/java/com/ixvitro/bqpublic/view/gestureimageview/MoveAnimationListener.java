/*
 * Single callback receiving the x and y displacement for one movement step.
 */
package com.ixvitro.bqpublic.view.gestureimageview;

public interface MoveAnimationListener {
	
	void onMove(float xDiff, float yDiff);

}
