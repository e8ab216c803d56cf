/*
 * Node of a doubly linked list; link sets the value and both neighbours in one call and returns
 * the node.
 */
package mr.dzianis.music_player.images;

public class LinkedNode<T>
{
    public LinkedNode<T> next;

    public LinkedNode<T> prev;

    public T value;

    public LinkedNode<T> link(LinkedNode<T> prev_, T newValue, LinkedNode<T> next_)
    {
        value = newValue;

        prev = prev_;
        next = next_;

        return this;
    }
}
