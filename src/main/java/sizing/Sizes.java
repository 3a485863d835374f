/*
 * Size helpers: the zero size, and a size's area as width times height in int.
 */
package sizing;

import android.util.Size;

public abstract class Sizes {

    /** The zero size. */
    public static final Size defaultSize = new Size(0, 0);

    public static int getArea(Size size) {
        return size.getWidth() * size.getHeight();
    }
}
