/*
 * Size-bounded map kept in recency order by a doubly linked list of pooled entries, with the
 * newest entry at head. Values also carry reference counts: get and put each add one and release
 * removes one. trimToSize evicts from the tail only values whose count is gone, so the cache can
 * stay over maxSize while old values are held. sizeOf throws in this class and must be overridden.
 * entryRemoved is an empty hook called on remove and on eviction.
 */
package mr.dzianis.music_player.images;

import java.util.HashMap;

public class LruCache<S, B> {
    /**
     * Counts are keyed by value, not by key, so one value stored under two keys shares a single
     * count.
     */
    private HashMap<S, LruEntry<B, S>> map;
    private HashMap<B, Integer> refCounts;
    private LruEntry<B, S> head;
    private LruEntry<B, S> tail;
    private int size;
    private int maxSize;

    private boolean evictOrdered;

    private ObjectPool<LruEntry<B, S>> entryPool = new EntryPool(this, 10, 3);

    public LruCache(int maxSize, boolean evictOrder) {
        map = new HashMap<>();
        refCounts = new HashMap<>();
        size = 0;
        this.maxSize = maxSize;
        this.evictOrdered = evictOrder;
    }

    /**
     * With evictOrdered false, lookups leave the order alone and eviction follows insertion order.
     */
    private synchronized B getValue(S key) {
        LruEntry<B, S> entry = map.get(key);
        if (entry == null) {
            return null;
        }
        if (evictOrdered) {
            moveToFront(entry);
        }
        return entry.value;
    }

    public synchronized B get(S key) {
        B result = getValue(key);
        if (result != null) {
            acquire(result);
        }
        return result;
    }

    public synchronized void acquire(B value) {
        Integer count = refCounts.get(value);
        count = count != null ? count + 1 : 1;
        refCounts.put(value, count);
    }

    public synchronized B remove(S key) {
        LruEntry<B, S> entry = map.remove(key);
        if (entry == null) {
            return null;
        }
        B value = entry.value;
        unlink(entry);
        size -= sizeOf(value);
        entryRemoved(false, key, value, null);
        return value;
    }

    /**
     * A value with no count is ignored, so a count never drops below zero. A value whose count
     * reaches zero becomes evictable only at the next trimToSize.
     */
    public synchronized void release(B value) {
        Integer count = refCounts.get(value);
        if (count != null) {
            count--;
            if (count == 0) {
                refCounts.remove(value);
            } else {
                refCounts.put(value, count);
            }
        }
    }

    /**
     * The entry must be linked in this list; because it is not head, head is non-null here.
     */
    public synchronized void moveToFront(LruEntry<B, S> entry) {
        if (entry == null || entry == head) {
            return;
        }
        if (entry == tail) {
            tail = entry.prev;
            if (tail != null) {
                tail.next = null;
            }
        } else {
            entry.prev.next = entry.next;
            entry.next.prev = entry.prev;
        }
        entry.prev = null;
        entry.next = head;
        head.prev = entry;
        head = entry;
    }

    public synchronized void put(S key, B value) {
        acquire(value);
        insert(key, value);
    }

    private synchronized void unlink(LruEntry<B, S> entry) {
        if (entry == head) {
            head = entry.next;
            if (head == null) {
                tail = null;
            } else {
                head.prev = null;
            }
        } else if (entry == tail) {
            tail = entry.prev;
            if (tail != null) {
                tail.next = null;
            }
        } else {
            entry.prev.next = entry.next;
            entry.next.prev = entry.prev;
        }
        entry.next = null;
        entry.prev = null;
        entry.value = null;
        entryPool.release(entry);
    }

    public synchronized void insert(S key, B value) {
        // An entry already under this key is unlinked and uncounted; its value, which a view may
        // still show, is left to its holders.
        LruEntry<B, S> old = map.get(key);
        if (old != null) {
            size -= sizeOf(old.value);
            unlink(old);
        }
        // The new entry becomes head with the old head linked behind it; on an empty list it is
        // also the tail.
        LruEntry<B, S> prev = head;
        LruEntry<B, S> entry = entryPool.acquire();
        entry.link(null, value, prev, key);
        head = entry;
        if (prev != null) {
            prev.prev = head;
        } else {
            tail = head;
        }
        map.put(key, head);
        size += sizeOf(value);
        trimToSize();
    }

    /**
     * Walks from the tail toward the head and saves prev before unlinking, because unlink clears
     * the links. Example: maxSize 3, four entries of size 1 each, and the oldest still held. The
     * walk skips the oldest, evicts the second oldest, and stops at size 3.
     */
    private synchronized void trimToSize() {
        int max = maxSize;
        // entries still referenced are skipped
        for (LruEntry<B, S> entry = tail; entry != null && size > max; ) {
            B value = entry.value;
            LruEntry<B, S> prev = entry.prev;
            if (!refCounts.containsKey(value)) {
                S key = entry.key;
                map.remove(key);
                unlink(entry);
                size -= sizeOf(value);
                entryRemoved(true, key, value, null);
            }
            entry = prev;
        }
    }

    /**
     * Only the counts are cleared; entries stay linked and become evictable at the next insert's
     * trim.
     */
    public void evictAll() {
        refCounts.clear();
    }

    protected void entryRemoved(boolean evicted, S key, B oldValue, B newValue) {

    }

    public int sizeOf(B value) {
        throw null;
    }
}
