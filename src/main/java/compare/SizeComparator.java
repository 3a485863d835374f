package compare;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Orders camera sizes smallest first: mode 1 by pixel area, any other mode by height and then
 * width.
 */
public final class SizeComparator implements Comparator<Camera.Size> {

    public final int mode;

    public SizeComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Camera.Size a, Camera.Size b) {
        if (this.mode == 1) {
            return Long.compare((long) a.width * a.height, (long) b.width * b.height);
        }
        return a.height != b.height ? Integer.compare(a.height, b.height) : Integer.compare(a.width, b.width);
    }
}
