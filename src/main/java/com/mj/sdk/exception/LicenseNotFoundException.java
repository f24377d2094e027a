package com.mj.sdk.exception;

/**
 * No licence asset (mj_license*.lic) was found, or the assets could not be listed.
 */
public class LicenseNotFoundException extends Exception {
}
