package com.gallerel.xiyijiang.ui.activity.page1.tab4;

/**
 * Declares one updateUI hook that receives a name and a boolean status.
 */
public interface DeviceConfigurationNetworkActivityCallback {
    void updateUI(String name, boolean status);
}
