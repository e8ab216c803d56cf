/*
 * Pool that creates empty LinkedNode objects through create for the LinkedQueue that owns it.
 */
package mr.dzianis.music_player.images;

class NodePool extends ObjectPool<LinkedNode<Identifiable>> {
    final LinkedQueue owner;

    NodePool(LinkedQueue owner, int initialSize, int growBy) {
        super(initialSize, growBy);
        this.owner = owner;
    }

    @Override
    public LinkedNode<Identifiable> create() {
        return new LinkedNode<>();
    }
}
