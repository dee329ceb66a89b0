/*
 * Pairs a Mat with an int score that starts at 0.
 */
package com.melvivan.cvdetect;

import org.opencv.core.Mat;

public class ScoredMat {
    public Mat image;
    public int score;

    public ScoredMat(Mat image) {
        this.image = image;
        this.score = 0;
    }
}
