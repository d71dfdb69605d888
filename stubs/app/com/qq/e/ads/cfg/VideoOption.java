// Stand-in for the Tencent GDT ad SDK, a service not rebuilt here: ads "load" at once, with no
// network and no real ad, and report show, reward, complete and close through the app's listeners.
package com.qq.e.ads.cfg;

public class VideoOption {
    public static class AutoPlayPolicy { public static final int WIFI = 0; }
    public static class VideoPlayPolicy { public static final int AUTO = 1; }

    public static class Builder {
        /**
         * Ignores the setting, unlike GDT's builder.
         */
        public Builder setAutoPlayPolicy(int policy) { return this; }
        public Builder setAutoPlayMuted(boolean muted) { return this; }
        public VideoOption build() { return new VideoOption(); }
    }
}
