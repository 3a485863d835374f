/*
 * Supplies a typeface builder that opens the first font whose fetch result is OK through the
 * content resolver and builds a typeface from its file descriptor.
 */
package typefaces;

import android.content.Context;
import android.graphics.Typeface;
import android.os.ParcelFileDescriptor;
import android.provider.FontsContract;

import java.io.IOException;

import core.TypefaceBuilder;

import fonts.FontInfo;

/** The typeface builder in use: it builds the typeface from the first font fetched with result OK. */
public final class Typefaces {
    public static final TypefaceBuilder impl = new TypefaceBuilder() {
        @Override
        public Typeface createFromFontInfo(Context context, FontInfo[] fonts, int style) {
            for (FontInfo font : fonts) {
                if (font.resultCode != FontsContract.Columns.RESULT_CODE_OK) {
                    continue;
                }
                // Only the first OK font is tried: a null descriptor or an IOException returns
                // null instead of moving on, and the descriptor is closed after building.
                try (ParcelFileDescriptor file = context.getContentResolver().openFileDescriptor(font.uri, "r")) {
                    return file == null ? null : new Typeface.Builder(file.getFileDescriptor()).build();
                } catch (IOException e) {
                    return null;
                }
            }
            return null;
        }
    };

    private Typefaces() {
    }
}
