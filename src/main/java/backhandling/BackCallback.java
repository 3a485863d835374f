package backhandling;

/** A back press handler; it takes back presses only while enabled. */
public class BackCallback {
    public boolean enabled;

    public void handleOnBackPressed() {
    }
}
