package core;

import android.content.Context;
import android.graphics.Typeface;

import fonts.FontInfo;

/** Builds a typeface from fetched font files. */
public interface TypefaceBuilder {
    Typeface createFromFontInfo(Context context, FontInfo[] fonts, int style);
}
