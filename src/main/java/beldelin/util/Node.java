/*
 * Doubly linked list cell for LinkedDeque, created and recycled through NodePool.
 */
package beldelin.util;

final class Node
{
    public Object value;
    public Node next;
    public Node prev;
}
