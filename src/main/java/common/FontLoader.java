package common;

/** Loads the fonts of a font request. */
public final class FontLoader {
}
