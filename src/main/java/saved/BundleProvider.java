package saved;

import android.os.Bundle;

/** Gives the state to save as a bundle. */
public interface BundleProvider {
    Bundle saveState();
}
