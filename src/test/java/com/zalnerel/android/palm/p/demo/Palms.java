/*
 * Builds repeatable palm images: the same person and hand always give the same cells, placed at
 * any (x, y) in a frame 720 pixels wide.
 */
package com.zalnerel.android.palm.p.demo;

import java.util.Random;

/**
 * Test palms for the scanner stand-in: a 240x240 palm of 8x8 cells, each cell dark (130) or
 * bright (250) by the person's seed, with more bright cells on the hand's own side (left half for
 * the left hand, 0; right half for the right hand, 1).
 */
public final class Palms {
    public static final int SIZE = 240;

    private Palms() {
    }

    /** {ir, bgr} images of the person's hand with its top left corner at (x, y). */
    public static byte[][] palm(long person, int hand, int x, int y) {
        // The seed person*2+hand keeps every pair apart: person 1 uses 2 and 3, and person 2 uses
        // 4 and 5.
        Random random = new Random(person * 2 + hand);
        int[] cells = new int[64];
        for (int i = 0; i < 64; i++) {
            boolean ownSide = (i % 8 < 4) == (hand == 0);
            cells[i] = random.nextDouble() < (ownSide ? 0.75 : 0.25) ? 250 : 130;
        }
        byte[] ir = new byte[720 * 1024];
        byte[] bgr = new byte[720 * 1024 * 3];
        for (int row = 0; row < SIZE; row++) {
            for (int col = 0; col < SIZE; col++) {
                // Rows are 720 pixels wide, so x+240 must stay within 720 and y+240 within 1024.
                // The tests' largest values, x 450 and y 600, fit.
                int pixel = (y + row) * 720 + x + col;
                // Each cell is 30 pixels square, so row 45, column 100 falls in cell 1*8+3 = 11.
                // As signed bytes, 250 reads as -6 and 130 as -126.
                byte value = (byte) cells[row * 8 / SIZE * 8 + col * 8 / SIZE];
                ir[pixel] = value;
                bgr[pixel * 3] = bgr[pixel * 3 + 1] = bgr[pixel * 3 + 2] = value;
            }
        }
        return new byte[][]{ir, bgr};
    }
}
