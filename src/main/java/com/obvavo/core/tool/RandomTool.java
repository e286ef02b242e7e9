/*
 * With min 10 and max 20, nextDouble in [0, 1) gives 10 through 19.
 */
package com.obvavo.core.tool;

import java.util.Random;

public class RandomTool {
    public static final Random sRandom = new Random();

    /**
     * A value in [min, max).
     */
    public static long random(long min, long max) {
        return min + (long) (sRandom.nextDouble() * (max - min));
    }
}
