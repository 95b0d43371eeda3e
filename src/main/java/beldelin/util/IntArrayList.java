/*
 * Bare int list whose size and data are public, so callers change them directly; in this class
 * only toString reads them.
 */
package beldelin.util;

public final class IntArrayList
{

    public int size;
    public boolean autoGrow;

    public int[] data;

    public IntArrayList()
    {
        this(16);
    }

    /**
     * Allocates eight slots whatever byte value is passed.
     */
    public IntArrayList(byte capacity)
    {
        this(8);
    }

    private IntArrayList(int capacity)
    {
        autoGrow = true;
        data = new int[capacity];
    }

    public final String toString()
    {
        if (size == 0)
        {
            return "[]";
        }

        int[] elements = this.data;
        StringBuilder buffer = new StringBuilder(32);
        buffer.append('[');
        buffer.append(elements[0]);

        // Only the first size entries are printed: size 2 with data {4, 7, 0} gives "[4, 7]".
        for (int i = 1; i < size;i++)
        {
            buffer.append(", ");
            buffer.append(elements[i]);
        }

        buffer.append(']');
        return buffer.toString();
    }
}
