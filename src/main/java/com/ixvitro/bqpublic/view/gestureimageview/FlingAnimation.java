/*
 * Decays a fling velocity step by step and reports each step's displacement to a
 * FlingAnimationListener. On each update the current velocities are multiplied by t/1000, and then
 * shrunk by factor.
 */
package com.ixvitro.bqpublic.view.gestureimageview;

public class FlingAnimation implements Animation {
	
	private float factor = .85f;
	private float velocityX;
	private float velocityY;
	private float threshold = 10;
	private FlingAnimationListener listener;

	public boolean update(GestureImageView iv, long t) {
		float elapsed = (float) t / 1000;
		float xDiff = velocityX * elapsed;
		float yDiff = velocityY * elapsed;

		velocityX *= factor;
		velocityY *= factor;

		// Motion continues only while both axes stay above 10. With velocityX 1000 and t 16, xDiff
		// is 16 and velocityX becomes 850, but velocityY 0 ends the fling on this step.
		boolean moving = Math.abs(velocityX) > threshold && Math.abs(velocityY) > threshold;
		if (listener != null) {
			listener.onMove(xDiff, yDiff);
			if (!moving) {
				listener.onComplete();
			}
		}
		return moving;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}
	
	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
	
}
