package com.melvivan.cvdetect;

import org.opencv.core.Mat;

public class MatBundle {
    public Mat edgeMat;
    public Mat maskMat;
    public Mat grayMat;
    public int index;
    public int count;
    public float score;

    public void release() {
        edgeMat.release();
        maskMat.release();
        grayMat.release();
    }

}
