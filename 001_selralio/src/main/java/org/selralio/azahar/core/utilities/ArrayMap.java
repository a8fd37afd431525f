package org.selralio.azahar.core.utilities;

import java.util.AbstractCollection;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**An array based map. Entries are kept in insertion order; removing an
 * entry shifts the following entries down by one. No null keys or values
 * are allowed.*/
public class ArrayMap extends AbstractMap {
    /**Default number of entries*/
    private static final int DEFAULT_ENTRIES = 10;

    /**A simple entry implementation*/
    private static class SimpleEntry implements Map.Entry {
        /**The key to which this value is mapped. It cannot be changed using
         * setValue because it would break the map.*/
        private final Object key;
        
        /**The value. It must not be null.*/
        private Object value;
        
        /**Creates a new simple entry with the given key and the given value
         * @param key The key
         * @param value The value*/
        private SimpleEntry(Object key, Object value) {
            // No null check here; put checks the value and indexOfKey checks the key before this
            // is called.
            this.key = key;
            this.value = value;
        }
        
        /**Creates a new simple entry with the key and value fetched from the
         * given entry
         * @param entry The entry to clone*/
        private SimpleEntry(Map.Entry entry) {
            // Copies the key and value as they are, without null checks, so later changes to the
            // source entry do not reach this map.
            this.key = entry.getKey();
            this.value = entry.getValue();
        }
        
        /**Returns the key for this entry
         * @return The key*/
        public Object getKey() {
            return this.key;
        }
        
        /**Returns the value for this entry.
         * @return The value*/
        public Object getValue() {
            return this.value;
        }
        
        /**Changes the value for this entry. The value can't be null.
         * @param value New value for this entry
         * @return The old value
         * @throws NullPointerException if the given value is null. */
        public Object setValue(Object value) {
            // Refusing null keeps the no-null-value rule that containsValue, get and KeySet.remove
            // depend on.
            ArrayMap.checkNullParameter(value);
            
            Object result = this.value;
            this.value = value;
            return result;
        }
        
        /**Tells whether the given object is equal to this entry. Two entries
         * are equal if both keys and values are equal (according to equals).
         * @param object The object to test
         * @return True if it is equal to this entry, false otherwise*/
        public boolean equals(Object object) {
            if(!(object instanceof Map.Entry))
                return false;
            Map.Entry entry = (Map.Entry)object;
            // eq tolerates nulls because the other entry may come from any Map implementation.
            if(eq(this.key, entry.getKey()) &&
               eq(this.value, entry.getValue()))
                return true;
            else
                return false;
        }
        
        /**Returns an integer with a hash code for the entry. This hash code
         * will be the same for two entries if they are equal (as defined in
         * equals).
         * @return The hash code*/
        public int hashCode() {
            // XORs the key hash with the value hash, as Map.Entry specifies. Key hash 2 and value
            // hash 3 give 2 ^ 3 = 1.
            return (this.key == null ? 0 : this.key.hashCode()) ^
                   (this.value == null ? 0 : this.value.hashCode());
        }
        
        /**Returns a non-parseable string representation of the entry
         * @return A non-parseable string representation of the entry*/
        public String toString() {
            return new StringBuffer().append(this.key)
                                     .append("=")
                                     .append(this.value)
                                     .toString();
        }
    }
    
    /**An entry set backed by an array map*/
    private static class EntrySet extends AbstractSet {
        final ArrayMap owner;

        private EntrySet(ArrayMap map) {
            this.owner = map;
        }
        
        /**Not supported*/
        public boolean addAll(Collection c) {
            throw new UnsupportedOperationException();
        }

        /**Calls clear on the map*/
        public void clear() {
            this.owner.clear();
        }

        /**Returns true if and only if the given object is equal to the
         * entry in the map for the given entry's key
         * @param o The entry
         * @return True if and only if the entry is in the set (treating the
         *              given set as the set of entries in the map)
         * @throws NullPointerException If the given parameter was null*/
        public boolean contains(Object o) {
            // A non-entry argument fails the cast with ClassCastException. Matching needs both the
            // key and the value to be equal.
            return this.owner.indexOfEntry((Map.Entry)o) >= 0;
        }

        public Iterator iterator() {
            // Bound to the owner map, so the iterator reads its live array, size and modification
            // count.
            return this.owner.new EntryIterator();
        }

        /**Returns true if the given entry was in the set and was removed*/
        public boolean remove(Object o) {
            int index = this.owner.indexOfEntry((Map.Entry)o);
            boolean result = index >= 0;
            // removeEntry bumps the modification count, so other open iterators fail on their next
            // call.
            if(result)
                this.owner.removeEntry(index);
            return result;
        }
        
        /**Returns the map's size*/
        public int size() {
            return this.owner.size;
        }
    }
    
    /**A key set backed by an array map*/
    private static class KeySet extends AbstractSet {
        final ArrayMap owner;
        
        private KeySet(ArrayMap map) {
            this.owner = map;
        }
        
        /**Not supported*/
        public boolean addAll(Collection c) {
            throw new UnsupportedOperationException();
        }

        /**Calls clear on the map*/
        public void clear() {
            this.owner.clear();
        }

        /**Returns true if and only iff the given object is a key in the map*/
        public boolean contains(Object o) {
            return this.owner.containsKey(o);
        }

        public Iterator iterator() {
            return this.owner.new KeyIterator();
        }

        /**Returns true if the given object was in the set and was removed*/
        public boolean remove(Object o) {
            // Values are never null, so a non-null result means a mapping existed and was removed.
            return this.owner.remove(o) != null;
        }
        
        /**Returns the map's size*/
        public int size() {
            return this.owner.size;
        }
    }
    
    /**A value collection backed by an array map*/
    private static class ValueCollection extends AbstractCollection {
        final ArrayMap owner;
        
        private ValueCollection(ArrayMap map) {
            this.owner = map;
        }
        
        /**Not supported*/
        public boolean addAll(Collection c) {
            throw new UnsupportedOperationException();
        }

        /**Calls clear on the map*/
        public void clear() {
            this.owner.clear();
        }

        /**Returns true if and only iff the array map contains the given value*/
        public boolean contains(Object o) {
            return this.owner.containsValue(o);
        }

        /**Returns an iterator which supports removing elements without
         * affecting other elements*/
        public Iterator iterator() {
            return this.owner.new ValueIterator();
        }

        /**Returns true if the given value was in the set and was removed*/
        public boolean remove(Object o) {
            // Null values cannot be in the map, so null is rejected before the search.
            checkNullParameter(o);
            Iterator it = iterator();
            while(it.hasNext())
                if(it.next().equals(o)) {
                    // This will not affect other values
                    it.remove();
                    return true;
                }
            return false;
        }
        
        /**Returns the map's size*/
        public int size() {
            return this.owner.size;
        }
    }
    
    /**An iterator for the entries in the map*/
    private class EntryIterator implements Iterator {
        int expectedModificationCount;
        int index;
        Map.Entry current;
        
        private EntryIterator(){
            // Snapshot taken at creation. next() compares against it to detect structural changes
            // made outside this iterator.
            this.expectedModificationCount = modificationCount;
            this.index = 0;
            this.current = null;
        }
        
        /**Returns true if and only iff the iterator has more elements*/
        public boolean hasNext(){
            // Does not check the modification count; only next() and remove() do.
            return this.index < size;
        }
        
        /**Returns an entry of the map. It will throw an exception if the map
         * has been modified.
         * @throws ConcurrentModificationException If the map has been 
         *         structurally modified
         * @throws NoSuchElementException If there are no more elements*/
        public Object next(){
            if(this.expectedModificationCount != modificationCount)
                throw new ConcurrentModificationException();
            if(this.index == size)
                throw new NoSuchElementException();
            this.current = entries[this.index++];
            return this.current;
        }
        
        /**Removes the current element from the map. It will throw an exception
         * if the map has been modified.
         * @throws ConcurrentModificationException If the map has been 
         *         structurally modified
         * @throws IllegalStateException If next hasn't been called since the
         *         last remove call*/
        public void remove() {
            // current is cleared after each removal, so two remove() calls in a row throw.
            if(this.current == null)
                throw new IllegalStateException();
            if(this.expectedModificationCount != modificationCount)
                throw new ConcurrentModificationException();
            // index has already moved past the returned entry, so index - 1 is the entry just
            // returned.
            removeEntry(--this.index);
            this.current = null;
            // Resyncs after this iterator's own removal, so the removal does not trip the check in
            // next().
            this.expectedModificationCount = modificationCount;
        }
    }
    
    /**An iterator for the keys in the map*/
    private class KeyIterator extends EntryIterator {
        /**Returns a key of the map. It will throw an exception if the map
         * has been modified.
         * @throws ConcurrentModificationException If the map has been 
         *         structurally modified
         * @throws NoSuchElementException If there are no more elements*/
        public Object next() {
            return ((Map.Entry)super.next()).getKey();
        }
    }
    
    /**An iterator for the values in the map*/
    private class ValueIterator extends EntryIterator {
        /**Returns a value of the map. It will throw an exception if the map
         * has been modified.
         * @throws ConcurrentModificationException If the map has been 
         *         structurally modified
         * @throws NoSuchElementException If there are no more elements*/
        public Object next() {
            return ((Map.Entry)super.next()).getValue();
        }
    }
    
    /**The array of Entries. It's an array of SimpleEntry but it's defined as
     * Map.Entry for ease of use, because SimpleEntry is private. So the user
     * can't add an entry which supports setValue(null)*/
    private transient Map.Entry[] entries;
    
    /**Stores the modification count to check while iterating whether it has
     * been structurally modified or not*/
    private transient volatile int modificationCount = 0;
    
    /**Number of entries in the map*/
    private int size;
    
    /**Creates a new empty map capable of holding DEFAULT_ENTRIES entries*/
    public ArrayMap(){
        // The default capacity is 10 entries.
        this(DEFAULT_ENTRIES);
    }
    
    /**Creates an empty map which will be capable of holding the given
     * amount of entries without having to reallocate
     * @param initialCapacity Size of the map
     * @throws IllegalArgumentException if initialCapacity is negative*/
    public ArrayMap(int initialCapacity){
        // Zero is allowed. The first put then grows the array to (0 * 3) / 2 + 1 = 1 slot.
        if(initialCapacity < 0)
            throw new IllegalArgumentException("initialCapacity: " + initialCapacity);
        this.entries = new SimpleEntry[initialCapacity];
    }
    
    /**Creates a new ArrayMap object with the contents of the given map
     * copied to a new map backed by an array
     * @param map The map to copy
     * @throws IllegalArgumentException If the map is null*/
    public ArrayMap(Map map){
        if(map == null)
            throw new IllegalArgumentException("map cannot be null");
        // Sized exactly to the source map. Keys need no duplicate check because a Map's keys are
        // already distinct.
        this.entries = new SimpleEntry[map.size()];
        Iterator it = map.entrySet().iterator();
        while(it.hasNext()) {
            Map.Entry entry = (Map.Entry)it.next();
            checkNullParameter(entry.getKey());
            checkNullParameter(entry.getValue());
            this.entries[this.size++] = new SimpleEntry(entry);
        }
    }

    /**Removes all the mappings from this map (this will take out any
     * references to the values)*/
    public void clear() {
        // Slots are nulled from the end, and the count is bumped once even when the map was
        // already empty.
        while(this.size > 0)
            // Clearing the slots lets the removed entries be garbage
            // collected.
            this.entries[--this.size] = null;
        
        this.modificationCount++;
    }
    
    /**Calculates the index at which the key is located in the array
     * @param key The key for which to calculate the index
     * @return Returns the index at which the key is, where the first
     * index is 0 and -1 if the key is not in the array*/
    private int indexOfKey(Object key) {
        // A null key throws here, which gives containsKey, get, put and remove their
        // NullPointerException.
        checkNullParameter(key);
        
        // Linear scan, so lookups cost O(size). The stored key's equals is called with the
        // argument.
        for(int i = 0; i < this.size; i++)
            if(this.entries[i].getKey().equals(key))
                return i;
        return -1;
    }
    
    /**Returns true if and only iff the given key is in the map. It must
     * not be null.
     * @param key The key
     * @return Returns true if it is in the map, false if not
     * @throws NullPointerException If the key is null*/
    public boolean containsKey(Object key) {
        return indexOfKey(key) >= 0;
    }

    /**Returns true if and only iff the given value is in the map. It must
     * not be null.
     * @param value The value
     * @return Returns true if the value is in the map and false if not
     * @throws NullPointerException If the value is null*/
    public boolean containsValue(Object value) {
        // A null value throws before any scan.
        checkNullParameter(value);
        
        for(int i = 0; i < this.size; i++)
            if(this.entries[i].getValue().equals(value))
                return true;
        
        return false;
    }

    /**Provides a set view of the map's entries, backed by the map. Adding
     * entries through the set is not supported.
     * @return The entry set view*/
    public Set entrySet() {
        // Every call returns a new view backed by this map.
        return new EntrySet(this);
    }

    /**Returns the value associated with the given key. If there is no value
     * associated with the given key, it returns null.
     * @param key The key
     * @return The value associated with the given key
     * @throws NullPointerException If the key is null*/
    public Object get(Object key) {        
        int index = indexOfKey(key);
        // Null can only mean "absent", because stored values are never null.
        return index >= 0 ? this.entries[index].getValue() : null;
    }

    /**Returns true if the map is empty
     * @return True if the map is empty, false if not*/
    public boolean isEmpty() {
        return this.size == 0;
    }

    /**Provides a set view of the keys in the map, backed by the map. Any key
     * removed from the set will also be removed from the map. Adding keys
     * through the set is not supported.
     * @return The keys set*/
    public Set keySet() {
        return new KeySet(this);
    }

    /**Put a value identified by the given key in the map. If there is already
     * one under the given key, the old value will be overwritten by the given
     * one and then returned by this method.
     * @param key The key which will identify the mapping in the map
     * @param value The value
     * @return Returns the previous value, or null if there's no mapping for
               the key before
     * @throws NullPointerException If the key or the value is null*/
    public Object put(Object key, Object value){
        // The value is checked first and the key inside indexOfKey, so a null value throws before
        // any lookup.
        checkNullParameter(value);
        
        int index = indexOfKey(key);
        Object result;
        
        if(index >= 0){
            result = this.entries[index].getValue();
            // Replacing a value is not structural, so the modification count stays the same and
            // iterators stay valid.
            this.entries[index].setValue(value);
        } else{
            result = null;
            // Ensure there is at least space for one more entry
            ensureCapacity(this.size + 1);
            // We can't change the key so we create a new entry
            this.entries[this.size++] = new SimpleEntry(key, value);
            // Only a real structural change (adding an element) will change
            // the modification count
            this.modificationCount++;
        }
        
        return result;
    }

    /**Adds all the mappings to this map
     * @param map The map to copy
     * @throws NullPointerException If the map is null*/
    public void putAll(Map map) {
        // A null map throws here. Capacity is reserved for every incoming entry, even keys that
        // will only overwrite existing ones.
        ensureCapacity(this.size + map.size());
        Iterator it = map.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry entry = (Map.Entry)it.next();
            // Each put applies the null checks. If one throws, the entries added before it stay in
            // the map.
            put(entry.getKey(), entry.getValue());
        }
    }

    /**Removes an entry from the map. If there is not such an entry, does
     * nothing and returns null.
     * @param key Key of the entry to remove
     * @return The value removed or null if no mapping existed
     * @throws NullPointerException if the key is null*/
    public Object remove(Object key) {
        int index = indexOfKey(key);
        Object result = null;
        if(index >= 0) {
            result = removeEntry(index);
        }
        
        return result;
    }

    /**Returns the amount of mappings in the map
     * @return The amount of mappings in the map*/
    public int size() {
        return this.size;
    }

    /**Returns a view of the map's values, backed by the map. Values removed
     * from the collection are removed from the map. Adding values through
     * the collection is not supported.*/
    public Collection values() {
        return new ValueCollection(this);
    }
    
    /**If the given minimum capacity is greater than the current capacity,
     * the growth algorithm will be applied.
     * @param minCapacity The minimum capacity required*/
    public void ensureCapacity(int minCapacity) {
        int oldCapacity = this.entries.length;
        if(minCapacity > oldCapacity) {
            Map.Entry[] oldEntries = this.entries;
            // Grows by half plus one, or to minCapacity if that is larger. For example, 10 becomes
            // 16.
            int newCapacity = Math.max((oldCapacity * 3) / 2 + 1,
                                       minCapacity);
            this.entries = new SimpleEntry[newCapacity];
            // Only the first size slots hold entries, so only those are copied.
            System.arraycopy(oldEntries, 0, this.entries, 0, this.size);
        }
    }
    
    /**Trims the capacity of the map down to the current size.*/
    public void trimToSize() {
        // The modification count is not changed, because the entries and their order stay the
        // same.
        if(this.size < this.entries.length) {
            Map.Entry[] oldEntries = this.entries;
            this.entries = new SimpleEntry[this.size];
            System.arraycopy(oldEntries, 0, this.entries, 0, this.size);
        }
    }
    
    /**Checks whether the given parameter is null or not and if it is, throws
     * an exception
     * @param param Parameter to ckeck
     * @throws NullPointerException If the given parameter is null*/
    private static void checkNullParameter(Object param) {
        if(param == null)
            throw new NullPointerException();
    }
    
    /**Tells whether the two objects are equal
     * @param o1 First object
     * @param o2 Second object
     * @return True if and only iff the two objects are equal*/
    private static boolean eq(Object o1, Object o2) {
        return (o1 == null) ? (o2 == null) : o1.equals(o2);
    }
    
    /**Removes the entry at the given index. The following entries are
     * shifted down by one, the last slot is set to null and the size is
     * decremented. The modification count is incremented.
     * @param index The index of the entry to remove
     * @return The value in the map associated with the given entry.*/
    private Object removeEntry(int index) {
        Object result = this.entries[index].getValue();
        
        // Removing the last entry needs no shift. With size 5 and index 1, entries 2 to 4 move
        // down to 1 to 3.
        if(index < this.size - 1)
            System.arraycopy(this.entries,
                             index + 1,
                             this.entries,
                             index,
                             this.size - index - 1);
            
        // Clears the now-duplicate last slot so it holds no stale reference.
        this.entries[--this.size] = null;
        
        this.modificationCount++;
        
        return result;
    }
    
    /**Calculates the index at which the entry is located in the array
     * @param entry The entry for which to calculate the index
     * @return Returns the index at which the entry is, where the first
     * index is 0 and -1 if the key is not in the array*/
    private int indexOfEntry(Map.Entry entry){
        checkNullParameter(entry);
        for(int i = 0; i < this.size; i++)
            if(this.entries[i].equals(entry))
                return i;
        return -1;
    }
}
// vim: tabstop=4:softtabstop=4:shiftwidth=4:expandtab
