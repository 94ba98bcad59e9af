// Stand-in for the CSJ (Pangle) ad SDK (not rebuilt here): each call steps the ad's download on to
// its next state (active, paused, finished, installed) and tells its TTAppDownloadListener.
package com.bytedance.sdk.openadsdk;

public interface DownloadStatusController {
    void changeDownloadStatus();
}
