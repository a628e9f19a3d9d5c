/*
 * Pairs one GIF frame's bitmap with its display delay.
 */
package com.ixvitro.gifview;

import android.graphics.Bitmap;

public class GifFrame {
	public Bitmap image=null;
	public int delay=0;

	public GifFrame(Bitmap image, int delay) {
		this.image = image;
		this.delay = delay;
	}

}
