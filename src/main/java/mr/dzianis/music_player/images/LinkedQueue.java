/*
 * First-in, first-out queue of Identifiable items in a doubly linked list whose nodes are reused
 * through a NodePool. push appends at the tail and poll takes from the head. removeById removes
 * the first node whose item has the given id. The queue does no locking of its own, and size
 * counts the linked nodes.
 */
package mr.dzianis.music_player.images;

public class LinkedQueue {
    private LinkedNode<Identifiable> head;
    private LinkedNode<Identifiable> tail;
    private int size = 0;

    private ObjectPool<LinkedNode<Identifiable>> pool = new NodePool(this, 10, 3);

    /**
     * Linear scan from head that returns the first match, so with duplicate ids the oldest item is
     * found.
     */
    private LinkedNode<Identifiable> findById(int id) {
        LinkedNode<Identifiable> now = head;
        while (now != null) {
            if (id == now.value.getId()) {
                return now;
            }
            now = now.next;
        }
        return null;
    }

    public void push(Identifiable item) {
        LinkedNode<Identifiable> node;
        LinkedNode<Identifiable> prev;
        {
            prev = tail;
            node = pool.acquire();
            // The new node links back to the old tail. The old tail then points forward to it, or
            // on an empty queue the node also becomes head.
            node.link(prev, item, null);
            tail = node;
            if (prev != null) {
                prev.next = tail;
            } else {
                head = tail;
            }
            size++;
        }
    }

    public Identifiable poll() {
        LinkedNode<Identifiable> head = this.head;
        if (head == null) {
            return null;
        }
        Identifiable value = head.value;
        unlink(head);
        return value;
    }

    public Identifiable removeById(int id) {
        final LinkedNode<Identifiable> node = findById(id);
        if (node == null) {
            return null;
        }
        Identifiable result = node.value;
        unlink(node);
        return result;
    }

    /**
     * Head is checked first, so a one-node queue empties both ends. The node's links and value are
     * cleared before pooling so that a reused node holds no old item.
     */
    private void unlink(LinkedNode<Identifiable> node) {
        if (node == head) {
            head = node.next;
            if (head == null) {
                tail = null;
            } else {
                head.prev = null;
            }
        } else if (node == tail) {
            tail = node.prev;
            if (tail != null) {
                tail.next = null;
            }
        } else {
            LinkedNode<Identifiable> prev = node.prev;
            prev.next = node.next;
            node.next.prev = prev;
        }
        node.next = null;
        node.prev = null;
        node.value = null;
        size--;
        pool.release(node);
    }
}
