package math;

import java.util.Arrays;

/**
 * This class realizes functionality similar to the java.util.ArrayList class.
 * Unlike the java.util.ArrayList it stores primitive ints in an int array,
 * thus it has better memory and performance efficiency compared to
 * embedding ints into Integers and using ArrayList<Integer>. Its performance
 * efficiency is yet lower than of the use of simple int[] because of
 * encapsulation into the class layer. The memory efficiency of this
 * implementation is better than of ArrayList<Integer>.
 * 
 * @see java.util.AbstractList
 * 
 * 
 */
public class ResizableIntArrayList {

	/**
	 * The actual array holding values added to this list.
	 */
	private int[] array;
	/**
	 * The pointer to the next place in the array, where a value will be added
	 * by the add() method.
	 */
	private int pointer;

	/**
	 * The actual size of the array.
	 */
	private int size;

	/**
	 * Kept so add() can allocate a fresh array once size has dropped to zero, for instance after
	 * trim() on an empty list.
	 */
	private int initialSize;

	/**
	 * Instaniates the list by creating a new array with the specified initial
	 * array size.
	 * 
	 * @param initialSize
	 *            the size of the new array which will hold all the values
	 *            inserted.
	 */
	public ResizableIntArrayList(int initialSize) {

		array = new int[initialSize];
		pointer = 0;
		// The field size is the capacity of the backing array; the count of stored values is
		// pointer, which size() returns.
		size = initialSize;

		this.initialSize = initialSize;

	}

	/**
	 * Adds a value to the list. Has amortized linear memory performance (O(n))
	 * and an amortized constant time performance (O(1))
	 * 
	 * 
	 * @param value
	 *            the value which will be added to the array.
	 */
	public void add(int value) {

		// if we have no place in the array
		if (pointer >= size) {

			// if we already have an array
			if (size != 0) {
				// Capacity doubles, so from an initial size of 5 thirteen adds grow it 5, 10, 20.
				int[] newArray = new int[2 * size];

				// copy array content
				for (int i = 0; i < size; i++) {
					newArray[i] = array[i];
				}
				array = newArray;
				size *= 2;

			} else {
				// An initial size of 0 starts at 1.
				int[] newArray = new int[Math.max(1, initialSize)];
				array = newArray;

				size = newArray.length;

			}
		}

		// this is the actual value insert
		array[pointer] = value;
		pointer += 1;

	}

	/**
	 * Removes the value at the specified index from the list and sets the
	 * pointer position accordingly. Has linear time performance, because the
	 * whole array must be shuffled down, when a removal occurs. The latter
	 * behavior is unavoidable for implementations realized via primitive
	 * arrays.
	 * 
	 * 
	 * @param index
	 *            the value of the index holding the value which will be removed
	 */
	public void remove(int index) {

		// starting from the first index after the one to be removed
		for (int i = index + 1; i < size; i++) {
			// shuffling each index down
			array[i - 1] = array[i];
		}

		// decrement size
		size -= 1;

		// update pointer if needed
		if (pointer > index) {
			// pointer moves back only when the removed slot was below it; removing at or past
			// pointer changes only the capacity.
			pointer -= 1;
		}

	}

	/**
	 * Sets the value of the specified index to the new provided value.
	 * 
	 * @param index
	 *            the index whose value will be set
	 * @param value
	 *            the new value
	 * 
	 */
	public void set(int index, int value) {

		// Bounds are checked against capacity, not size(), so slots past the last added value can
		// be written and read. A negative index fails on the array access itself.
		if (index >= size) {
			throw new IndexOutOfBoundsException();
		}

		array[index] = value;
	};

	/**
	 * Returns the value at the specified index. This method has constant time
	 * performance.
	 * 
	 * @param index
	 *            the index of the value to be returned
	 * @return the value of the corresponding index
	 */
	public int get(int index) {

		if (index >= size) {
			throw new IndexOutOfBoundsException();
		}

		return array[index];

	}

	/**
	 * Changes the size of the array to the actual number of elements in this
	 * list. Has linear memory performance.
	 * 
	 */
	public void trim() {

		if (pointer < array.length) {

			int[] newArray = new int[pointer];

			for (int i = 0; i < pointer; i++) {
				newArray[i] = array[i];
			}

			array = newArray;

			size = pointer;
		}
	}

	/**
	 * Clears the list by resetting the pointer; the stored values are
	 * overwritten by later insertions.
	 */
	public void clear() {
		pointer = 0;
	}

	/**
	 * Returns the size of this array list. It is equal to the actual pointer
	 * position in the array.
	 * 
	 * @return the number of values held by this list.
	 */
	public int size() {
		return pointer;
	}

	/**
	 * Method copying the values currently held in this list into an identical
	 * ResizeableIntArrayList. Has linear memory and perfmance properties.
	 * 
	 * @return the ResizableIntArrayList with the same set of values than this
	 *         one but as an independent object.
	 */
	public ResizableIntArrayList copy() {
		// The copy gets this list's capacity but only the first pointer values.
		ResizableIntArrayList newList = new ResizableIntArrayList(size);
		for (int i = 0; i < pointer; i++) {
			newList.add(array[i]);
		}

		return newList;
	}

	@Override
	/**
	 * Generates a String representation of the internal array
	 * including the empty cells if the array has not been trimmed.
	 * The String method of the java.util.Arrays class is used.
	 * @see java.util.Arrays
	 */
	public String toString() {
		return Arrays.toString(array);
	}

	/**
	 * Testing the class.
	 */
	public static void main(String[] args) {

		ResizableIntArrayList array = new ResizableIntArrayList(5);

		for (int i = 0; i < 13; i++) {

			array.add(i + 1);

			System.out.println((i + 1) + " " + array);
		}

		array.trim();

		System.out.println(array);

		// After trimming, the list holds 1 to 13; these remove the value 6, then the value 1,
		// leaving eleven values.
		array.remove(5);
		array.remove(0);

		System.out.println(array);

		array.trim();
		System.out.println(array);

		// Trimmed to eleven, so this add doubles capacity to 22; the next trim cuts it to 12.
		array.add(14);

		System.out.println(array);

		array.trim();
		System.out.println(array);

		// Testing generic memory and performance
		System.out.println("Speed test");
		// From 1000, ten million adds double the capacity fourteen times, to 16,384,000.
		ResizableIntArrayList a = new ResizableIntArrayList(1000);

		long time = System.currentTimeMillis();

		for (int i = 0; i < 10000000; i++) {
			a.add(i);

		}

		time = System.currentTimeMillis() - time;
		System.out.println("inserting: " + time + "ms");

		time = System.currentTimeMillis();

		for (int i = 0; i < 10000000; i++) {

			a.get(i);

		}

		time = System.currentTimeMillis() - time;
		System.out.println("getting: " + time + "ms");

		time = System.currentTimeMillis();

		for (int i = 0; i < 100000; i++) {

			// Each remove shifts every slot up to the capacity, about sixteen million moves per
			// call here.
			a.remove(i);
		}

		time = System.currentTimeMillis() - time;
		System.out.println("removing: " + time + "ms");

	}
}
