/*
 * Process-wide singleton for view state that DrawPartView, CarInfoManager and RequestBuilder
 * share. It keeps the selected region string, the selected parent body and whether bottom mode is
 * on. The two strings stay null until set. Bottom mode starts false and is switched by
 * DrawPartView.slideBottom.
 */
package com.mj.sdk.view;

import android.graphics.Bitmap;

class ViewState {

    //已选择的目录
    private String selectedContext;
    //已选择的父节点
    private String selectedBody;
    //模式：false：座椅区域,true：底盘件
    private boolean bottomMode;

    /**
     * volatile lets the double-checked lazy creation in getInstance publish a fully built instance
     * across threads.
     */
    private volatile static ViewState instance = null;

    private ViewState(){

    }
    public static ViewState getInstance(){
        // The outer check skips locking after creation; the inner one stops two threads from each
        // creating an instance.
        if (instance == null) {
            synchronized (ViewState.class) {
                if (instance == null) {
                    instance = new ViewState();
                }
            }
        }
        return instance;
    }

    public String getSelectedContext() {
        return selectedContext;
    }

    public String getSelectedBody() {
        return selectedBody;
    }

    public void setSelectedContext(String context) {
        this.selectedContext = context;
    }

    public void setSelectedBody(String selectedBody) {
        this.selectedBody = selectedBody;
    }

    public boolean isBottomMode() {
        return bottomMode;
    }

    //切换区域模式
    public void setBottomMode(boolean bottomMode) {
        this.bottomMode = bottomMode;
    }

    public void setBitmap(Bitmap bitmap) {

    }
}
