/*
 * Orders Sizes by pixel area, ascending, or largest first when descending is set. Areas are
 * computed as long so width times height cannot overflow int, and equal areas compare as 0.
 */
package camera;

import android.util.Size;

import java.util.Comparator;

public final class SizeAreaComparator implements Comparator {

    public final boolean descending;

    public SizeAreaComparator(boolean descending) {
        this.descending = descending;
    }

    @Override
    public final int compare(Object a, Object b) {
        Size sizeA = (Size) a;
        Size sizeB = (Size) b;
        int signum = Long.signum(
                (long) sizeA.getWidth() * sizeA.getHeight() -
                        (long) sizeB.getWidth() * sizeB.getHeight()
        );
        return descending ? -signum : signum;
    }
}
