// Stand-in for the GDT ad SDK (not rebuilt here): global settings; the channel is only kept.
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static int channel;

    public static void setChannel(int value) {
        channel = value;
    }
}
