/*
 * The ad container used when an ad is shown with isTouch: it keeps the touches that land on it, so
 * they don't fall through to the game's view below, while its children still get them first.
 */
package com.cyvora.burnfight.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchFrameLayout extends FrameLayout {

    public TouchFrameLayout(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }
}
