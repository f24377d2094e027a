/*
 * Stand-in for PhotoView 2.x's OnViewTapListener (not served by any registry here): told where a
 * tap hit the view, in view pixels.
 */
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {

    void onViewTap(View view, float x, float y);
}
