// Stand-in for the Baidu panorama SDK's PanoramaView (not served by any registry): a plain view
// with a solid background; setPanorama reports the load begin and end to the listener.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

public class PanoramaView extends View {

    public enum ImageDefinition {
        ImageDefinitionMiddle
    }

    private PanoramaViewListener listener;

    public PanoramaView(Context context) {
        this(context, null);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.GRAY);
    }

    /**
     * The stand-in shows no images, so the level changes nothing.
     */
    public void setPanoramaImageLevel(ImageDefinition definition) {
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the panorama at a BD-09 point, longitude first.
     */
    public void setPanorama(double longitude, double latitude) {
        if (listener == null) {
            return;
        }
        listener.onLoadPanoramaBegin();
        // The listener is called at once on the caller's thread, unlike the SDK, which loads over
        // the network.
        listener.onLoadPanoramaEnd(String.format(Locale.US, "{\"X\":%f,\"Y\":%f}", longitude, latitude));
    }

    public void destroy() {
        listener = null;
    }
}
