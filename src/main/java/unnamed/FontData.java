/*
 * Holds one font's glyph strip and metrics, which BitmapFont loads as soon as the constructor
 * runs.
 */
package unnamed;

public final class FontData {
    public String fileName;
    public int[] charOffsets;
    public byte[] leftBearings;
    public byte[] rightBearings;
    public byte[] bitmap;
    public int glyphHeight;
    public int bitmapWidth;
    public int bytesPerRow;

    public FontData(BitmapFont font, String fileName) {
        this.fileName = fileName;
        BitmapFont.loadFontInto(font, this);
    }
}
