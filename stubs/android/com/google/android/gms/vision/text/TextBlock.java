// Stand-in for Google Mobile Vision's camera and text recognizer (see
// com/google/android/gms/vision/Detector.java): one block of recognised text. The camera reads
// its frames from the text file named by the system property "bonds.camera.frames", one line =
// one frame of recognised text, and each line becomes one TextBlock.
package com.google.android.gms.vision.text;

public class TextBlock {
    private final String value;

    public TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
