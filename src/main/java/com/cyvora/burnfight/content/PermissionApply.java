/*
 * The runtime permissions that the ad and device-id SDKs need, requested together at start.
 */
package com.cyvora.burnfight.content;

import android.Manifest;

public class PermissionApply {

    public static final String[] ANDROID_PERMISSION_GROUP_SDK = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
