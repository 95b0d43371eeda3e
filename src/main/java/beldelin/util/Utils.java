/*
 * Static helpers for array searches, asset bitmaps, quiet stream closing, string splitting and
 * heap figures, plus a shared RectPool. loadBitmap opens its asset through openAsset with the
 * assetDir prefix, decodes it, and closes the stream in a finally block even if decoding throws.
 */
package beldelin.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import beldelin.view.AndroidDevice;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.StringTokenizer;

public final class Utils
{

    public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    public static final ObjectPool rectPool = new RectPool();
    private static final Runtime runtime = Runtime.getRuntime();
    private static String assetDir = "";

    /**
     * Linear scan that returns the index of the first match, or -1 if there is none; {3, 5, 5}
     * searched for 5 gives 1.
     */
    public static int indexOfInt(int[] array, int value)
    {
        int result = -1;

        for (int i = 0; i < array.length;i++)
        {
            if (array[i] == value)
            {
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Compares with equals when value is non-null and with == null otherwise, so a null value
     * finds the first null slot; returns -1 when nothing matches.
     */
    public static int indexOfObject(Object[] array, Object value)
    {
        int result = -1;
        int i;
        if (value != null)
        {
            for (i = 0; i < array.length; i++)
            {
                if (value.equals(array[i]))
                {
                    result = i;
                    break;
                }
            }
        }
        else
        {
            for (i = 0; i < array.length; i++)
            {
                if (array[i] == null)
                {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Free space inside the heap the runtime currently holds, which is smaller than the total
     * reported by getTotalMemory.
     */
    public static long getFreeMemory()
    {
        return runtime.freeMemory();
    }

    public static Bitmap loadBitmap(String path)
    {
        InputStream stream = null;

        Bitmap result;
        try
        {
            // If the asset cannot be opened, openAsset prints the trace and stream is null when it
            // is passed to decodeStream.
            stream = openAsset(path);
            result = BitmapFactory.decodeStream(stream);
        }
        finally
        {
            closeQuietly(stream);
        }
        return result;
    }

    /**
     * Accepts null; any exception from close is printed and swallowed instead of rethrown.
     */
    public static void closeQuietly(InputStream inputStream)
    {
        if (inputStream != null)
        {
            try
            {
                inputStream.close();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
            }
        }
    }

    public static void closeQuietly(OutputStream outputStream)
    {
        if (outputStream != null)
        {
            try
            {
                outputStream.close();
            }
            catch (Exception exception)
            {
                exception.printStackTrace();

            }
        }
    }

    public static String[] split(String string, String delims)
    {
        // StringTokenizer treats each char in delims as a separator and drops empty tokens, so
        // splitting "a,,b" on "," gives {"a", "b"}.
        StringTokenizer stringTokenizer = new StringTokenizer(string, delims);
        int countTokens = stringTokenizer.countTokens();
        String[] tokens = new String[countTokens];

        for (int i = 0; i < countTokens;i++)
        {
            tokens[i] = stringTokenizer.nextToken();
        }

        return tokens;
    }

    public static long getTotalMemory()
    {
        return runtime.totalMemory();
    }

    private static InputStream openAsset(String name)
    {
        InputStream result;
        try
        {
            // Unlike AssetLoader, this opens through AndroidDevice.resources and prepends assetDir
            // to the name.
            result = AndroidDevice.resources.getAssets().open(assetDir + name);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
            result = null;

        }
        return result;
    }
}
