package beldelin.text;

import beldelin.util.Utils;
import beldelin.view.BitmapRegion;
import beldelin.view.Graphics;

/**
 * A BitmapFont draws text from glyphs stored as regions of a bitmap.
 */
public final class BitmapFont {
    private BitmapRegion  region;
    private int[] glyphU, glyphV, glyphW, glyphH;
    private int[] glyphLeft, glyphTop, glyphAdvance;
    private int   lineHeight;
    private float  scale;
    private int   firstChar;

    /** Draws the string at the given position, scaled by the font scale around that position. Multiple lines are drawn from
     * top to bottom using the line height of the font; the block of lines is centered vertically on y and each line is
     * centered horizontally on x.
     * @param graphics the Graphics context
     * @param s the string
     * @param x position of the text on the x-axis
     * @param y position of the text on the y-axis */
    public final void drawText(Graphics graphics, String s, int x, int y) {
        Graphics.checkFlags(Graphics.HCENTER | Graphics.VCENTER);
        String[] lines = Utils.split(s, "\n\r");

        graphics.save();
        // Scaling around (x, y) keeps that anchor point fixed on screen while the glyphs grow or
        // shrink.
        graphics.scaleAt(scale, scale, x, y);
        int penX = x;
        // The first line starts half the block height above y. For example, 3 lines of height 20
        // start at y - 30. The integer division rounds down.
        for (int j = 0, ty = y - lines.length * lineHeight / 2; j < lines.length; j++, ty += lineHeight) {
            char[] str = lines[j].toCharArray();
            int strWidth = 0;
            for (int i = 0, len = str.length; i < len; i++) {
                int idx = str[i] - firstChar;
                if (str[i] == '\n' || str[i] == '\r') continue;
                // Glyphs outside the font's range are skipped here and in the draw pass, so the
                // measured width matches what is drawn.
                if (idx < 0 || idx >= glyphU.length) continue;
                strWidth += glyphLeft[idx] + glyphAdvance[idx];
            }
            // Half the width is subtracted from each glyph's x below, which centers the line on x.
            strWidth /= 2;

            for (int i = 0, len = str.length; i < len; i++) {
                int idx = str[i] - firstChar;
                if (idx < 0 || idx >= glyphU.length) continue;
                int glyphX = penX + glyphLeft[idx];
                region.drawRegion(graphics, glyphU[idx], glyphV[idx], glyphW[idx], glyphH[idx], glyphX - strWidth, ty + glyphTop[idx],
                        Graphics.TOP | Graphics.LEFT);
                penX = glyphX + glyphAdvance[idx];
            }
            // The pen returns to x so that each line is measured and centered on its own.
            penX = x;
        }
        graphics.restore();
    }
}
