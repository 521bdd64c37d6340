package com.norrinex.topmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A clickable icon image. */
public class MaterialIconView extends ImageView {

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
