/*
 * Supplies new zero vectors when Vector2's static pool is empty.
 */
package beldelin.math;

import beldelin.util.ObjectPool;

final class VectorPool extends ObjectPool {

    @Override
    protected final Object newObject() {
        return new Vector2();
    }

}
