/*
 * Growable int array whose stored values sit in data[0..size); get, indexOf and removeAt return -1
 * for a missing index or value. add, removeAt and removeValue go through grow and shrink, which
 * change size and resize data, while deleteAt shifts later entries left.
 */
package unnamed;

public class IntList {
    public int[] data;
    public int size;

    public IntList() { reset(); }

    public int[] toArray() {
        int[] result = new int[size];
        for(int i = 0; i < result.length; i++) result[i] = data[i];
        return result;
    }

    /**
     * grow leaves a free slot after each call, so normally the else branch runs: with capacity 5
     * and size 4 the value lands in data[4], size becomes 5, and data doubles to 10.
     */
    public void add(int value) {
        if(size >= data.length) {
            grow();
            data[size - 1] = value;
        } else {
            data[size] = value;
            grow();
        }
    }

    /**
     * deleteAt(index + 1) copies each later entry one slot left over the removed one; removing the
     * last entry shifts nothing, and only shrink drops size.
     */
    public int removeAt(int index) {
        if(index < 0 || index >= size) return -1;
        int removed = data[index];
        deleteAt(index + 1);
        shrink();
        return removed;
    }

    public boolean removeValue(int value) {
        for(int i = 0; i < size; i++) {
            if(value == data[i]) {
                deleteAt(i + 1);
                shrink();
                return true;
            }
        }
        return false;
    }

    public int size() { return size; }

    public void reset() {
        data = new int[5];
        size = 0;
    }

    public void grow() {
        size++;
        if(size >= data.length) {
            int[] newData = new int[data.length * 2];
            for(int i = 0; i < data.length; i++) newData[i] = data[i];
            data = newData;
        }
    }

    public int get(int index) {
        if(index >= 0 && index < size) return data[index];
        return -1;
    }

    public boolean contains(int value) {
        for(int i = 0; i < size; i++) {
            if(data[i] == value) return true;
        }
        return false;
    }

    public void deleteAt(int index) {
        if(index <= 0 || index >= size) return;
        for(int i = index; i < size; i++) {
            data[i - 1] = data[i];
        }
    }

    /**
     * Size stops at zero, and once under a quarter of the slots are used the array halves: 10
     * slots with size 1 become 5.
     */
    public void shrink() {
        size--;
        if(size <= 0) size = 0;
        if(size < data.length / 4) {
            int[] newData = new int[data.length / 2];
            for(int i = 0; i < newData.length; i++) newData[i] = data[i];
            data = newData;
        }
    }

    public int indexOf(int value) {
        for(int i = 0; i < size; i++) {
            if(value == data[i]) return i;
        }
        return -1;
    }
}
