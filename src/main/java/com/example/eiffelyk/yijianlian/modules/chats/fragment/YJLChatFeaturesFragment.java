/*
 * Builds a four-column grid with three chat actions: pick an image, take a photo, or dial the
 * contact. Taps are routed by position to the matching action. Picking launches a chooser with
 * request code 4000. Taking a photo first asks for the camera permission through AndPermission,
 * then starts the camera with code 40001, which writes into photoFile. onActivityResult turns
 * either result into a file path and passes it to the listener given through setListener.
 * photoFile and photoFileName are shared between takePhoto and onActivityResult, so a photo result
 * is only delivered after takePhoto has set them on this instance.
 */
package com.example.eiffelyk.yijianlian.modules.chats.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter;
import com.example.eiffelyk.yijianlian.base.PermissionRationale;
import com.example.eiffelyk.yijianlian.base.YJLBaseFragment;
import com.example.eiffelyk.yijianlian.modules.chats.adapter.YJLChatFeaturesAdapter;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatContacts;
import com.example.eiffelyk.yijianlian.modules.chats.model.YJLModelChatFeatures;
import com.example.eiffelyk.yijianlian.view.ConfirmDialog;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.SettingService;

import app.widget.util.FileUtils;
import app.util.AndroidUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class YJLChatFeaturesFragment extends YJLBaseFragment {
    private RecyclerView recyclerView;
    /**
     * Set only through setListener and may stay null; both result branches check it before
     * calling.
     */
    private OnImageSelectListener listener;
    private File photoFile;
    private String photoFileName;
    private YJLModelChatContacts contact;
    /**
     * Grid items, filled in initViews; their order fixes the positions 0 to 2 that onFeatureClick
     * switches on.
     */
    private List<YJLModelChatFeatures> features = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_yjl_chat_features;
    }

    public static YJLChatFeaturesFragment newInstance(YJLModelChatContacts contact) {
        YJLChatFeaturesFragment fragment = new YJLChatFeaturesFragment();
        // Kept in the arguments, which a fragment recreated by the system gets back.
        Bundle args = new Bundle();
        args.putParcelable("contact", contact);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initViews(View v) {
        contact = getArguments().getParcelable("contact");
        // titles and urls are parallel arrays read with the same index, and the loop bound 3
        // matches their length; reordering them also changes which action each position triggers.
        String[] titles = {"相册", "拍摄", "拨电话"};
        int[] urls = {R.drawable.icon_gallery, R.drawable.icon_photo, R.drawable.icon_dial_phone};
        for (int i = 0; i < 3; i++) {
            // This local shadows the field, which is why the list is reached as this.features.
            YJLModelChatFeatures features = new YJLModelChatFeatures();
            features.setTitle(titles[i]);
            features.setUrl(urls[i]);
            this.features.add(features);
        }
        // With four columns and three items, the last column of the single row stays empty.
        int spanCount = 4;
        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        BaseRecyclerViewAdapter adapter = new YJLChatFeaturesAdapter(R.layout.item_fragment_chat_features, features);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            onFeatureClick(adapter1,view,position);
        });
    }

    private void onFeatureClick(BaseRecyclerViewAdapter adapter, View view, int position) {
        switch (position) {
            case 0:
                Intent pickIntent = new Intent(Intent.ACTION_PICK,
                        android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                pickIntent = Intent.createChooser(pickIntent, "请选择一张图片");
                // On API 23 and above, a missing storage permission only triggers the request, and
                // the chooser is not opened on this tap; below 23, permissions come from the
                // install and the chooser opens directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    //检查WRITE_EXTERNAL_STORAGE权限
                    if (ContextCompat.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                    } else {
                        //文件管理器选择
                        try {
                            // Code 4000 is matched in onActivityResult; the catch turns a failure
                            // to start the chooser into a toast instead of a crash.
                            startActivityForResult(pickIntent, 4000);
                        } catch (Exception e) {
                            showToast("请安装文件管理器");
                        }
                    }
                } else {
                    //文件管理器选择
                    try {
                        startActivityForResult(pickIntent, 4000);
                    } catch (Exception e) {
                        showToast("请安装文件管理器");
                    }
                }
                break;
            case 1:
                // Unlike the gallery branch, the camera goes through AndPermission, and the photo
                // is only taken from its onGranted callback.
                requestPermission(Manifest.permission.CAMERA);
                break;
            case 2:
                // Position 2 reads contact, so newInstance must have been given a non-null
                // contact; initViews takes it from the arguments.
                AndroidUtils.dialPhone(getContext(), contact.getTel());
                break;
        }
    }

    /**
     * The rationale is shown by PermissionRationale; a grant leads to takePhoto and a denial to
     * onPermissionDenied.
     */
    private void requestPermission(String... permissions) {
        AndPermission.with(this)
                .permission(permissions)
                .rationale(new PermissionRationale())
                .onGranted((source) -> takePhoto(source))
                .onDenied(data -> onPermissionDenied(data))
                .start();
    }

    /**
     * A denial that can still be asked again is dropped silently; only a permission the user has
     * refused for good leads to the settings dialog, with request code 20.
     */
    private void onPermissionDenied(@NonNull List<String> data) {
        if (AndPermission.hasAlwaysDeniedPermission(this, data)) {
            showSettingsDialog(getActivity(), data, 20);
        }
    }

    private void takePhoto(List permissions) {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The name comes from the current time in milliseconds, so photos taken at different
        // moments get distinct files.
        photoFileName = System.currentTimeMillis() + ".jpg";
        photoFile = new File(FileUtils.getImageDir(), photoFileName); //orientation调用相机摄像头，转向•不同角度，关闭相机时的为照相方向角度
        i.putExtra("orientation", 0);
        // EXTRA_OUTPUT makes the camera app write the full image into photoFile, which is why case
        // 40001 reads that file rather than the result intent.
        i.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(getContext(), photoFile));
        startActivityForResult(i, 40001);
    }

    /**
     * The message lists the readable names of the refused permissions, one per line. The
     * SettingService either cancels or opens the settings screen, reporting back under
     * requestCode.
     */
    public void showSettingsDialog(@NonNull Activity activity, @NonNull List<String> refusedPermissions, int requestCode) {
        String message = activity.getString(R.string.message_permission_always_failed, TextUtils.join("\n", Permission.transformText(activity, refusedPermissions)));

        final SettingService executor = AndPermission.permissionSetting(activity);

        ConfirmDialog dialog = new ConfirmDialog(activity, R.style.dialog);
        dialog.setDialogTitle(message);
        dialog.setCancelAction(getResources().getString(R.string.no), () -> executor.cancel());
        dialog.setSubmitAction(getResources().getString(R.string.setting), () -> executor.execute(requestCode));
        // Not cancelable, so the user must pick one button and the executor always gets either
        // cancel or execute(requestCode).
        dialog.setCancelable(false);

        // Showing a dialog on an activity that is finishing can fail, so it is skipped then.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any other result code, such as a cancel, is ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 4000:
                    // The chosen image's content URI is turned into a file path; a null path ends
                    // the branch without a toast.
                    String fileStr = FileUtils.getPathFromUri(intent.getData());
                    if (fileStr == null) {
                        break;
                    }
                    // Empty, single-space and literal "null" paths are dropped silently, without
                    // the error toast.
                    if (!fileStr.equals("") && !fileStr.equals(" ") && !fileStr.equals("null")) {
                        // Only these four suffixes pass, so "a.jpg" or "a.PNG" is delivered, while
                        // "a.Jpg" or "a.jpeg" gets the error toast.
                        if (fileStr.endsWith(".jpg") || fileStr.endsWith(".JPG")
                                || fileStr.endsWith(".png") || fileStr.endsWith(".PNG")) {
                            if (listener != null) {
                                listener.onImageSelected(fileStr);
                            }
                        } else {
                            showToast("请选择一张正确的图片");
                        }
                    }
                    break;
                case 40001:
                    // The existence check skips delivery when the camera reports OK but no file
                    // was written.
                    if (photoFile != null && photoFile.exists()) {
                        try {
                            // Copies the photo into the media store under photoFileName; a
                            // FileNotFoundException is only logged, and the path is still
                            // delivered below.
                            MediaStore.Images.Media.insertImage(getContext().getContentResolver(),
                                    photoFile.getAbsolutePath(), photoFileName, null);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        //及时通知媒体库发生变化
                        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(photoFile)));
                        // The listener gets the path of photoFile itself, not of the media store
                        // copy.
                        String path = photoFile.getAbsolutePath();
                        if (listener != null) {
                            listener.onImageSelected(path);
                        }
                    }
                    break;
            }
        }
    }

    public void setListener(OnImageSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Receives a file path, either resolved from the gallery URI or taken from the captured photo
     * file.
     */
    public interface OnImageSelectListener {
        void onImageSelected(String path);
    }
}
