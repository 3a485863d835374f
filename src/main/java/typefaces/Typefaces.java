package typefaces;

import android.content.Context;
import android.graphics.Typeface;

import core.TypefaceBuilder;

import fonts.FontInfo;

/** The typeface builder in use: it loads the first font file with a result of OK. */
public final class Typefaces {
    public static final TypefaceBuilder impl = new TypefaceBuilder() {
        @Override
        public Typeface createFromFontInfo(Context context, FontInfo[] fonts, int style) {
            for (FontInfo font : fonts) {
                if (font.resultCode == 0 && font.uri != null && font.uri.getPath() != null) {
                    return Typeface.create(Typeface.createFromFile(font.uri.getPath()), style);
                }
            }
            return null;
        }
    };

    private Typefaces() {
    }
}
