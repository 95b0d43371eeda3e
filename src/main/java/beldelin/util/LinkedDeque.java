/*
 * Doubly linked list that appends at the tail and walks from the head with one shared cursor,
 * taking its nodes from a NodePool so that an add after a remove reuses a cell. Iteration needs
 * this order: resetCursor, then next until it returns null. Call remove at most once after each
 * next to drop the element just returned. Because next has already moved the cursor on, a remove
 * in the middle of a walk skips nothing.
 */
package beldelin.util;

public final class LinkedDeque
{

    private Node head;
    private Node tail;
    private Node cursor;
    private Node lastReturned;
    private int size = 0;
    private final ObjectPool nodePool = new NodePool(this);

    /**
     * Nodes taken from the pool can still carry their old links, so both links are cleared before
     * the node is attached.
     */
    public final void add(Object object)
    {
        Node node = (Node)nodePool.get();
        node.value = object;
        node.next = null;
        node.prev = null;

        if (head == null)
        {
            head = node;
            tail = node;
            size++;
        }
        else
        {
            node.prev = tail;
            tail.next = node;
            tail = node;
            size++;
        }
    }

    public final boolean isEmpty()
    {
        return size <= 0;
    }

    public final Object peek()
    {
        // Returns the most recently added value, or null when the list is empty.
        return tail != null? tail.value: null;
    }

    public final void resetCursor()
    {
        cursor = head;
    }

    public final Object next()
    {
        Object result;
        // Null marks the end of the walk; a stored null value also comes back as null.
        if (cursor == null)
        {
            result = null;
        }
        else
        {
            Object value = cursor.value;
            lastReturned = cursor;
            cursor = cursor.next;
            return value;
        }
        return result;
    }

    public final void remove()
    {
        if (lastReturned != null)
        {
            size--;
            nodePool.secure(lastReturned);
            Node node = lastReturned;
            Node next = lastReturned.next;
            Node prev = lastReturned.prev;
            // Clearing lastReturned makes a second remove without a new next do nothing.
            lastReturned = null;

            if (size == 0)
            {
                head = null;
                tail = null;
            }
            else
            {
                // When size is still above zero, a removed head has a next node and a removed tail
                // has a prev node, so these dereferences hold.
                if (node == head)
                {
                    next.prev = null;
                    head = next;
                } else
                {
                    if (node == tail)
                    {
                        prev.next = null;
                        tail = prev;
                    }
                    else
                    {
                        prev.next = next;
                        next.prev = prev;
                    }
                }
            }
        }
    }
}
