/*
 * Stand-in for the android-lockpattern library's widget.LockPatternUtils (haibison
 * android-lockpattern v3, not served here).
 */
package com.haibison.android.lockpattern.widget;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LockPatternUtils {

    private LockPatternUtils() {
    }

    /**
     * Makes a "captcha" pattern of {@code size} distinct cells in random order.
     *
     * @throws IndexOutOfBoundsException if size is not in 1..9.
     */
    public static ArrayList<LockPatternView.Cell> genCaptchaPattern(int size) {
        if (size <= 0 || size > LockPatternView.MATRIX_SIZE) {
            throw new IndexOutOfBoundsException("size must be in range 1-" + LockPatternView.MATRIX_SIZE);
        }
        List<Integer> ids = new ArrayList<Integer>();
        for (int id = 0; id < LockPatternView.MATRIX_SIZE; id++) {
            ids.add(id);
        }
        Collections.shuffle(ids, new SecureRandom());
        ArrayList<LockPatternView.Cell> pattern = new ArrayList<LockPatternView.Cell>();
        for (int i = 0; i < size; i++) {
            pattern.add(LockPatternView.Cell.of(ids.get(i)));
        }
        return pattern;
    }
}
