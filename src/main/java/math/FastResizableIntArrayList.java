/*
 * Stores a list of ints in two parallel arrays. array holds values in the order they were added,
 * and index maps each logical slot to a cell of array. Removal only shifts index, so values never
 * move and removed cells stay occupied until clear resets both counters. Capacity doubles on
 * overflow, and trim shrinks it to the cells used. main exercises LocusInfo ordering in a HashMap,
 * not this list.
 */
package math;

import java.util.Arrays;
import java.util.HashMap;

public class FastResizableIntArrayList {
	/**
	 * Value cells, filled in add order. The first pointer cells may include values that were
	 * removed.
	 */
	private int[] array;
	/**
	 * index[i] is the array cell of logical element i; only the first numElements entries are
	 * live.
	 */
	private int[] index;
	/**
	 * Next free cell in array. Unlike numElements it never drops on remove, so repeated add/remove
	 * cycles keep consuming capacity.
	 */
	private int pointer;
	/**
	 * Capacity of both arrays. It starts at initialSize and is changed by doubling or trim.
	 */
	private int size;
	private int numElements;
	private int initialSize;

	public FastResizableIntArrayList(int initialSize) {
		this.array = new int[initialSize];
		this.index = new int[initialSize];
		this.pointer = 0;
		this.numElements = 0;
		this.size = initialSize;
		this.initialSize = initialSize;
	}

	public void add(int element) {
		// Capacity doubles when full. A capacity of 0, e.g. after trimming an empty list, restarts
		// at initialSize, or at 1 when that is 0 too.
		if (pointer >= size) {
			if (size != 0) {
				int[] newArray = new int[2*size];
				int[] newIndex = new int[2*size];
				for(int i=0; i<size; i++) {
					newArray[i]=this.array[i];
					newIndex[i]=this.index[i];
				}
				this.array=newArray;
				this.index=newIndex;
				size *= 2;
			}
			else {
				int[] newArray = new int[Math.max(1, this.initialSize)];
				int[] newIndex = new int[Math.max(1, this.initialSize)];
				this.array = newArray;
				this.index = newIndex;
				this.size = newArray.length;
			}
		}
		// The new cell is the last one, and the next logical slot points at it.
		array[pointer] = element;
		index[numElements] = pointer;
		pointer++;
		numElements++;
	}
	
	/**
	 * Each slot from index on takes the cell of the slot after it. pointer is not reduced, so the
	 * cell is never reused.
	 */
	public void remove(int index) {
		// Example: after adding 7, 8, 9 and calling remove(0), index starts [1, 2], so get(0)
		// returns 8 while cell 0 still holds 7.
		for(int i=index; i<numElements-1; i++)
			this.index[i] = this.index[i+1];
		numElements--;
	}
	
	public void set(int index, int element) {
		// The bound is capacity size, not numElements, so only index >= size throws here. A
		// negative index fails on the array access itself.
		if(index>=size)
			throw new IndexOutOfBoundsException();
		this.array[this.index[index]] = element;
	}
	
	public int get(int index) {
		if(index>=size)
			throw new IndexOutOfBoundsException();
		return this.array[this.index[index]];
	}
	
	/**
	 * Shrinks both arrays to pointer cells, a count that includes removed cells. Index entries are
	 * copied as they are, so the logical order is kept.
	 */
	public void trim() {
		if (pointer < array.length) {
			int[] newArray = new int[pointer];
			int[] newIndex = new int[pointer];
			for(int i=0; i<pointer; i++) {
				newArray[i]=this.array[i];
				newIndex[i]=this.index[i];
			}
			this.array=newArray;
			this.index=newIndex;
			this.size = pointer;
		}
		return;
	}


	/**
	 * Resets only the counters. Old values stay in the arrays and the capacity is kept.
	 */
	public void clear() {
		this.pointer = 0;
		this.numElements = 0;
	}
	
	public int size() {
		return numElements;
	}
	
	public FastResizableIntArrayList copy() {
		// Copies only the live elements, in logical order, so removed cells are dropped. With zero
		// elements the copy starts at capacity 0 and add grows it to 1.
		FastResizableIntArrayList newList = new FastResizableIntArrayList(this.numElements);
		for(int i = 0; i<this.numElements; i++)
			newList.add(this.array[this.index[i]]);
		return newList;
	}
	
	@Override
	public String toString() {
		if(this.numElements <= 0)
			return "[]";
		StringBuilder b = new StringBuilder();
		b.append("[");
		for(int i=0; i<this.numElements-1; i++) {
			b.append(this.array[this.index[i]]+", ");
		}
		b.append(this.array[this.index[this.numElements-1]]+"]");
		return b.toString();
	}
	
	/**
	 * Shows that Arrays.sort on values taken from a HashMap reorders the same objects the map
	 * holds: marking the smallest coordinate (2) filtered is then seen through m.get(2).
	 */
	public static void main(String[] args){
		HashMap<Integer, LocusInfo> m = new HashMap<Integer, LocusInfo>();
		LocusInfo i1 = new LocusInfo();
		LocusInfo i2 = new LocusInfo();
		LocusInfo i3 = new LocusInfo();
		LocusInfo i4 = new LocusInfo();
		i1.setCoordinate(11);
		i2.setCoordinate(2);
		i3.setCoordinate(56);
		i4.setCoordinate(16);

		m.put(i1.getCoordinate(), i1);
		m.put(i2.getCoordinate(), i2);
		m.put(i3.getCoordinate(), i3);
		m.put(i4.getCoordinate(), i4);
		System.out.println(m.get(11).isFiltered());
		System.out.println(m.get(2).isFiltered());
		System.out.println(m.get(56).isFiltered());
		System.out.println(m.get(16).isFiltered());
		System.out.println("*********************");
		LocusInfo[] array = m.values().toArray(new LocusInfo[0]);
		Arrays.sort(array);
		for(int i=0; i<array.length; i++){
			System.out.println(array[i].getCoordinate());
		}
		array[0].setFiltered(true);
		System.out.println("*********************");
		System.out.println(m.get(11).isFiltered());
		System.out.println(m.get(2).isFiltered());
		System.out.println(m.get(56).isFiltered());
		System.out.println(m.get(16).isFiltered());
	}
}
