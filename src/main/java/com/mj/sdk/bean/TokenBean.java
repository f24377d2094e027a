/*
 * Holds four values passed once through the constructor: a business code and the client id, user
 * name and password assigned by the SDK. Only the business code can be read back.
 */
package com.mj.sdk.bean;

public class TokenBean {

    //业务代码
    private String businessId;
    //sdk分配的唯一标识
    private String clientId;
    //sdk分配的名字
    private String userName;
    //sdk分配的密码
    private String passWord;


    public TokenBean(String businessId,String clientId,String userName,String passWord){
        this.businessId = businessId;
        this.clientId = clientId;
        this.userName = userName;
        this.passWord = passWord;
    }

    public String getBusinessId() {
        // A null business code is returned as "", so callers never get null.
        return businessId == null ? "" : businessId;
    }

    @Override
    public String toString() {
        return "TokenBean{" +
                "BusinessID='" + businessId + '\'' +
                ", ClientID='" + clientId + '\'' +
                ", UserName='" + userName + '\'' +
                ", PassWord='" + passWord + '\'' +
                '}';
    }
}
