/*
 * Wraps an Android Canvas and one pooled Paint in a single shared instance: obtain points it at a
 * canvas and every later call draws there. Text and bitmap helpers take anchor flags, one
 * horizontal and one vertical, which checkFlags validates and which shift the position so the
 * given point becomes that edge or centre. Bitmap text cuts glyphs for characters from '0' upward
 * out of an equal-width strip. The rectangles, font metrics and paint are reused by every call and
 * shared by all callers of obtain.
 */
package beldelin.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;

import beldelin.util.ObjectPool;

import java.util.LinkedList;

public final class Graphics {
  // Anchor flags used by the drawing methods.
  public static final int HCENTER = 1;
  public static final int VCENTER = 2;
  public static final int LEFT = 4;
  public static final int RIGHT = 8;
  public static final int TOP = 16;
  public static final int BOTTOM = 32;

  private static final ObjectPool paintPool = new PaintPool();
  /**
   * obtain only swaps the canvas, so alpha, colour filter, colour and text size set through this
   * instance carry over between frames and callers.
   */
  private static final Graphics instance = new Graphics();

  private final ColorMatrixColorFilter grayFilter;
  private final Rect srcRect = new Rect();
  private final RectF dstRect = new RectF();
  private final Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
  private final LinkedList saveStack = new LinkedList();

  private Canvas canvas = null;
  private Paint paint = (Paint) paintPool.get();
  private Rect clipBounds = new Rect();

  private Graphics() {
    final ColorMatrix gMatrix = new ColorMatrix();
    gMatrix.setSaturation(0);
    grayFilter = new ColorMatrixColorFilter(gMatrix);
  }

  public final static Graphics obtain(Canvas canvas) {
    instance.canvas = canvas;
    return instance;
  }

  public final static void checkFlags(int v) {
    // Exactly one bit of each axis group must be set: TOP | LEFT (20) passes, while LEFT | RIGHT,
    // or a value with no vertical bit, throws IllegalArgumentException.
    int h = v & (LEFT | RIGHT | HCENTER);
    int r = v & (TOP | BOTTOM | VCENTER);
    if (!(h == LEFT || h == RIGHT || h == HCENTER)
        || !(r == TOP || r == BOTTOM || r == VCENTER)) {
      throw new IllegalArgumentException();
    }
  }

  public final void setRed() {
    paint.setColor(0xFFFF0000);
  }

  public final void rotate(float degress) {
    canvas.rotate(degress);
  }

  public final void scale(float sx, float sy) {
    canvas.scale(sx, sy);
  }

  public final void scaleAt(float sx, float sy, float px, float py) {
    canvas.scale(sx, sy, px, py);
  }

  public final void clipRect(float left, float top, float right, float bottom, Region.Op op) {
    canvas.clipRect(left, top, right, bottom, op);
  }

  public final void drawBitmapAligned(Bitmap bitmap, int x, int y, int align) {
    checkFlags(align);

    // Anchors move the top-left corner: RIGHT | BOTTOM at (100, 50) for a 40 x 20 bitmap draws
    // from (60, 30), and centring halves with integer division.
    if ((align & RIGHT) != 0) {
      x -= bitmap.getWidth();
    } else if ((align & HCENTER) != 0) {
      x -= bitmap.getWidth() / 2;
    }

    if ((align & BOTTOM) != 0) {
      y -= bitmap.getHeight();
    } else if ((align & VCENTER) != 0) {
      y -= bitmap.getHeight() / 2;
    }

    canvas.drawBitmap(bitmap, x, y, paint);
  }

  // Draws the source region scaled into (0, 0, dstWidth, dstHeight).
  public final void drawBitmapRegion(Bitmap bitmap, int srcX, int srcY, int srcWidth, int srcHeight, int dstWidth,
      int dstHeight) {
    checkFlags(TOP | LEFT);
    // Width and height are extents, so the source runs from (srcX, srcY) to (srcX + srcWidth, srcY
    // + srcHeight); stretching to the destination size happens in drawBitmap.
    srcRect.set(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
    dstRect.set(0, 0, dstWidth, dstHeight);
    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
  }

  public final void drawBitmapRegionAligned(Bitmap bitmap, int srcX, int srcY, int srcWidth, int srcHeight, int dstX, int dstY,
      int align) {
    checkFlags(align);

    if ((align & RIGHT) != 0) {
      dstX -= srcWidth;
    } else if ((align & HCENTER) != 0) {
      dstX -= srcWidth / 2;
    }

    if ((align & BOTTOM) != 0) {
      dstY -= srcHeight;
    } else if ((align & VCENTER) != 0) {
      dstY -= srcHeight / 2;
    }

    srcRect.set(srcX, srcY, srcX + srcWidth, srcY + srcHeight);
    // The destination keeps the source size, so this method never scales.
    dstRect.set(dstX, dstY, dstX + srcWidth, dstY + srcHeight);
    canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
  }

  public final void drawBitmapText(Bitmap bitmap, int totalChars, String string, int x, int y, int align) {
    checkFlags(align);
    final int len = string.length();

    final int width = bitmap.getWidth();
    final int height = bitmap.getHeight();
    // The strip must split evenly into totalChars cells: 100 pixels with 10 characters gives
    // 10-pixel cells, while 7 characters throws.
    if (width % totalChars != 0) {
      throw new IllegalArgumentException("" + width + "%" + totalChars + " != " + 0);
    }

    final int srcWidth = width / totalChars;

    if ((align & RIGHT) != 0) {
      x -= srcWidth * len;
    } else if ((align & HCENTER) != 0) {
      // HCENTER uses the whole string width, spaces included: 3 characters of 10 pixels start 15
      // pixels left of x.
      x -= srcWidth * len / 2;
    }
    if ((align & BOTTOM) != 0) {
      y -= height;
    } else if ((align & VCENTER) != 0) {
      y -= height / 2;
    }

    for (int d = 0; d < len; d++) {
      // A space leaves its cell empty but still takes up room, since dstX comes from the character
      // index d.
      if (string.charAt(d) == ' ') {
        continue;
      }

      // Calculate the index.
      int s = string.charAt(d) - '0';
      // Any character outside '0' to '0' + totalChars - 1 throws, letters and punctuation below
      // '0' included.
      if (s < 0 || s >= totalChars) {
        throw new ArrayIndexOutOfBoundsException("char: " + string.charAt(d));
      }

      final int srcX = s * srcWidth;
      final int srcY = 0;
      final int dstX = x + d * srcWidth;
      final int dstY = y;
      srcRect.set(srcX, srcY, srcX + srcWidth, srcY + height);
      dstRect.set(dstX, dstY, dstX + srcWidth, dstY + height);
      canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
    }

  }

  public final void setColorFilter(ColorFilter color) {
    paint.setColorFilter(color);
  }

  public final void concat(Matrix m) {
    canvas.concat(m);
  }

  public final void drawText(String s, int x, int y, int align) {
    checkFlags(align);

    // Font metrics place the baseline: with top -20 and bottom 5, TOP draws at y + 20, VCENTER at
    // y + 7 since -15 / 2 truncates to -7, and BOTTOM at y - 5.
    paint.getFontMetricsInt(fontMetrics);
    if ((align & TOP) != 0) {
      y -= fontMetrics.top;
    } else if ((align & VCENTER) != 0) {
      y -= (fontMetrics.bottom + fontMetrics.top) / 2;
    } else if ((align & BOTTOM) != 0) {
      y -= fontMetrics.bottom;
    }

    // Horizontal anchoring is left to Paint's text alignment rather than shifting x.
    if ((align & RIGHT) != 0) {
      paint.setTextAlign(Paint.Align.RIGHT);
    } else if ((align & HCENTER) != 0) {
      paint.setTextAlign(Paint.Align.CENTER);
    } else {
      paint.setTextAlign(Paint.Align.LEFT);
    }
    canvas.drawText(s, x, y, paint);
  }

  public final int getAlpha() {
    return paint.getAlpha();
  }

  public final void translate(float dx, float dy) {
    canvas.translate(dx, dy);
  }

  public final void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  public final void clearScreen() {
    canvas.drawARGB(255, 0, 0, 0);
  }

  public final void restoreCount(int saveCount) {
    canvas.restoreToCount(saveCount);
  }

  public final void resetTextSize() {
    paint.setTextSize(20.0F);
  }

  public final Rect getClipBounds() {
    // The same Rect is refilled and returned on every call, so a caller needing it later should
    // copy it.
    canvas.getClipBounds(clipBounds);
    return clipBounds;
  }

  public final int save() {
    return canvas.save();
  }

  public final ColorFilter getColorFilter() {
    return paint.getColorFilter();
  }

  public final void restore() {
    canvas.restore();
  }
}
