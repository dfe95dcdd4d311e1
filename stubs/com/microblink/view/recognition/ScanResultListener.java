// Stand-in for the PDF417 scanning library (camera view and recognizer), which no registry serves.
package com.microblink.view.recognition;

import com.microblink.recognizers.BaseRecognitionResult;

public interface ScanResultListener {
    void onScanningDone(BaseRecognitionResult[] results, RecognitionType recognitionType);
}
