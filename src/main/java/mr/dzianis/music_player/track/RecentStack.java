/*
 * An ArrayList used as a stack whose top is the last element, so moveToTop removes an item and
 * appends it again. currentIndex is static, so every instance shares one value.
 */
package mr.dzianis.music_player.track;

import java.util.ArrayList;
import java.util.EmptyStackException;

public class RecentStack<E> extends ArrayList<E> {
    private static int currentIndex = 0;

    private static Integer zeroValue = 0;
    private static Integer minusOneValue = -1;

    public static int getCurrentIndex() {
        return currentIndex;
    }

    public static void setCurrentIndex(int index) {
        currentIndex = index;
    }

    /**
     * Returns boxed 0 for a positive argument and boxed -1 otherwise, cast to the caller's type.
     */
    public static <E> E select(int arg) {
        if (arg > 0) {
            return (E) zeroValue;
        }
        return (E) minusOneValue;
    }

    public E moveToTop(E item) {
        // remove drops only the first equal element, and push then puts the item at the end.
        remove(item);
        push(item);
        return item;
    }

    public E peek() {
        if (isEmpty()) {
            throw new EmptyStackException();
        }
        return get(size() - 1);
    }

    public E pop() {
        if (isEmpty()) {
            throw new EmptyStackException();
        }
        return remove(size() - 1);
    }

    public E push(E item) {
        add(item);
        return item;
    }

    public RecentStack(int capacity) {
        super(capacity);
    }

    public RecentStack() {
    }
}
