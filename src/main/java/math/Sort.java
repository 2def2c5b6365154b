package math;

import gui.Logger;

import java.util.ArrayList;

/**
 * Class containing different methods for sorting arrays. These methods include
 * a normal sort and a permutation sort.
 * 
 * 
 */
public class Sort {

	/**
	 * Sorts the provided array into ascending order. The complexity of the sort
	 * is O(n log(n))
	 * 
	 * @param T
	 *            the array to be sorted.
	 */
	public static void heapSort(ResizableIntArrayList T) {

		// Without this guard the first swap would read index -1.
		if (T.size() == 0) {
			return;
		}

		int n = T.size();
		int k = n / 2;

		// Heap positions are 1-based, hence k - 1 in every access; building runs from the last
		// parent, n / 2, down to the root.
		for (k = n / 2; k > 0; k--) {
			heapRestore(T, k, n);
		}

		// Moves the current maximum to the end and sifts the new root down, so the sorted tail
		// grows from the back in ascending order.
		do {

			int swap = T.get(0);
			T.set(0, T.get(n - 1));
			T.set(n - 1, swap);
			n = n - 1;

			heapRestore(T, 1, n);

		} while (n > 1);

	}

	/**
	 * Restores the heap sort binary tree.
	 * 
	 * @param T
	 *            the array to be sorted.
	 * @param k
	 *            used in algorithm
	 * @param n
	 *            used in algorithm
	 */
	private static void heapRestore(ResizableIntArrayList T, int k, int n) {

		// The starting value is held aside and written once at its final slot instead of swapping
		// at each level.
		int i = T.get(k - 1);
		int j;
		while (k <= n / 2) {

			j = 2 * k;

			if (j < n) {

				if (T.get(j - 1) < T.get(j)) {
					j = j + 1;
				}
			}

			if (i >= T.get(j - 1))
				break;
			else {
				T.set(k - 1, T.get(j - 1));
				k = j;
			}
		}

		T.set(k - 1, i);
	}

	/**
	 * Sorts the provided array into ascending order. The complexity of the sort
	 * is O(n log(n)) It sorts the array cotnaining the data keeping the
	 * correspondence of the position of each value with a each original
	 * position of the array.
	 * 
	 * @param T
	 *            the array to be sorted.
	 */
	public static int[] indexedHeapSort(int[] T) {

		// Sorts T in place and returns each sorted value's original position. For example, T =
		// {30, 10, 20} becomes {10, 20, 30} with index {1, 2, 0}. Heap sort is not stable, and
		// with no empty check n must be at least 1.
		int n = T.length;
		int[] index = new int[n];
		for (int i = 0; i < n; i++) {
			index[i] = i;
		}

		int k = n / 2;

		for (k = n / 2; k > 0; k--) {
			indexedHeapRestore(T, index, k, n);
		}

		do {

			int swap = T[0];
			T[0] = T[n - 1];
			T[n - 1] = swap;

			swap = index[0];
			index[0] = index[n - 1];
			index[n - 1] = swap;

			n = n - 1;

			indexedHeapRestore(T, index, 1, n);

		} while (n > 1);

		return index;
	}

	/**
	 * Restores the heap sort binary tree.
	 * 
	 * @param T
	 *            the array to be sorted.
	 * @param k
	 *            used in algorithm
	 * @param n
	 *            used in algorithm
	 */
	private static void indexedHeapRestore(double[] T, int[] index, int k, int n) {

		double i = T[k - 1];
		int ind = index[k - 1];

		int j;
		while (k <= n / 2) {

			j = 2 * k;

			if (j < n) {

				if (T[j - 1] < T[j]) {
					j = j + 1;
				}
			}

			if (i >= T[j - 1])
				break;
			else {
				T[k - 1] = T[j - 1];
				// The index entry moves with its value, keeping each pair together.
				index[k - 1] = index[j - 1];
				k = j;
			}
		}

		T[k - 1] = i;
		index[k - 1] = ind;
	}

	/**
	 * Sorts the provided array into ascending order. The complexity of the sort
	 * is O(n log(n)) It sorts the array cotnaining the data keeping the
	 * correspondence of the position of each value with a each original
	 * position of the array.
	 * 
	 * @param T
	 *            the array to be sorted.
	 */
	public static int[] indexedHeapSort(double[] T) {

		int n = T.length;
		int[] index = new int[n];
		for (int i = 0; i < n; i++) {
			index[i] = i;
		}

		indexedHeapSort(T, index);
		return index;
	}

	/**
	 * Sorts the provided array into ascending order in place, applying the same
	 * permutation to the given index array.
	 * 
	 * @param T
	 *            the array to be sorted.
	 * @param index
	 *            the array reordered along with T.
	 */
	public static void indexedHeapSort(double[] T, int[] index) {

		int n = T.length;
		if (n < 2)
			return;

		int k = n / 2;

		for (k = n / 2; k > 0; k--) {
			indexedHeapRestore(T, index, k, n);
		}

		do {

			double swapd = T[0];
			T[0] = T[n - 1];
			T[n - 1] = swapd;

			int swapi = index[0];
			index[0] = index[n - 1];
			index[n - 1] = swapi;

			n = n - 1;

			indexedHeapRestore(T, index, 1, n);

		} while (n > 1);
	}

	/**
	 * ordered[i] = T[index[i]], so an index from indexedHeapSort lines a parallel array up with
	 * the sorted keys: {a, b, c} with {1, 2, 0} gives {b, c, a}.
	 */
	public static double[] reorder(double[] T, int[] index) {

		int n = T.length;
		double[] ordered = new double[n];

		for (int i = 0; i < n; i++) {
			ordered[i] = T[index[i]];
		}
		return ordered;

	}

	/**
	 * Restores the heap sort binary tree.
	 * 
	 * @param T
	 *            the array to be sorted.
	 * @param k
	 *            used in algorithm
	 * @param n
	 *            used in algorithm
	 */
	private static void indexedHeapRestore(int[] T, int[] index, int k, int n) {

		int i = T[k - 1];
		int ind = index[k - 1];

		int j;
		while (k <= n / 2) {

			j = 2 * k;

			if (j < n) {

				if (T[j - 1] < T[j]) {
					j = j + 1;
				}
			}

			if (i >= T[j - 1])
				break;
			else {
				T[k - 1] = T[j - 1];
				index[k - 1] = index[j - 1];
				k = j;
			}
		}

		T[k - 1] = i;
		index[k - 1] = ind;
	}

	/**
	 * Sorts the provided array list into ascending order. The complexity of the
	 * sort is O(n log(n)) It sorts the array cotnaining the data keeping the
	 * correspondence of the position of each value with a each original
	 * position of the array.
	 * 
	 * @param T
	 *            the array to be sorted.
	 */
	public static int[] indexedHeapSort(ResizableIntArrayList T) {

		// Like the int[] version, an empty list throws on the first swap.
		int n = T.size();
		int[] index = new int[n];
		for (int i = 0; i < n; i++) {
			index[i] = i;
		}

		int k = n / 2;

		for (k = n / 2; k > 0; k--) {
			indexedHeapRestore(T, index, k, n);
		}

		do {

			int swap = T.get(0);
			T.set(0, T.get(n - 1));
			T.set(n - 1, swap);

			swap = index[0];
			index[0] = index[n - 1];
			index[n - 1] = swap;

			n = n - 1;

			indexedHeapRestore(T, index, 1, n);

		} while (n > 1);

		return index;

	}

	/**
	 * Restores the heap sort binary tree.
	 * 
	 * @param T
	 *            the array to be sorted.
	 * @param k
	 *            used in algorithm
	 * @param n
	 *            used in algorithm
	 */
	private static void indexedHeapRestore(ResizableIntArrayList T,
			int[] index, int k, int n) {

		int i = T.get(k - 1);
		int ind = index[k - 1];

		int j;
		while (k <= n / 2) {

			j = 2 * k;

			if (j < n) {

				if (T.get(j - 1) < T.get(j)) {
					j = j + 1;
				}
			}

			if (i >= T.get(j - 1))
				break;
			else {
				T.set(k - 1, T.get(j - 1));
				index[k - 1] = index[j - 1];
				k = j;
			}
		}

		T.set(k - 1, i);
		index[k - 1] = ind;

	}

	public static ResizableIntArrayList reorder(ResizableIntArrayList T,
			int[] index) {

		int n = T.size();

		ResizableIntArrayList ordered = new ResizableIntArrayList(n);

		for (int i = 0; i < n; i++) {
			ordered.add(T.get(index[i]));
		}
		return ordered;

	}

	public static ResizableArrayList reorder(ResizableArrayList T, int[] index) {

		int n = T.size();

		ResizableArrayList ordered = new ResizableArrayList(n);

		for (int i = 0; i < n; i++) {
			ordered.add(T.get(index[i]));
		}
		return ordered;

	}

	public static ArrayList reorder(ArrayList T, int[] index) {

		int n = T.size();

		ArrayList ordered = new ArrayList(n);

		for (int i = 0; i < n; i++) {
			ordered.add(T.get(index[i]));
		}
		return ordered;

	}

	/**
	 * Sorts the whole table of data on multiple threads.
	 * 
	 * @param T
	 *            the table of data containing int values.
	 * @param cores
	 *            the number of threads run at the same time.
	 */
	public synchronized void heapSortTableMultithreaded(
			ResizableIntArrayList[] T, int cores) {

		// first we sort the table length ascendingly

		int[] sizes = new int[T.length];
		// T must hold at least one list, since indexedHeapSort needs a non-empty array.
		for (int i = 0; i < T.length; i++) {
			sizes[i] = T[i].size();
		}

		// this is the list of the indexes of the lists in increasing size,
		// walked from the end to sort the largest lists first
		int[] indexes = indexedHeapSort(sizes);

		// Threads run in batches of at most cores, and a full batch is joined before the next
		// starts, so cores must be at least 1.
		SortThread[] sortThread = new SortThread[cores];
		Thread[] thread = new Thread[cores];
		int threadCount = 0;

		for (int i = indexes.length - 1; i >= 0; i--) {

			if (threadCount >= cores) {

				// waiting for sorting to finish
				for (int j = 0; j < threadCount; j++) {
					try {
						// A failed join is logged and the remaining threads are still joined.
						thread[j].join();
					} catch (Exception e) {
						Logger.writeExceptionLog(e);
					}
				}

				threadCount = 0;

				sortThread[threadCount] = new SortThread(T[indexes[i]]);

				// this runs each sort on its own thread.
				thread[threadCount] = new Thread(sortThread[threadCount]);
				thread[threadCount].start();

				threadCount++;

			} else {

				// Each list must appear only once in T, or two threads would sort the same list at
				// once.
				sortThread[threadCount] = new SortThread(T[indexes[i]]);

				// this runs each sort on its own thread.
				thread[threadCount] = new Thread(sortThread[threadCount]);
				thread[threadCount].start();

				threadCount++;
			}
		}

		// waiting for sorting to finish
		for (int i = 0; i < threadCount; i++) {
			try {
				thread[i].join();
			} catch (Exception e) {
				Logger.writeExceptionLog(e);
			}
		}

	}

	// Sorts a single list on its own thread
	class SortThread implements Runnable {

		/**
		 * A non-static inner class, so it is only created with an enclosing Sort instance.
		 */
		private ResizableIntArrayList T;

		public SortThread(ResizableIntArrayList T) {
			this.T = T;
		}

		@Override
		public void run() {
			Sort.heapSort(T);
		}

	}

}
