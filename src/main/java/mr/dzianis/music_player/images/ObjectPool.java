/*
 * Keeps released objects on an array stack. acquire pops the latest one, or calls create, which
 * returns null unless overridden. Capacity 10 with growSize 3 grows to 13 slots on the eleventh
 * release.
 */
package mr.dzianis.music_player.images;

import java.util.Arrays;

public class ObjectPool<T>
{
    private Object[] items;
    private int growSize;
    private int size = 0;

    public ObjectPool(int capacity, int growSize)
    {
        items = new Object[capacity];
        this.growSize = growSize;
    }

    public void release(T obj) {
        if (size == items.length) {
            items = Arrays.copyOf(items, items.length + growSize);
        }
        items[size++] = obj;
    }

    @SuppressWarnings("unchecked")
    public T acquire() {
        T t;
        if (size > 0) {
            Object[] elements = items;
            size = size - 1;
            t = (T) elements[size];
        }
        else {
            t = create();
        }
        return t;
    }

    public T create() {
        return null;
    }

    public int size() {
        return size;
    }
}
