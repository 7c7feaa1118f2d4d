/*
 * Growable object array used as an ordered list: add appends, and remove closes the gap and may
 * halve the storage. get and remove print a message and return null for an index outside
 * 0..size-1, and contains compares by reference.
 */
package unnamed;

public class ObjectList {
    private Object[] items;
    private int size;

    /**
     * Starts with one slot; the first add fills it and doubles the storage to two.
     */
    public ObjectList() { this(1); }

    public ObjectList(int initialCapacity) {
        items = new Object[initialCapacity];
        size = 0;
    }

    public Object[] toArray() {
        Object[] result = new Object[size];
        System.arraycopy(items, 0, result, 0, size);
        return result;
    }

    /**
     * Each earlier grow leaves a free slot, so items[size] is in range: at capacity 2 and size 1
     * the write fills slot 1, size becomes 2, and the storage doubles to 4.
     */
    public void add(Object obj) {
        items[size] = obj;
        grow();
    }

    public Object remove(int index) {
        if(index >= 0 && index < size) {
            Object removed = items[index];
            shiftFrom(index + 1);
            trimAfterRemove();
            return removed;
        } else {
            System.out.println(new StringBuffer()
                .append("ArrayList.remove( int index ): index 「")
                .append(index)
                .append("」 is out of bound")
                .toString());
            return null;
        }
    }

    public Object get(int index) {
        if(index >= 0 && index < size) return items[index];
        System.out.println(new StringBuffer()
            .append("ArrayList.get( int index ): index 「")
            .append(index)
            .append("」 is out of bound")
            .toString());
        return null;
    }

    public boolean contains(Object obj) {
        for(int i = 0; i < size; i++) {
            if(items[i] == obj) return true;
        }
        return false;
    }

    public int size() { return size; }

    /**
     * size is reset first, so the loop nulls every slot from 0 and drops each stored reference.
     */
    public void clear() {
        size = 0;
        for(int i = size; i < items.length; i++) items[i] = null;
    }

    private void grow() {
        size++;
        if(size >= items.length) {
            Object[] newItems = new Object[items.length * 2];
            System.arraycopy(items, 0, newItems, 0, items.length);
            items = newItems;
        }
    }

    /**
     * Slots from the new size onward are nulled so removed objects are no longer held; when under
     * a quarter of the slots stay in use the array halves and System.gc() is requested.
     */
    private void trimAfterRemove() {
        size--;
        if(size <= 0) size = 0;
        for(int i = size; i < items.length; i++) items[i] = null;
        if(size < items.length / 4) {
            Object[] newItems = new Object[items.length / 2];
            System.arraycopy(items, 0, newItems, 0, size);
            items = newItems;
            System.gc();
        }
    }

    /**
     * Moves the entries after the removed one left by one slot; for the last entry index equals
     * size and nothing moves.
     */
    private void shiftFrom(int index) {
        if(index <= 0 || index >= size) return;
        System.arraycopy(items, index, items, index - 1, size - index);
    }
}
