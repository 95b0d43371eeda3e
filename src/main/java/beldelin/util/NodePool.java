/*
 * Node supplier for one LinkedDeque, starting with room for one spare and keeping at most six
 * spares.
 */
package beldelin.util;

final class NodePool extends ObjectPool
{

    final LinkedDeque owner;

    NodePool(LinkedDeque linkedDeque)
    {
        super(1, 6);
        owner = linkedDeque;
    }

    protected final Object newObject()
    {
        return new Node();
    }
}
