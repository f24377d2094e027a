/*
 * Process-wide holder of the current vehicle's body, brand, option code and VIN code. It notifies
 * a single registered BodyListener when the vehicle changes, and starts a part request whose
 * outcome goes to a LoadListener. Its getters turn a missing CarInfo or a missing field into "",
 * so request JSON built from them never holds null. fetchData sends ViewState's selected context
 * through RequestManager and forwards the start, success and error events.
 */
package com.mj.sdk.view;

import app.sdk.core.request.RequestManager;
import net.melsatia.ResultCallback;
import com.mj.sdk.bean.CarInfo;

/**
 * Description：获取车品牌、车型、车型代码、车身代码
 */
public class CarInfoManager {
    /**
     * 车辆信息
     */
    private CarInfo carInfo = null;

    /**
     * Only one listener is kept: each setBodyListener call replaces the previous one, so only the
     * most recently registered view is told of body changes.
     */
    private BodyListener bodyListener;

    private LoadListener listener;

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private volatile static CarInfoManager instance = null;

    private CarInfoManager(){

    }
    public static CarInfoManager getInstance(){
        // The first check skips locking once created; the second, inside the lock, stops two
        // racing threads from each creating an instance.
        if (instance == null) {
            synchronized (CarInfoManager.class) {
                if (instance == null) {
                    instance = new CarInfoManager();
                }
            }
        }

        return instance;
    }

    /**
     * 获取车型信息
     */
    protected String getBody(){
        return carInfo != null && carInfo.getBody() != null ? carInfo.getBody() : "";
    }

    /**
     * 获取车品牌
     */
    protected String getBrand(){
        return carInfo != null && carInfo.getBrand() != null ? carInfo.getBrand() : "";
    }

    /**
     * 获取车型代码
     */
    protected String getOptionCode(){
        return carInfo != null && carInfo.getOptionCode() != null ? carInfo.getOptionCode() : "";
    }

    /**
     * 获取车身代码
     */
    protected String getVinCode(){
        return carInfo != null && carInfo.getVinCode() != null ? carInfo.getVinCode() : "";
    }

    /**
     * 设置车辆信息
     */
    public void setCarInfo(CarInfo carInfo){
        this.carInfo = carInfo;
        if (bodyListener != null) {
            // Fires on every set, even with the same body or a null carInfo, in which case the
            // listener gets "".
            bodyListener.onBodyChanged(getBody());
        }
    }

    public void setBodyListener(BodyListener bodyListener) {
        this.bodyListener = bodyListener;
    }

    public CarInfoManager withListener(LoadListener listener){
        this.listener = listener;
        // Returns this so a call can be chained, e.g. getInstance().withListener(l).fetchData()
        // from this package.
        return this;
    }

    protected void fetchData(){
        if(listener != null){
            listener.onLoadStart();
        }
        // The listener is read again when each callback runs, so a listener swapped in after the
        // request starts receives the result.
        RequestManager.getInstance().request(ViewState.getInstance().getSelectedContext(), true, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                if(listener != null){
                    listener.onLoadSuccess(result);
                }
            }

            @Override
            public void onError(Exception error) {
                if(listener != null){
                    listener.onLoadError(error);
                }
            }
        });
    }

    public interface BodyListener {
        void onBodyChanged(String carBody);
    }
}
