package com.api.stream;

import java.util.Map;
import java.util.TreeMap;

/**
 * Plain stand-in for the palm server that the SDK's palm clients talk to (test compile only): one
 * small in-memory server for the process, reached through PalmScanner's units. Its rules:
 * <ul>
 * <li>register keeps a palm's RGB and IR features under the next feature id (1, 2, ...).</li>
 * <li>find answers the id of the registered palm that matches best, 0 when none matches. Two palms
 * match when each feature both have (non-empty) scores above its threshold (RGB 0.85, IR 0.9, as
 * PalmScanner.similarity) and at least one is compared; the best has the highest summed score.</li>
 * <li>delete removes a registered id. Answers: 0, NO_CLIENT (the unit made no palm client),
 * NOT_FOUND (no such palm or id).</li>
 * </ul>
 */
public final class PalmServer {
    public static final int NO_CLIENT = 1;
    public static final int NOT_FOUND = 2;
    private static final Map<Integer, byte[][]> PALMS = new TreeMap<>();
    private static int lastId;

    private PalmServer() {
    }

    public static synchronized int register(byte[] rgbFeature, byte[] irFeature) {
        PALMS.put(++lastId, new byte[][]{rgbFeature, irFeature});
        return lastId;
    }

    public static synchronized int find(byte[] rgbFeature, byte[] irFeature) {
        int best = 0;
        float bestScore = 0;
        for (Map.Entry<Integer, byte[][]> palm : PALMS.entrySet()) {
            float score = 0;
            boolean compared = false, matches = true;
            byte[][] features = {rgbFeature, irFeature};
            for (int i = 0; i < 2; i++) {
                if (features[i].length > 0 && palm.getValue()[i].length > 0) {
                    float similarity = PalmScanner.similarity(features[i], palm.getValue()[i]);
                    compared = true;
                    matches &= similarity > PalmScanner.threshold(i);
                    score += similarity;
                }
            }
            if (compared && matches && score > bestScore) {
                best = palm.getKey();
                bestScore = score;
            }
        }
        return best;
    }

    public static synchronized boolean delete(int featureId) {
        return PALMS.remove(featureId) != null;
    }

    public static synchronized void reset() {
        PALMS.clear();
        lastId = 0;
    }
}
