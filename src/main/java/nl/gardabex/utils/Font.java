/*
 * Names of font files expected in the assets directory that FontCache loads from; each can be
 * passed as the fontName argument to FontCache.getFont or setFont.
 */
package nl.gardabex.utils;

public class Font {
    public static final String ROBOTO = "Roboto-Regular.ttf";
    public static final String ROBOTO_BOLD = "Roboto-Bold.ttf";
    public static final String HN = "HelveticaNeue.ttf";
    public static final String HN_MEDIUM = "HelveticaNeueMedium.ttf";
    public static final String HN_ITALIC = "HelveticaNeueItalic.ttf";
    public static final String HN_LIGHT = "HelveticaNeueLight.ttf";
    public static final String HN_BOLD = "HelveticaNeueBold.ttf";

    public static final String SURROUNDING_REG = "SurroundingRegular.otf";
    public static final String SURROUNDING_BOLD = "SurroundingBold.otf";
}
