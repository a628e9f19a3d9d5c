/*
 * One animation step applied to a GestureImageView at time value t.
 */
package com.ixvitro.bqpublic.view.gestureimageview;

public interface Animation {
	
	boolean update(GestureImageView iv, long t);

}
