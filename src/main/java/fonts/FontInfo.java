package fonts;

import android.net.Uri;

/** A fetched font file and the result code of fetching it (0 is OK). */
public final class FontInfo {
    public final Uri uri;
    public final int resultCode;

    public FontInfo(Uri uri, int resultCode) {
        this.uri = uri;
        this.resultCode = resultCode;
    }
}
