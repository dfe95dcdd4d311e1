// Stand-in for the PDF417 scanning library (camera view and recognizer), which no registry serves.
package com.microblink.view.recognition;

import com.microblink.geometry.Point;
import com.microblink.geometry.Quadrilateral;

import java.util.List;

public interface RecognizerViewEventListener {
    void onNothingDetected();

    void onDisplayPointsOfInterest(List<Point> points, DetectionStatus detectionStatus);

    void onDisplayQuadrilateralObject(Quadrilateral quadrilateral, DetectionStatus detectionStatus);
}
