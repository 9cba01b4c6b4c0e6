// Stand-in for Umeng's MobclickAgent (analytics, not served by any registry): accepts the calls and
// does nothing.
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}
