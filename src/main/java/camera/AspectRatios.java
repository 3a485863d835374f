/*
 * Decides whether a camera output size matches a wanted aspect ratio. An exact match always
 * passes; otherwise only sizes at least as large in area as maxSize are tried, within a 16-pixel
 * tolerance on whichever dimensions are multiples of 16.
 */
package camera;

import android.util.Rational;
import android.util.Size;

import sizing.Sizes;
import util.Checks;

public abstract class AspectRatios {

    public static final Rational RATIO_4_3 = new Rational(4, 3);
    public static final Rational RATIO_3_4 = new Rational(3, 4);
    public static final Rational RATIO_16_9 = new Rational(16, 9);
    public static final Rational RATIO_9_16 = new Rational(9, 16);

    public static boolean isSupportedSize(Size size, Rational ratio, Size maxSize) {
        if (ratio == null) return false;
        Rational actual = new Rational(size.getWidth(), size.getHeight());
        if (ratio.equals(actual)) return true;

        if (size.getWidth() * size.getHeight() < Sizes.getArea(maxSize)) return false;

        int w = size.getWidth();
        int h = size.getHeight();
        Rational flipped = new Rational(ratio.getDenominator(), ratio.getNumerator());

        // both dimensions are multiples of 16
        if (w % 16 == 0 && h % 16 == 0) {
            if (isCloseToRatio(Math.max(0, h - 16), w, ratio)) return true;
            if (isCloseToRatio(Math.max(0, w - 16), h, flipped)) return true;
            return false;
        }
        if (w % 16 == 0) return isCloseToRatio(h, w, ratio);
        if (h % 16 == 0) return isCloseToRatio(w, h, flipped);

        return false;
    }

    /**
     * Scales base by the ratio and accepts the result only when it is strictly between size-16
     * (clamped at 0) and size+16; checkArgument rejects a size that is not a multiple of 16.
     */
    public static boolean isCloseToRatio(int base, int size, Rational ratio) {
        Checks.checkArgument(size % 16 == 0);
        double scaled = (double) (ratio.getNumerator() * base) / ratio.getDenominator();
        double low = Math.max(0, size - 16);
        double high = size + 16;
        return scaled > low && scaled < high;
    }
}
