/*
 * Callbacks carrying position, scale and touch coordinates as float values.
 */
package com.ixvitro.bqpublic.view.gestureimageview;

public interface GestureImageViewListener {

	void onPosition(float x, float y);
	void onScale(float scale);
	void onTouch(float x, float y);

}
