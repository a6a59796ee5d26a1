/*
 * Renders text pixel by pixel from two monochrome glyph strips held in FontData, and measures text
 * for layout. One shared instance owns a regular font chosen by CoreMidlet.LANG_SECOND and a
 * fallback font from /EN.fnt, and each FontData is filled by loadFontData as it is constructed.
 * The static draw and drawStyled calls go through drawAligned, which moves the anchor point by
 * stringWidth and getLineHeight and then calls drawText. The static bold flag and the ltrMode
 * field apply to one call only, because drawing clears them, so they must be set right before each
 * draw.
 */
package unnamed;

import com.drareto.core.CoreMidlet;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class BitmapFont {
    public byte bmpHeaderSize = 54;
    public byte paletteSize = 8;
    /**
     * Byte offset in the font file where the bitmap begins: 675 for a file with bearings (225 + 2
     * × 225) and 225 for an EN file. Each load overwrites it, so after construction it holds the
     * fallback font's value.
     */
    public int dataStart = 0;
    /**
     * Offset of the pixel rows inside each FontData.bitmap; drawText uses this one value for both
     * fonts, so both bitmaps need the same header and palette size.
     */
    public int glyphStart = 0;
    public static BitmapFont instance;
    public FontData regularFont;
    public FontData fallbackFont;
    /**
     * Static, so it is shared by every instance; while it is true drawText plots a second pixel to
     * the right of each set pixel and adds one to each non-space advance.
     */
    private static boolean bold = false;
    /**
     * When true, drawText and measureWidth take every character from fallbackFont at char minus
     * 32, with no U+0600 remapping; drawText clears it when done.
     */
    public boolean ltrMode = false;

    public static void setBold(boolean val) {
        bold = val;
    }

    /**
     * Creates the shared instance on first use; the constructor also assigns instance, so a direct
     * new BitmapFont() replaces it.
     */
    public static BitmapFont getInstance() {
        if (instance == null)
            instance = new BitmapFont();
        return instance;
    }

    public BitmapFont() {
        instance = this;
        // With LANG_SECOND EN the regular font comes from /HI.fnt; /EN.fnt is loaded as the
        // fallback in every case.
        if (CoreMidlet.LANG_SECOND.equals("EN")) {
            this.regularFont = new FontData(this, "/HI.fnt");
        } else {
            this.regularFont = new FontData(this, "/" + CoreMidlet.LANG_SECOND + ".fnt");
        }
        this.fallbackFont = new FontData(this, "/EN.fnt");
    }

    /**
     * File layout: 224 glyph widths, then for non-EN fonts 225 left and 225 right bearings, then
     * the bitmap. glyphStart skips bmpHeaderSize plus paletteSize bytes of the bitmap, 62 by
     * default.
     */
    private void loadFontData(FontData f) {
        InputStream is = null;
        int i = 0;
        try {
            is = this.getClass().getResourceAsStream(f.fileName);
            if (is != null) {
                byte[] buf = new byte[512];
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                int n;
                while ((n = is.read(buf)) != -1) {
                    baos.write(buf, 0, n);
                }
                byte[] tmp = baos.toByteArray();
                baos.close();
                if (tmp != null) {
                    f.charOffsets = new int[225];
                    f.charOffsets[0] = 0;
                    // Prefix sums turn widths into start columns in the strip: widths 3 and 5 give
                    // offsets 0, 3, 8. Only 223 width bytes are summed, and they are read as
                    // signed bytes, so each width must stay below 128. Slot 224 is set to the
                    // bitmap width below, so the last glyph ends at the strip's right edge.
                    for (i = 1; i < 224; i++) {
                        f.charOffsets[i] = f.charOffsets[i - 1] + tmp[i - 1];
                    }
                    // A file name containing EN has no bearing tables, so both arrays are empty
                    // and the bitmap starts at byte 225.
                    f.leftBearings = new byte[f.fileName.indexOf("EN") > -1 ? 0 : 225];
                    System.arraycopy(tmp, 225, f.leftBearings, 0, f.leftBearings.length);

                    f.rightBearings = new byte[f.fileName.indexOf("EN") > -1 ? 0 : 225];
                    System.arraycopy(tmp, 225 + f.leftBearings.length, f.rightBearings, 0, f.rightBearings.length);

                    dataStart = 225 + f.rightBearings.length + f.leftBearings.length;
                    f.bitmap = new byte[tmp.length - dataStart];
                    System.arraycopy(tmp, dataStart, f.bitmap, 0, f.bitmap.length);

                    // Width and height are little-endian 16-bit values at offsets 18 and 22 of the
                    // BMP header; the strip is one glyph tall, so its height is the glyph height.
                    f.bitmapWidth = f.bitmap[18] & 0xFF | (f.bitmap[19] & 0xFF) * 0x100;
                    f.glyphHeight = f.bitmap[22] & 0xFF | (f.bitmap[23] & 0xFF) * 0x100;
                    glyphStart = bmpHeaderSize + paletteSize;
                    // Rows are padded to a multiple of 4 bytes: width 1001 needs 126 bytes, which
                    // is rounded up to 128.
                    int bytesPerRow = f.bitmapWidth / 8;
                    if (bytesPerRow * 8 < f.bitmapWidth) bytesPerRow++;
                    while (bytesPerRow % 4 != 0) bytesPerRow++;
                    f.bytesPerRow = bytesPerRow;
                    f.charOffsets[224] = f.bitmapWidth;
                }
            }
        } catch (Exception e) {
            // A failed read is only printed; fields not yet reached stay null or zero, so later
            // drawing or measuring with them throws inside the catches of drawText and
            // measureWidth.
            e.printStackTrace();
            System.out.println(" IOException in  " + e);
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception e) {
            }
        }
    }

    private void drawText(String text, int x, int y, Graphics g) {
        if (text == null) {
            this.ltrMode = false;
            return;
        }
        int i = 0;
        FontData fontToUse;
        int charIndex, charWidth;
        while (i < text.length()) {
            try {
                // Codes start at space (32); a code below 32 gives a negative index, the array
                // access throws, and the outer catch skips that character.
                charIndex = text.charAt(i) - 32;
                if (isArabic(text.charAt(i)) || this.ltrMode) {
                    fontToUse = this.fallbackFont;
                    // Inside the open range 0x600 to 0x700 the code is shifted down by 1536 so it
                    // indexes the fallback table like ASCII; the rest of U+0600 to U+07FF keeps
                    // char minus 32.
                    if (text.charAt(i) > 0x600 && text.charAt(i) < 0x700 && !this.ltrMode) {
                        charIndex = text.charAt(i) - 1536 - 32;
                    }
                } else {
                    fontToUse = this.regularFont;
                    // A regular glyph advances by its left bearing before drawing and by its right
                    // bearing after, the same sum measureWidth uses.
                    x += this.regularFont.leftBearings[charIndex];
                }
                charWidth = fontToUse.charOffsets[charIndex + 1] - fontToUse.charOffsets[charIndex];
                try {
                    int bitIndex, bit, p;
                    byte pixel;
                    for (int row = 0; row < fontToUse.glyphHeight; row++) {
                        for (int col = 0; col < charWidth; col++) {
                            bitIndex = col + fontToUse.charOffsets[charIndex];
                            // rows are stored bottom-up
                            p = glyphStart + (fontToUse.bytesPerRow * (fontToUse.glyphHeight - row - 1)
                                    + (bitIndex + 8 - bitIndex % 8) / 8 - 1);
                            // The byte term is bitIndex / 8 rounded down, and bits are read most
                            // significant first: bitIndex 13 gives byte 1 and bit 7 - 5 = 2.
                            pixel = fontToUse.bitmap[p];
                            bit = 7 - bitIndex % 8;
                            // With bit 2 left, col += 2 plus the loop's col++ lands on the first
                            // bit of the next byte.
                            if (pixel == 0) {
                                // empty byte: skip the rest of its bits
                                col += bit;
                            } else if ((pixel & 1 << bit) != 0) {
                                // Each set bit is plotted as a one-pixel line in the current
                                // Graphics color; clear bits draw nothing, so the background shows
                                // through.
                                g.drawLine(x + col, y + row, x + col, y + row);
                                if (bold) {
                                    g.drawLine(x + 1 + col, y + row, x + 1 + col, y + row);
                                }
                            }
                        }
                    }
                    if (fontToUse == this.regularFont) {
                        x += this.regularFont.rightBearings[charIndex];
                    } else {
                        // A fallback glyph advances by its width plus one pixel of spacing, except
                        // a space, which gets no extra pixel.
                        x += charWidth;
                        if (text.charAt(i) != ' ') x += 1;
                    }
                    if (bold && text.charAt(i) != ' ') x += 1;
                } catch (Exception e) {
                    // A failure while plotting ends the whole call, so ltrMode and bold are not
                    // cleared on this path.
                    e.printStackTrace();
                    return;
                }
                i++;
                // Drawing stops once the pen reaches the clip width, and later characters are not
                // processed.
                if (x >= g.getClipWidth()) break;
            } catch (Exception e) {
                e.printStackTrace();
                i++;
            }
        }
        this.ltrMode = false;
        setBold(false);
    }

    public final int charWidth(char ch) {
        return stringWidth(String.valueOf(ch));
    }

    private static boolean isArabic(char ch) {
        return ch >= '\u0600' && ch <= '\u07FF';
    }

    public final int getLineHeight() {
        // Uses the taller of the two fonts, so mixed text fits on one line.
        return this.regularFont.glyphHeight > this.fallbackFont.glyphHeight ? this.regularFont.glyphHeight : this.fallbackFont.glyphHeight;
    }

    public final int stringWidth(String text) {
        return measureWidth(text, false);
    }

    /**
     * Sums the same advances drawText uses for regular and fallback glyphs. The extra pixel per
     * character from bold is not counted; includeSpacing adds one pixel per character.
     */
    public final int measureWidth(String s, boolean includeSpacing) {
        if (s == null) return 0;
        int totalWidth = 0;
        int width = 0;
        int length = s.length();
        int i = 0;
        char charIndex;
        while (i < length) {
            try {
                charIndex = (char) (s.charAt(i) - 32);
                if (isArabic(charIndex) || ltrMode) {
                    if (!ltrMode) {
                        charIndex = (char) (s.charAt(i) - 1536 - 32);
                    }
                    width = this.fallbackFont.charOffsets[charIndex + 1] - this.fallbackFont.charOffsets[charIndex];
                    // charIndex 0 is the space, which drawText also advances without the extra
                    // pixel.
                    if (charIndex != 0) {
                        width += 1;
                    }
                } else {
                    width = this.regularFont.rightBearings[charIndex] + this.regularFont.leftBearings[charIndex];
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            totalWidth += width;
            i++;
        }
        if (includeSpacing) totalWidth += s.length();
        return totalWidth;
    }

    public final void drawAligned(Graphics g, String text, int x, int y, int anchor, boolean draw) {
        // Anchors must match one of these exact combinations. A value of 0 acts like LEFT|TOP, and
        // any other value returns without drawing and without clearing bold.
        switch (anchor) {
            case Graphics.HCENTER | Graphics.VCENTER:
                x -= this.stringWidth(text) / 2;
                // Bold adds about one pixel per character that stringWidth does not count, so
                // centering also subtracts half the text length.
                if (bold) x -= text.length() / 2;
                y -= this.getLineHeight() / 2;
                break;
            case Graphics.HCENTER | Graphics.TOP:
                x -= this.stringWidth(text) / 2;
                if (bold) x -= text.length() / 2;
                break;
            case Graphics.LEFT | Graphics.VCENTER:
                y -= this.getLineHeight() / 2;
                break;
            case Graphics.HCENTER | Graphics.BOTTOM:
                x -= this.stringWidth(text) / 2;
                if (bold) x -= text.length() / 2;
                y -= this.getLineHeight() / 2;
                break;
            case Graphics.LEFT | Graphics.BOTTOM:
                y -= this.getLineHeight();
                break;
            case Graphics.RIGHT | Graphics.TOP:
                x -= this.stringWidth(text);
                break;
            case Graphics.RIGHT | Graphics.VCENTER:
                x -= this.stringWidth(text);
                y -= this.getLineHeight() / 2;
                break;
            case Graphics.RIGHT | Graphics.BOTTOM:
                x -= this.stringWidth(text);
                y -= this.getLineHeight();
                break;
            case 0:
            case Graphics.LEFT | Graphics.TOP:
                break;
            default:
                return;
        }
        // When draw is false nothing is rendered, and the only effect is clearing bold.
        if (draw) this.drawText(text, x, y, g);
        bold = false;
    }

    /**
     * Sets the shared bold flag for this one call; drawAligned clears it afterwards.
     */
    public static void drawStyled(Graphics g, String text, int x, int y, int anchor, boolean boldStyle) {
        setBold(boldStyle);
        BitmapFont font = BitmapFont.getInstance();
        font.drawAligned(g, text, x, y, anchor, true);
    }

    public static void draw(Graphics g, String text, int x, int y, int anchor) {
        BitmapFont font = BitmapFont.getInstance();
        font.drawAligned(g, text, x, y, anchor, true);
    }

    /**
     * Static entry point used by the FontData constructor to reach the private loader.
     */
    public static void loadFontInto(BitmapFont font, FontData data) {
        font.loadFontData(data);
    }
}
