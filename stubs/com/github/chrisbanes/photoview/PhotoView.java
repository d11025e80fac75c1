/*
 * Stand-in for the PhotoView zoomable image view (com.github.chrisbanes:PhotoView, not served):
 * an ImageView that shows the whole picture centred, without pinch zoom.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.widget.ImageView;

public class PhotoView extends ImageView {

    public PhotoView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
    }
}
