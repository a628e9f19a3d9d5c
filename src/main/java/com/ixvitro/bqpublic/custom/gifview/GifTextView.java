package com.ixvitro.bqpublic.custom.gifview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixvitro.bqpublic.faces.FacesConverter;

/**
 * A text view that shows the face codes of a message as faces.
 */
public class GifTextView extends TextView
{
    public GifTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setSpannableText(String text)
    {
        setText(FacesConverter.getInstance().getFacesSpannableString(getContext(), text, getLineHeight()));
    }
}
