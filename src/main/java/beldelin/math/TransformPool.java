/*
 * Supplies new identity Transforms when the pool is empty, as Transform.copy requires.
 */
package beldelin.math;

import beldelin.util.ObjectPool;

final class TransformPool extends ObjectPool {
    @Override
    protected final Object newObject() {
        return new Transform();
    }
}
