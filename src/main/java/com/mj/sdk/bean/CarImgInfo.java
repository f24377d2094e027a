package com.mj.sdk.bean;

/**
 * One row of the body-image list. The getters keep the names CarImageCache reads:
 * getVin() is the product code that, with the body, keys the cache.
 */
public class CarImgInfo {
    private String carAllImage;
    private String carBottomImage;
    private String carBody;
    private String productCode;

    public String getCarAllImg() {
        return carAllImage;
    }

    public void setCarAllImage(String carAllImage) {
        this.carAllImage = carAllImage;
    }

    public String getCarBottomImg() {
        return carBottomImage;
    }

    public void setCarBottomImage(String carBottomImage) {
        this.carBottomImage = carBottomImage;
    }

    public String getBody() {
        return carBody;
    }

    public void setCarBody(String carBody) {
        this.carBody = carBody;
    }

    public String getVin() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }
}
