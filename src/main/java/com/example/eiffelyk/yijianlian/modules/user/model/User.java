package com.example.eiffelyk.yijianlian.modules.user.model;

import java.io.Serializable;

/**
 * Account returned by the login, register and device-auth calls; passed between screens as a
 * Serializable extra ("intent_auth_phone").
 */
public class User implements Serializable {
    private int id;
    private String phone;
    /**
     * 1 = a new user who still has to create an account.
     */
    private int status;
    private boolean deviceAuthored;
    /**
     * Phone used for the new-device SMS check; null when none is needed.
     */
    private String authPhone;

    public int getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public int getStatus() {
        return status;
    }

    public boolean isDeviceAuthored() {
        return deviceAuthored;
    }

    public String getAuthPhone() {
        return authPhone;
    }
}
