/*
 * onCaptureFrame delivers a finished CaptureFrame, and onCapturePalmHint delivers each Hint with a
 * map of scores keyed by Integer.
 */
package com.api.stream;

import com.api.stream.bean.CaptureFrame;
import com.api.stream.enumclass.Hint;

import java.util.HashMap;

/**
 * Receives palm captures and the hints given while a palm is being captured.
 */
public interface ICapturePalmCallback {

    void onCaptureFrame(CaptureFrame captureFrame);

    void onCapturePalmHint(Hint hint, HashMap<Integer, Float> stageScores);
}
