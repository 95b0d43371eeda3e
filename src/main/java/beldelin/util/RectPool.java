/*
 * Rect supplier using ObjectPool's defaults of 16 initial slots and no cap.
 */
package beldelin.util;

import android.graphics.Rect;

final class RectPool extends ObjectPool
{

    RectPool()
    {
    }

    protected final Object newObject()
    {
        return new Rect();
    }
}
