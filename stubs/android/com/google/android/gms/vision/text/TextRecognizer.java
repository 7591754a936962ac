// Stand-in for Google Mobile Vision's camera and text recognizer (see
// com/google/android/gms/vision/Detector.java). The camera reads its frames from the text file
// named by the system property "bonds.camera.frames", one line = one frame of recognised text;
// this recognizer reports each line as one TextBlock.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;

public class TextRecognizer extends Detector<TextBlock> {
    private TextRecognizer() {
    }

    @Override
    protected SparseArray<TextBlock> detect(String frameText) {
        // Blank lines still yield a block; real recognition yields none.
        SparseArray<TextBlock> blocks = new SparseArray<>();
        blocks.append(0, new TextBlock(frameText));
        return blocks;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
