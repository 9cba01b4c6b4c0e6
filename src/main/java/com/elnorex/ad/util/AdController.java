/*
 * Accepts an ad item, answering false when it is null and true otherwise.
 */
package com.elnorex.ad.util;

import com.elnorex.ad.item.AdItem;

public class AdController {

    public static AdController instance;

    public boolean handleAd(AdItem adItem) {
        if (adItem == null) {
            return false;
        }
        return true;
    }
}
