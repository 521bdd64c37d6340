/*
 * A plain ProgressBar type that offers only the constructor that layout inflation uses.
 */
package com.norrinex.topmusic.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class CircularProgressBar extends ProgressBar {

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
