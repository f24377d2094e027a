/*
 * Stand-in for PhotoView 2.x's OnPhotoTapListener (not served by any registry here): told where a
 * tap hit the shown image, as fractions (0..1) of its width and height.
 */
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {

    void onPhotoTap(ImageView view, float x, float y);
}
