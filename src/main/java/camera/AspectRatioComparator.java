/*
 * Orders aspect ratios by how well they cover a target ratio, first mapping each ratio to a
 * rectangle fitted to a reference ratio, 4:3 when none is given. Ratios whose rectangle covers the
 * target sort first, the smallest area first; the rest follow by overlap with the target, the
 * largest first.
 */
package camera;

import android.graphics.RectF;
import android.util.Rational;

import java.util.Comparator;

public final class AspectRatioComparator implements Comparator {
    public final Rational reference;
    public final RectF targetRect;

    public AspectRatioComparator(Rational target, Rational reference) {
        this.reference = reference == null ? new Rational(4, 3) : reference;
        this.targetRect = toRectF(target);
    }

    /**
     * Fits the ratio to the reference box: with reference 4:3, a wider 16:9 gives h = 9*4/16 =
     * 2.25, so 4 x 2.25, and a narrower 1:1 gives w = 1*3/1 = 3, so 3 x 3.
     */
    public final RectF toRectF(Rational aspect) {
        if (aspect.floatValue() == reference.floatValue()) {
            return new RectF(0, 0, reference.getNumerator(), reference.getDenominator());
        }
        if (aspect.floatValue() > reference.floatValue()) {
            float h = (float) aspect.getDenominator() * reference.getNumerator() / aspect.getNumerator();
            return new RectF(0, 0, reference.getNumerator(), h);
        }
        float w = (float) aspect.getNumerator() * reference.getDenominator() / aspect.getDenominator();
        return new RectF(0, 0, w, reference.getDenominator());
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        Rational l = (Rational) lhs;
        Rational r = (Rational) rhs;
        if (l.equals(r)) return 0;
        RectF lr = toRectF(l);
        RectF rr = toRectF(r);
        RectF t = targetRect;
        boolean lBig = lr.width() >= t.width() && lr.height() >= t.height();
        boolean rBig = rr.width() >= t.width() && rr.height() >= t.height();
        if (lBig && rBig) {
            // Among covering ratios the smaller area wins, which is the tightest fit; signum keeps
            // the result at -1, 0 or 1.
            return (int) Math.signum(lr.width() * lr.height() - rr.width() * rr.height());
        }
        if (lBig) return -1;
        if (rBig) return 1;
        float lArea = intersectionArea(lr, t);
        float rArea = intersectionArea(rr, t);
        return -(int) Math.signum(lArea - rArea);
    }

    /**
     * Both rectangles start at the origin, so the overlap is the smaller width times the smaller
     * height.
     */
    public static float intersectionArea(RectF a, RectF b) {
        float w = Math.min(a.width(), b.width());
        float h = Math.min(a.height(), b.height());
        return w * h;
    }
}
