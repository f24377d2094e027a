/*
 * Holds a staff member's identity and company details: avatar, nickname, tel, a numeric staff
 * value, and the company id and name. It has only getters and setters and no parcel support,
 * unlike YJLModelChatContacts, which carries the same display fields plus a contact value, a last
 * message and a count.
 */
package com.example.eiffelyk.yijianlian.modules.chats.model;

public class YJLModelChatStaff {
    private String avatar;
    private long companyId;
    private String companyName;
    private String nickname;
    private long staff;
    private String tel;

    public String getAvatar() {
        return avatar;
    }

    public long getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getNickname() {
        return nickname;
    }

    public long getStaff() {
        return staff;
    }

    public String getTel() {
        return tel;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setStaff(long staff) {
        this.staff = staff;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
