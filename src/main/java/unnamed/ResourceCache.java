/*
 * Caches resources up to a total size and evicts the least recently used first. A hashtable maps
 * keys to entries that also form a doubly linked list, with the least recent at head and the most
 * recent at tail. get moves a hit to the tail, and put evicts from the head until the new size
 * fits.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public final class ResourceCache {
	private static final class Entry {
		public int size;
		public Entry next;
		public Entry prev;
		public String key;
		public Object value;
		
		Entry(String key, Object value, int size) {
			this.key = key;
			this.value = value;
			this.size = size;
		}
	}
	
	private int maxEntrySize;
	private int usedSize;
	private int freeSize;
	private Hashtable entries;
	private Entry head;
	private Entry tail;

	/**
	 * Static, so the last constructed cache sets it for all instances; zero or less turns off
	 * eviction.
	 */
	public static int capacity = -1;
	
	public ResourceCache() {
		this(defaultCapacity());
	}
	
	private static int defaultCapacity() {
		int size = 256000;
		
		// A missing or non-numeric property makes parseInt throw, so the default stays.
		String prop = AppController.instance.getProperty("res-cache-size");
		
		try {
			size = Integer.parseInt(prop);
		} catch (Exception e) {
			// Do nothing, keep default value
		}
		
		return size; 
	}
	
	private ResourceCache(int _capacity) {
		capacity = _capacity;
		entries = new Hashtable();
		clear();
	}
	
	public final synchronized void put(String key, Object value, int size) {
		// A duplicate key is ignored, and the first value keeps its place.
		if (entries.containsKey(key)) return;
		
		Entry entry = new Entry(key, value, size);
		
		// An empty cache takes its first entry without eviction, whatever its size.
		if (usedSize == 0) {
			head = entry;
			tail = entry;
		} else {
			// Example: capacity 100 with 70 used leaves freeSize 30, so adding size 50 unlinks
			// head entries until at least 50 is free.
			if (capacity > 0) evictUntil(size);
			if (tail != null) tail.next = entry;
			entry.prev = tail;
			tail = entry;
		}
		
		entries.put(key, entry);
		usedSize += size;
		freeSize -= size;
		
		if (size > maxEntrySize) maxEntrySize = size;
	}
	
	public final void putImage(String key, Image image) {
		// Size counts pixels: a 40 by 30 image counts as 1200.
		int size = image.getWidth() * image.getHeight();
		put(key, image, size);
	}
	
	private void unlink(Entry entry) {
		entries.remove(entry.key);
		usedSize -= entry.size;
		freeSize += entry.size;

		if (entry.prev != null) {
			entry.prev.next = entry.next;
		} else {
			head = entry.next;
		}
		
		if (entry.next != null) {
			entry.next.prev = entry.prev;
		} else {
			tail = entry.prev;
		}
	}
	
	public final synchronized Object get(String key) {
		Entry copy;

		// A hit is relinked at the tail, so it becomes the last to be evicted. A miss returns
		// null.
		if ((copy = (Entry)entries.get(key)) != null) {
			if (copy.prev != null) {
				copy.prev.next = copy.next;
			} else {
				head = copy.next;
			}
			
			if (copy.next != null) {
				copy.next.prev = copy.prev;
			} else {
				tail = copy.prev;
			}

			copy.prev = tail;
			copy.next = null;
			
			if (tail != null) tail.next = copy;
			
			tail = copy;
			
			if (head == null) head = copy;
			
			return copy.value;
		}
		
		return null;
	}
	
	private void evictUntil(int requiredSpace) {
		while (requiredSpace > freeSize) {
			unlink(head);
		}
	}

	public final void clear() {
		usedSize = 0;
		freeSize = capacity;
		maxEntrySize = 0;
		
		entries.clear();
		head = null;
		tail = null; 
		
		System.gc();
	}
}
