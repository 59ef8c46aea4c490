/*
 * A fixed-size ring buffer: newest marks the last written slot, and indexes count backward from
 * it.
 */
package galvenia.util;

import java.util.Arrays;

/**
 * Keeps the newest objects up to its capacity, dropping the oldest when full.
 */
public class ObjectBuffer {
  Object[] items;
  int newest = -1;
  int size = 0;

  public ObjectBuffer(int capacity) {
    items = new Object[capacity];
  }

  public void add(Object object) {
    // Example with capacity 3: adding 1 to 4 writes slots 0, 1, 2, 0, leaving [4, 2, 3] and size
    // 3. get(1) then reads slot 2, which holds 3.
    newest = (newest + 1) % items.length;
    items[newest] = object;
    if (size < items.length)
      size++;
  }

  /**
   * The newest object.
   */
  public Object get() {
    return get(0);
  }

  /**
   * The i-th newest object, 0 being the newest.
   */
  public Object get(int i) {
    // Indexes are not checked against size: past it they read null slots before the buffer fills,
    // and wrap onto stored entries after.
    return items[(newest - i + items.length) % items.length];
  }

  public int size() {
    return size;
  }

  public void clear() {
    // newest is left where it was, so the next add continues from the following slot.
    Arrays.fill(items, null);
    size = 0;
  }
}
