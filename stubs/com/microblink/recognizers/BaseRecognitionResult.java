// Stand-in for the PDF417 scanning library (camera view and recognizer), which no registry serves.
package com.microblink.recognizers;

public class BaseRecognitionResult {
}
