package com.elnorex.ad.item;

/**
 * One ad; AdController.handleAd only tells a null item from a present one.
 */
public class AdItem {
}
