/*
 * An ImageView type with only the constructor that layout inflation uses.
 */
package com.norrinex.topmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaterialIconView extends ImageView {

    public MaterialIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
