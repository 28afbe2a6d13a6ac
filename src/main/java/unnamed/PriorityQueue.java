/*
 * Keeps items in one Vector split into consecutive bands, one per priority level, with priority 0
 * at the front. offsets and counts record where each band starts and how many items it holds.
 * enqueue appends to the end of its band and moves the start of every later band on by one.
 * dequeue takes index 0, which is the oldest item of the lowest-numbered nonempty priority. All
 * methods synchronize on the queue.
 */
package unnamed;

import java.util.Vector;

public final class PriorityQueue {

  private final Vector items;                               
  private final int[] offsets;                                
  private final int[] counts;                                  
  private final int priorityLevels;



  public PriorityQueue(int priorityLevels) {
    this.priorityLevels = priorityLevels; 
    this.offsets = new int[priorityLevels];
    this.counts = new int[priorityLevels];

    for (int i = 0; i < priorityLevels; i++) {
      offsets[i] = 0;
      counts[i] = 0;
    }

    items = new Vector();
  }

  public final synchronized void enqueue(Object item, int priority) {
    if (priority < 0 || priority >= priorityLevels) {
      throw new IllegalArgumentException("Invalid priority value");
    }
    int idx;

    // The end of the band is where a new item goes. For example, with offsets {0,1,1} and counts
    // {1,0,2}, a priority-1 item goes in at index 1, ahead of both priority-2 items.
    if ((idx = offsets[priority] + counts[priority]) == items.size()) {
      items.addElement(item);
    } else {
      items.insertElementAt(item, idx);
    }

    counts[priority]++;
    for (int i = priority + 1; i < priorityLevels; i++) {
      offsets[i]++;
    }
  }

  public final synchronized Object dequeue() {
    Object item;

    // An empty queue returns null and leaves the counters untouched.
    if (items.size() == 0)
      return null;

    item = items.elementAt(0);

    // Only the first nonempty band shrinks, because index 0 belongs to it.
    for (int i = 0; i < priorityLevels; i++) {
      if (counts[i] > 0) {
        counts[i]--;
        break;
      }
    }

    // Bands before the shrunk one are empty, so their offsets are 0. Decrementing each positive
    // offset therefore moves exactly the bands that follow it.
    for (int i = 0; i < priorityLevels; i++) {
      if (offsets[i] > 0) {
        offsets[i]--;
      }
    }

    items.removeElementAt(0);
    return item;
  }

  public final synchronized void clear() {
    items.setSize(0);
    for (int i = 0; i < offsets.length; i++) {
      counts[i] = 0;
      offsets[i] = 0;
    }
  }

  public final synchronized boolean isEmpty() {
    return items.isEmpty();
  }

  public final synchronized boolean contains(Object item) {
    return items.contains(item);
  }
}
