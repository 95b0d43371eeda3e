/*
 * Stack of spare objects. get pops the most recently secured object, or calls newObject when none
 * is left. secure pushes an object back unless maxSize spares are already held, in which case the
 * object is dropped; a null argument throws IllegalArgumentException.
 */
package beldelin.util;

import java.util.ArrayList;

public abstract class ObjectPool
{

    private final ArrayList pool;
    private final int maxSize;

    public ObjectPool()
    {
        this(16, Integer.MAX_VALUE);
    }

    public ObjectPool(int initialCapacity, int maxCapacity)
    {
        // The initial capacity is clamped to the cap; for example, (16, 6) allocates room for 6.
        pool = new ArrayList(Math.min(initialCapacity, maxCapacity));
        maxSize = maxCapacity;
    }

    protected abstract Object newObject();

    public final void secure(Object object)
    {
        if (object == null)
        {
            throw new IllegalArgumentException("object cannot be null.");
        }
        else
        {
            if (pool.size() < maxSize)
            {
                pool.add(object);
            }
            return;
        }
    }

    public final Object get()
    {
        return pool.size() == 0? newObject(): pool.remove(pool.size() - 1);
    }
}
