package scroll;

import android.os.Bundle;

/** Told when the greatest scroll percentage seen grows. */
public interface ScrollListener {
    void onGreatestScrollPercentageIncreased(int percentage, Bundle extras);
}
