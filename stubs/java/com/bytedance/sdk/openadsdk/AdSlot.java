// Stand-in for the CSJ (Pangle) ad SDK (not rebuilt here): an ad request. Only the code id, the ad
// count and the express view size shape the fill; the other settings are accepted and ignored.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    private String codeId;
    private int adCount = 1;
    private float expressViewWidth;
    private float expressViewHeight;

    String getCodeId() {
        return codeId;
    }

    int getAdCount() {
        return Math.max(1, adCount);
    }

    float getExpressViewAcceptedWidth() {
        return expressViewWidth;
    }

    float getExpressViewAcceptedHeight() {
        return expressViewHeight;
    }

    public static class Builder {
        private final AdSlot slot = new AdSlot();

        public Builder setCodeId(String codeId) {
            slot.codeId = codeId;
            return this;
        }

        public Builder setAdCount(int adCount) {
            slot.adCount = adCount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            slot.expressViewWidth = width;
            slot.expressViewHeight = height;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            return this;
        }

        public Builder setNativeAdType(int nativeAdType) {
            return this;
        }

        public AdSlot build() {
            return slot;
        }
    }
}
