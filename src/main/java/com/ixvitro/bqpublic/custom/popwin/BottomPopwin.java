/*
 * Builds a vertical column of full-width buttons, one for each string id in menu and in its order,
 * and sets it as the content of a screen-wide popup whose height fits the buttons. The constructor
 * only prepares the window; a caller shows it with PopupWindow's own methods.
 */
package com.ixvitro.bqpublic.custom.popwin;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A menu that rises from the bottom: one button an option, each string id of menu in order. A
 * tap dismisses it and hands the option's position to handleClickListener.
 */
public abstract class BottomPopwin extends PopupWindow
{
    protected Context context;

    public BottomPopwin(int[] menu, Context context)
    {
        super(context);
        this.context = context;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(0xFFF4F4F4);
        for (int i = 0; i < menu.length; i++)
        {
            // A final copy of the loop index, so each button's listener keeps its own position and
            // not the index's last value.
            final int pos = i;
            Button button = new Button(context);
            button.setText(menu[i]);
            button.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    // The window is dismissed before the subclass acts, so the menu is already
                    // gone if the handler opens another screen or finishes the activity.
                    dismiss();
                    handleClickListener(pos);
                }
            });
            list.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(list);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // With focus and a background drawable set, PopupWindow can close itself on the back key
        // or a touch outside.
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    protected abstract void handleClickListener(int pos);
}
