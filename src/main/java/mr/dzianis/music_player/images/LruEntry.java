/*
 * Doubly linked entry holding a key and a value; link sets all four fields and returns this. The
 * value type comes first.
 */
package mr.dzianis.music_player.images;

public class LruEntry<V, K>
{
    public LruEntry<V, K> next;
    public LruEntry<V, K> prev;

    public K key;
    public V value;

    public LruEntry<V, K> link(LruEntry<V, K> prev_, V newValue, LruEntry<V, K> next_, K key)
    {
        this.value = newValue;

        this.prev = prev_;
        this.next = next_;
        this.key = key;

        return this;
    }
}
