/*
 * The ImageView that the full-screen ad layout uses for the advertiser's icon.
 */
package com.cyvora.burnfight.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NiceImageView extends ImageView {

    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
