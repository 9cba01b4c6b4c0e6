// Stand-in for the Baidu map SDK's BitmapDescriptor (not served by any registry): names the image
// resource of a marker.
package com.baidu.mapapi.map;

public final class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    /**
     * The drawable resource this image comes from.
     */
    public int getResourceId() {
        return resourceId;
    }
}
