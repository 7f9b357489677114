// Stand-in for Pangle's AdSlot: the request of one ad.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    final String codeId;
    final String rewardName;
    final int rewardAmount;
    final float expressWidth;
    final float expressHeight;

    private AdSlot(Builder b) {
        codeId = b.codeId;
        rewardName = b.rewardName;
        rewardAmount = b.rewardAmount;
        expressWidth = b.expressWidth;
        expressHeight = b.expressHeight;
    }

    public static class Builder {
        private String codeId;
        private String rewardName;
        private int rewardAmount;
        private float expressWidth;
        private float expressHeight;

        public Builder setCodeId(String codeId) { this.codeId = codeId; return this; }
        public Builder setRewardName(String name) { this.rewardName = name; return this; }
        public Builder setRewardAmount(int amount) { this.rewardAmount = amount; return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) {
            this.expressWidth = width;
            this.expressHeight = height;
            return this;
        }
        /**
         * These setters ignore their argument in this stub, unlike Pangle's builder, which keeps
         * each value for the ad request.
         */
        public Builder setSupportDeepLink(boolean support) { return this; }
        public Builder setImageAcceptedSize(int width, int height) { return this; }
        public Builder setUserID(String userId) { return this; }
        public Builder setMediaExtra(String extra) { return this; }
        public Builder setOrientation(int orientation) { return this; }
        public Builder setAdCount(int count) { return this; }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}
