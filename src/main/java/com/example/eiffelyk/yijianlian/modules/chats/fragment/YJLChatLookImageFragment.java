/*
 * Shows one image full-screen in a dialog, loaded by Glide from the url passed to newInstance; a
 * tap closes it. A long press decodes a QR code from the displayed bitmap with ZXing and opens
 * QrCodeDialog. That dialog can open YJLUserSuppsActivity with the decoded URI when the URI has a
 * "code" query parameter, and can save the image. Saving downloads http urls through ChatApi and
 * writes the decoded bitmap to the url's path, with a toast for each outcome. imageUrl is set both
 * in newInstance and from the arguments in onCreateDialog, so saving uses the url the dialog
 * displays.
 */
package com.example.eiffelyk.yijianlian.modules.chats.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.modules.chatnet.ChatApi;
import com.example.eiffelyk.yijianlian.modules.user.activity.YJLUserSuppsActivity;
import com.example.eiffelyk.yijianlian.view.QrCodeDialog;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;

import app.net.api.RouteRetrofitClient;
import app.net.api.util.NetworkHelper;
import app.util.ToastUtils;
import lib.common.media.image.storage.BitmapUtils;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import okhttp3.ResponseBody;

public class YJLChatLookImageFragment extends DialogFragment {
    /**
     * Mirrors the "url" argument; the argument copy is the one that survives when the system
     * recreates the fragment.
     */
    private String imageUrl;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = null;
        // Reading from the arguments restores the url after the fragment is recreated, when the
        // field set in newInstance would be empty.
        if (getArguments() != null) {
            imageUrl = getArguments().getString("url");
        }
        // Without an activity there is nothing to inflate into, so the default dialog from super
        // is returned.
        if (getActivity() != null) {
            View rootView = getActivity().getLayoutInflater().
                    inflate(R.layout.fragment_yjl_chat_look_large_image, null);
            PhotoView photoView = (PhotoView) rootView.findViewById(R.id.photoView);
            photoView.setOnViewTapListener((view, x, y) -> {
                onPhotoTap(view, x, y);
            });
            // scanQrCode returns false, so the long press is not reported as consumed.
            photoView.setOnLongClickListener(v -> {
                return scanQrCode(photoView, v);
            });
            Glide.with(getActivity())
                    .load(imageUrl)
                    .into(photoView);
            dialog = new Dialog(getActivity(), R.style.ImageDialog);
            dialog.setContentView(rootView);
            Window window = dialog.getWindow();
            // Bottom gravity, zero decor padding, and MATCH_PARENT width and height together make
            // the dialog cover the whole screen.
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                window.setAttributes(lp);
            }
            return dialog;
        }
        return super.onCreateDialog(savedInstanceState);
    }

    private void onPhotoTap(View view, float x, float y) {
        // Any tap dismisses the dialog; the tap position is not used.
        dismiss();
    }

    private boolean scanQrCode(PhotoView photoView, View v) {
        // Nothing is scanned until the image has loaded and the drawable is a GlideBitmapDrawable.
        if (!(photoView.getDrawable() instanceof GlideBitmapDrawable)) {
            return false;
        }
        GlideBitmapDrawable drawable = (GlideBitmapDrawable) photoView.getDrawable();
        Bitmap codeBitmap = drawable.getBitmap();

        // One ARGB int per pixel, so a 1080 by 1920 bitmap needs 2,073,600 ints.
        // RGBLuminanceSource turns these into brightness values, and HybridBinarizer turns those
        // into the black-and-white image QRCodeReader expects.
        int width = codeBitmap.getWidth(), height = codeBitmap.getHeight();
        int[] pixels = new int[width * height];
        codeBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        com.google.zxing.BinaryBitmap bitmap = new com.google.zxing.BinaryBitmap(new HybridBinarizer(source));
        Result result = null;
        com.google.zxing.qrcode.QRCodeReader reader = new com.google.zxing.qrcode.QRCodeReader();
        // Each of the three decode failures is only logged and leaves result null.
        try {
            result = reader.decode(bitmap);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        // A failed decode still opens the dialog with an empty string, so saving is offered even
        // when no QR code is found, while identify stays hidden.
        if (result == null) {
            showQrResultDialog("");
        } else {
            showQrResultDialog(result.getText());
        }
        return false;
    }

    private void showQrResultDialog(String result) {
        Uri uri = Uri.parse(result);
        QrCodeDialog qrCodeDialog = new QrCodeDialog(getActivity());
        // opaque URIs cannot carry query parameters
        qrCodeDialog.setIdentifyVisible(!TextUtils.isEmpty(result) && uri.isHierarchical()
                && !TextUtils.isEmpty(uri.getQueryParameter("code")));
        // Identify passes the whole decoded URI to the activity as its data.
        qrCodeDialog.setOnIdentifyListener(() -> {
            openUserSupps(uri);
        });
        // Save acts on imageUrl, the displayed image, not on the decoded text.
        qrCodeDialog.setOnSaveListener(() -> {
            retrySave();
        });
        qrCodeDialog.show();
    }

    private void openUserSupps(Uri uri) {
        Intent intent = new Intent(getActivity(), YJLUserSuppsActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

    private void retrySave() {
        saveImage(imageUrl);
    }

    private void saveImage(String path) {
        // Only urls starting with "http", which includes https, are downloaded; any other value,
        // such as a local path, only gets a toast saying the image already exists.
        if (path.startsWith("http")) {
            Uri uri = Uri.parse(path);
            if (uri == null) {
                return;
            }
            // The url's path becomes the local save path, so one with a ".." segment is refused.
            // For example, "/img/../x.png" is rejected, while "/img/a..b.png" passes, because only
            // whole segments are compared.
            if (hasParentSegment(uri.getPath())) {
                ToastUtils.show(null, "保存失败");
                return;
            }
            RouteRetrofitClient.getInstance(getActivity()).create(ChatApi.class).download(path)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                ResponseBody body = response.body();
                                if (body == null) {
                                    ToastUtils.show(null, "保存失败");
                                    return;
                                }
                                try {
                                    // The whole body is read into memory before decoding;
                                    // BitmapFactory returns null for bytes it cannot decode as an
                                    // image.
                                    byte[] buffer = body.bytes();
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                                    BitmapUtils.saveBitmap(uri.getPath(), bitmap);
                                    ToastUtils.show(null, "保存成功");
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    ToastUtils.show(null, "保存失败");
                                }
                            } else {
                                // Reached for a non-successful HTTP status, as opposed to a
                                // transport failure, which goes to onFailure.
                                ToastUtils.show(null, "网络异常，保存失败");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A cancelled call stays silent; other failures go to NetworkHelper.
                            if (call.isCanceled()) {
                                return;
                            }
                            NetworkHelper.handleError(getActivity(), t);
                        }
                    });
        } else {
            ToastUtils.show(null, "该图片已存在");
        }
    }

    /**
     * A null path has no segments, so there is nothing to reject; the empty first segment produced
     * by a leading slash never equals "..".
     */
    private static boolean hasParentSegment(String path) {
        if (path == null) {
            return false;
        }
        for (String segment : path.split("/")) {
            if ("..".equals(segment)) {
                return true;
            }
        }
        return false;
    }

    public static YJLChatLookImageFragment newInstance(String url) {
        YJLChatLookImageFragment fragment = new YJLChatLookImageFragment();
        // The field serves the instance used right away, while the bundle restores the url after
        // the fragment is recreated.
        fragment.imageUrl = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        fragment.setArguments(args);
        return fragment;
    }


}
