/*
 * Shared base for the app's fragments, handling layout, dialog and visibility. It inflates the
 * layout from getLayoutId once and keeps rootView across view recreation. It holds the host
 * activity from attach to detach and rebuilds a loading dialog with each new view. Lifecycle
 * events (activity created, pause, resume, user-visible hint) go to a FragmentVisibilityHelper.
 * The helper reports back through the listener set in the constructor, which calls
 * onVisibilityChanged(boolean) for subclasses.
 */
package com.example.eiffelyk.yijianlian.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.eiffelyk.yijianlian.R;
import com.example.eiffelyk.yijianlian.view.LoadingDialog;

import app.core.base.util.FragmentVisibilityHelper;
import app.util.LogUtil;
import app.util.ToastUtils;

public abstract class YJLBaseFragment extends Fragment implements FragmentVisibilityHelper.VisibilityHost, FragmentVisibilityHelper.VisibilityListener {
    protected View rootView;
    protected Activity hostActivity;
    private LoadingDialog progressDialog;
    /**
     * Constructed with this fragment as both host and listener; the constructor then installs a
     * separate listener through setVisibilityListener.
     */
    private FragmentVisibilityHelper visibilityHelper = new FragmentVisibilityHelper(this, this);

    public YJLBaseFragment() {
        visibilityHelper.setVisibilityListener(new FragmentVisibilityHelper.VisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean visible, boolean hasFocus) {
                if (visible) {
                    LogUtil.printInfo("YJLBaseFragment", "Fragment " + getClass().getSimpleName() + " Visible");
                } else {
                    LogUtil.printInfo("YJLBaseFragment", "Fragment " + getClass().getSimpleName() + " Gone");
                }
                // Only the visible flag is passed on; hasFocus is dropped.
                YJLBaseFragment.this.onVisibilityChanged(visible);
            }
        });
    }

    @Override
    public boolean isFragmentVisible() {
        return visibilityHelper.isVisible();
    }

    @Override
    public void applyUserVisibleHint(boolean hasFocus) {
        // Calls Fragment's setUserVisibleHint directly, skipping this class's override so the
        // helper is not told again about a hint it produced.
        super.setUserVisibleHint(hasFocus);
    }

    @Override
    public void setVisibilityHint(boolean visible) {
        visibilityHelper.onVisibilityHint(visible);
    }

    protected void onVisibilityChanged(boolean visible) {

    }

    private void createProgressDialog() {
        // Uses hostActivity, so it must run between onAttach and onDetach.
        progressDialog = new LoadingDialog(hostActivity, R.style.ProgressDialog);
        progressDialog.setMessage("正在加载...");

    }

    /**
     * Left empty; subclasses get visibility through onVisibilityChanged(boolean).
     */
    @Override
    public void onVisibilityChanged(boolean visible, boolean onlyHasFocus) {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        visibilityHelper.onActivityCreated();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the fragment is attached to an Activity; any other Context fails the cast.
        hostActivity = (Activity) context;
    }


    protected abstract int getLayoutId();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView survives onDestroyView, so a fragment coming back from the back stack reuses
        // the same view tree and initViews runs on it again.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
        }
        // A fresh dialog is built for each view because onDestroyView clears the old one.
        createProgressDialog();
        initViews(rootView);
        return rootView;
    }

    protected abstract void initViews(View view);

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulling it lets showProgressDialog or the next onCreateView rebuild it for the new
            // view.
            progressDialog = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no activity after detach; showProgressDialog builds no dialog
        // after this.
        hostActivity = null;

    }

    @Override
    public void onPause() {
        super.onPause();
        visibilityHelper.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        visibilityHelper.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        visibilityHelper.setUserVisibleHint(isVisibleToUser);
    }

    /**************************
     * 对话框处理
     **********************************/
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showProgressDialog() {
        showProgressDialog(true);
    }

    protected void showProgressDialog(boolean cancelable) {
        if (progressDialog == null && hostActivity != null) {
            createProgressDialog();
        }
        // Unlike the activity version, there is no finishing check here.
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        }
    }

    /**********************
     * 弹出框
     *************************************/
    protected void showToast(CharSequence msg) {
        ToastUtils.showTextAsync(null, msg);
    }
}
