package com.ixvitro.gifview;

import android.graphics.Bitmap;

public class GifFrame {
	public Bitmap image=null;
	public int delay=0;

	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
	}

}
