// Stand-in for com.baidu.lbsapi.panoramaview.PanoramaView of the Baidu panorama SDK (not served by any
// registry). A plain view that draws no imagery; loading a point reports begin and end to the listener.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {

    public enum ImageDefinition {
        ImageDefinitionMiddle
    }

    private PanoramaViewListener listener;
    private double[] position;

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPanoramaImageLevel(ImageDefinition definition) {
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    public void setPanorama(double lng, double lat) {
        position = new double[]{lat, lng};
        if (listener != null) {
            listener.onLoadPanoramaBegin();
            listener.onLoadPanoramaEnd("{\"lng\":" + lng + ",\"lat\":" + lat + "}");
        }
    }

    /** The point whose panorama is shown, {lat, lng}; null before any. */
    public double[] getPosition() {
        return position;
    }

    public void destroy() {
        listener = null;
    }
}
