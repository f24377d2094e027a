/*
 * Displays one image from a URL in a zoomable photo view, built through newInstance so the URL
 * lives in the fragment arguments and is read back in onCreate. onCreateView loads the image with
 * Glide, consumes long presses, and closes the hosting activity when the photo is tapped.
 */
package com.example.eiffelyk.yijianlian.base.photoview.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.example.eiffelyk.yijianlian.R;
import com.github.chrisbanes.photoview.OnPhotoTapListener;
import com.github.chrisbanes.photoview.PhotoView;

public class YJLPhotoFragment extends Fragment {

    private String url;
    private PhotoView photoView;

    public static YJLPhotoFragment newInstance(String url) {
        YJLPhotoFragment fragment = new YJLPhotoFragment();
        Bundle bundle = new Bundle();
        // Keeping the URL in arguments rather than only in a field lets the system restore it when
        // it recreates the fragment.
        bundle.putString("url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built by newInstance; without arguments this call fails.
        url = getArguments().getString("url");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_photo_fragment_img, container, false);
        photoView = (PhotoView) view.findViewById(R.id.view_photo_fragment_img_photoview);
        photoView.setScaleType(ImageView.ScaleType.CENTER);
        photoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as handled, so nothing further reacts to it.
                return true;
            }
        });
        photoView.setOnPhotoTapListener(new OnPhotoTapListener() {
            @Override
            public void onPhotoTap(ImageView view, float x, float y) {
                // getActivity is null once the fragment is detached, so the finish call is
                // guarded.
                if (getActivity() != null)
                    getActivity().finish();
            }
        });
        // The following calls configure this same request, showing the launcher icon while loading
        // and on failure, with no fade, before into starts the load.
        DrawableTypeRequest<String> request = Glide.with(getActivity()).load(url);
        request.placeholder(R.mipmap.ic_launcher);
        request.error(R.mipmap.ic_launcher);
        request.dontAnimate();
        request.into(photoView);
        return view;
    }
}
