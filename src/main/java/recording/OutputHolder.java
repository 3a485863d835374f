package recording;

import concurrent.ResultCompleter;

/** Holds the completer that is told when the recording output is done. */
public class OutputHolder {
    public final ResultCompleter completer = new ResultCompleter();
}
