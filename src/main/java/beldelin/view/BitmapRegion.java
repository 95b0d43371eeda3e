/*
 * Wraps a bitmap, either whole or a rectangular sub-area of it, so that callers read pixels and
 * draw using coordinates relative to that area's top-left corner. The constructors fix the offset
 * and size once. getPixel and drawRegion then check local coordinates against that size and add
 * the offset before reaching the bitmap or Graphics.
 */
package beldelin.view;

import android.graphics.Bitmap;
import beldelin.util.Utils;

public final class BitmapRegion
{
   private Bitmap bitmap;
   private int    x;
   private int    y;
   private int    width;
   private int    height;
   /**
    * Set only by the sub-area constructor, and chooses which Graphics call draw uses.
    */
   private boolean useRegion;

   /**
    * 创建{@link BitmapRegion}对象.
    *
    * @param fileName 图片资源文件名.
    */
   public BitmapRegion(String fileName)
   {
      this.bitmap = Utils.loadBitmap(fileName);
      this.width = bitmap.getWidth();
      this.height = bitmap.getHeight();
   }

   /**
    * 创建{@link BitmapRegion}对象.
    *
    * @param src 源图片资源.
    * @param x 截取的位置x.
    * @param y 截取的位置y.
    */
   public BitmapRegion(Bitmap src, int x, int y, int w, int h)
   {
      bitmap = src;
      // Rejects a sub-area that reaches outside the source, e.g. x=16, w=32 on a 40-pixel-wide
      // bitmap gives 48 > 40.
      if (x < 0 || y < 0 || x + w > bitmap.getWidth() || y + h > bitmap.getHeight())
      {
         throw new IllegalArgumentException();
      }
      this.x = x;
      this.y = y;
      this.width = w;
      this.height = h;
      useRegion = true;
   }

   /**
    * Checks against the region's own size, not the whole bitmap, so local (0,0) is the region's
    * corner.
    */
   private void checkBounds(int x, int y, int w, int h)
   {
      if (x < 0 || y < 0 || x + w > width || y + h > height) { throw new IllegalArgumentException(); }
   }

   public final int getWidth()
   {
      return width;
   }

   public final int getHeight()
   {
      return height;
   }

   public final int getPixel(int x, int y)
   {
      checkBounds(x, y, 1, 1);
      return bitmap.getPixel(this.x + x, this.y + y);
   }

   public final void draw(Graphics gfx)
   {
      if (useRegion)
      {
         gfx.drawBitmapRegionAligned(bitmap, x, y, width, height, 0, 0, Graphics.TOP | Graphics.LEFT);
      }
      else
      {
         gfx.drawBitmapAligned(bitmap, 0, 0, Graphics.TOP | Graphics.LEFT);

      }
   }

   public final void drawAt(Graphics gfx, int x, int y)
   {
      // For a whole-bitmap region the offset is 0 and the size is the full bitmap size, so this
      // draws everything.
      gfx.drawBitmapRegion(bitmap, this.x, this.y, width, height, x, y);
   }

   public final void drawRegion(Graphics gfx, int x, int y, int w, int h, int destX, int destY, int align)
   {
      checkBounds(x, y, w, h);
      // Local source coordinates shift by the region offset, e.g. local x=8 in a region starting
      // at x=64 reads bitmap column 72.
      gfx.drawBitmapRegionAligned(bitmap, x + this.x, y + this.y, w, h, destX, destY, align);
   }

}
