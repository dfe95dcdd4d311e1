// Stand-in for the PDF417 scanning library (camera view and recognizer), which no registry serves.
package com.microblink.recognition;

public class InvalidLicenceKeyException extends Exception {
    public InvalidLicenceKeyException(String message) {
        super(message);
    }
}
