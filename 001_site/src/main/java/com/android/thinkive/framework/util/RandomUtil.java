/*
 * Shared Random source; getRandom(3) yields 0, 1 or 2, and an n of zero or less throws
 * IllegalArgumentException.
 */
package com.android.thinkive.framework.util;

import java.util.Random;

public class RandomUtil {

    private static final Random sRandom = new Random();

    // 0 to n - 1
    public static int getRandom(int n) {
        return sRandom.nextInt(n);
    }
}
