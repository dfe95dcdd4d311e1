// Stand-in for the PDF417 scanning library (camera view and recognizer), which no registry serves.
package com.microblink.view.viewfinder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.microblink.geometry.Quadrilateral;
import com.microblink.geometry.quadDrawers.QuadrilateralDrawer;
import com.microblink.view.recognition.DetectionStatus;

/**
 * Draws nothing.
 */
public class QuadView extends View {
    public QuadView(Context context, AttributeSet attrs, QuadrilateralDrawer drawer, double marginX, double marginY, int hostScreenOrientation) {
        super(context, attrs);
    }

    public void setDefaultTarget() {
    }

    /**
     * The quadrilateral is ignored; the library moves the drawn target to it.
     */
    public void setNewTarget(Quadrilateral quadrilateral) {
    }

    public void publishDetectionStatus(DetectionStatus status) {
    }
}
