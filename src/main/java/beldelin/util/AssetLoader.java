/*
 * Opens a named asset stream through AndroidDevice.assets. On IOException it prints the trace and
 * returns null, and the caller must close the stream it gets.
 */
package beldelin.util;

import beldelin.view.AndroidDevice;

import java.io.IOException;
import java.io.InputStream;

public final class AssetLoader
{
   
   public static InputStream open(String name)
   {
      InputStream stream = null;
      try {
         stream = AndroidDevice.assets.open(name);
      } catch (IOException e) {
         e.printStackTrace();
      }
      return stream;
   }
}
