/*
 * Callback that receives the install code from ShareInstall.getInstall.
 */
package com.cyvora.burnfight.shareinstall.listener;

public abstract class AppInstallAdapter {
    public abstract void onInstall(String appData);
}
