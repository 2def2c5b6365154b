package math;

import java.awt.geom.Point2D;
import java.util.Arrays;

/**
Static functions without imaging for Math.
*/
public final class MathFun {

	/**
	* Returns pointsCount equally spaced values from start to stop (both included),
	* or null if pointsCount is smaller than 2.
	*/
	public static double[] linSpace(double start, double stop, int pointsCount) {
		double[] linSpace	= null;
		double step			= -1.0d;

		if (pointsCount > 1) {
			linSpace = new double[pointsCount];
			// step is computed once and each value is start+i*step, so errors do not build up. For
			// example, linSpace(0,1,5) gives 0, 0.25, 0.5, 0.75, 1. stop < start gives descending
			// values.
			step = (stop-start)/(pointsCount-1);
			for (int i=0; i<pointsCount-1; ++i) linSpace[i] = start+i*step;
			// the last value is set exactly to avoid rounding errors
			linSpace[pointsCount-1] = stop;
		}
		return linSpace;
	}

	/**
 	* Format the given double value to the specified number of decimal places.
 	* Rounds the number. Does NOT just cut.
 	*/
	public static double toPrecision(double value, int digits) {
		double result = 0d;
		double pow = 0d;
		pow = Math.pow(10, digits);
		// Math.round rounds halves toward positive infinity and returns a long. For example, value
		// 3.14159 with digits 2 gives 314.159 -> 314 -> 3.14. A negative digits value rounds to
		// tens, hundreds and so on: 1234 with -1 gives 1230.
		result = Math.round(value*pow)/pow;
		return result;
	}

	/**
	* Format the given float value to the specified number of decimal places.
	* Rounds the number. Does NOT just cut.
	*/
	public static float toPrecision(float value, int digits) {
		// Rounding is done on the double form of the float's binary value. The result is then
		// narrowed back to float, so it may not print as a short decimal.
		return (float)toPrecision((double)value, digits);
	}

	/**
	* Format the given double array to the specified number of decimal places.
 	* Rounds the number. Does NOT just cut.
	*/
	public static void toPrecision(double[] array, int digits) {
		for (int i=0; i<array.length; ++i) {
			array[i] = toPrecision(array[i], digits);
		}
	}

	/**
	* Format the given float array to the specified number of decimal places.
 	* Rounds the number. Does NOT just cut.
	*/
	public static void toPrecision(float[] array, int digits) {
		for (int i=0; i<array.length; ++i) {
			array[i] = toPrecision(array[i], digits);
		}
	}

	/**
 	* Format a given integer (negative or positive) to a string of the total
 	* length digits. Fills up with zeros.
 	*/
	public static String formatInt(int number, int length) {
		StringBuffer str			= null;
		String numStr				= null;
		int lenDiff					= 0;

		str = new StringBuffer("");

		numStr = String.valueOf(number);
		// The minus sign counts toward length, and zeros are placed in front of it: formatInt(-5,
		// 4) gives "00-5". A number longer than length is returned unpadded and not cut.
		lenDiff = length - numStr.length();
		for (int i=0; i<lenDiff; ++i) str.append("0");
		str.append(numStr);

		return (str.toString());
	}

	/** Checks if the given integer is even or not. */
	public static boolean isEven(int value) {
		// For negative odd values % gives -1, so comparing with 0 also works below zero.
		if (value%2 == 0)
			return true;
		else
			return false;
	}

	/**
	* Returns an array containing values from minValue (included) to maxValue
	* (excluded).
	*/
	public static int[] setRange(int minValue, int maxValue) {
		int[] range			= null;
		int rangeLength		= 0;

		// maxValue equal to minValue gives an empty array. A smaller maxValue makes the allocation
		// throw NegativeArraySizeException.
		rangeLength = maxValue-minValue;
		range = new int[rangeLength];
		for (int i=0; i<rangeLength; ++i) range[i] = i+minValue;

		return range;
	}

	/** Sets all elements to the given value. */
	public static void set(double[] array, double value) {
		for (int i=0; i<array.length; ++i) array[i] = value;
	}

	/** Sets all elements to the given value. */
	public static void set(float[] array, float value) {
		for (int i=0; i<array.length; ++i) array[i] = value;
	}

	/** Sets all elements to the given value. */
	public static void set(int[] array, int value) {
		for (int i=0; i<array.length; ++i) array[i] = value;
	}

	/** Sets all elements to the given value. */
	public static void set(double[][] array, double value) {
		for (int i=0; i<array.length; ++i)
			for (int j=0; j<array[i].length; ++j)
				array[i][j] = value;
	}

	/** Sets all elements to the given value. */
	public static void set(float[][] array, float value) {
		for (int i=0; i<array.length; ++i)
			for (int j=0; j<array[i].length; ++j)
				array[i][j] = value;
	}

	/** Sets all elements to the given value. */
	public static void set(int[][] array, int value) {
		for (int i=0; i<array.length; ++i)
			for (int j=0; j<array[i].length; ++j)
				array[i][j] = value;
	}

	/** Sets all elements to the given value. */
	public static void set(boolean[][] array, boolean value) {
		for (int i=0; i<array.length; ++i)
			for (int j=0; j<array[i].length; ++j)
				array[i][j] = value;
	}

	/** Sets all elements to the given value. */
	public static void set(boolean[] array, boolean value) {
		for (int i=0; i<array.length; ++i) array[i] = value;
	}

	/** Returns the number of elements != 0 in the given array. */
	public static int notZeroCount(int[] array) {
		int result			= 0;

		for (int i=0; i<array.length; ++i)
			if (array[i] != 0) ++result;

		return result;
	}

	/** Returns the number of elements != 0 in the given array. */
	public static int notZeroCount(double[] array) {
		int result			= 0;

		for (int i=0; i<array.length; ++i)
			if (array[i] != 0.0d) ++result;

		return result;
	}

	/** Returns the number of elements == 0 in the given array. */
	public static int zeroCount(int[] array) {
		int result			= 0;

		for (int i=0; i<array.length; ++i)
			if (array[i] == 0) ++result;

		return result;
	}

	/** Returns the number of elements == 0 in the given array. */
	public static int zeroCount(double[] array) {
		int result			= 0;

		for (int i=0; i<array.length; ++i)
			if (array[i] == 0.0d) ++result;

		return result;
	}

	/** Returns every element of the first array for which the second array is != 0. */
	public static double[] getNotZeroMask(double[] array, int[] mask) {
		double[] result		= null;
		int counter			= 0;

		// counter is assigned inside the condition, so the mask is counted only when the lengths
		// match. The method returns null on a length mismatch or when nothing is selected, never
		// an empty array.
		if ((array.length == mask.length) && (counter = notZeroCount(mask)) != 0) {
			result = new double[counter];
			// counter is reused as the write position in the result.
			counter = 0;
			for (int i=0; i<mask.length; ++i)
				if (mask[i] != 0) result[counter++] = array[i];
		}
		return result;
	}

	/** Returns every element of the first array for which the second array is == 0. */
	public static double[] getZeroMask(double[] array, int[] mask) {
		double[] result		= null;
		int counter			= 0;

		if ((array.length == mask.length) && (counter = zeroCount(mask)) != 0) {
			result = new double[counter];
			counter = 0;
			for (int i=0; i<mask.length; ++i)
				if (mask[i] == 0) result[counter++] = array[i];
		}
		return result;
	}

	/** Returns every element of the first array for which the second array is == 0. */
	public static Point2D.Float[] getZeroMask(Point2D.Float[] array, int[] mask) {
		Point2D.Float[] result	= null;
		int counter				= 0;

		if ((array.length == mask.length) && (counter = zeroCount(mask)) != 0) {
			result = new Point2D.Float[counter];
			counter = 0;
			for (int i=0; i<mask.length; ++i)
				if (mask[i] == 0) result[counter++] = array[i];
		}
		return result;
	}

	/** Returns every element of the first array for which the second array is == 0. */
	public static Point2D.Double[] getZeroMask(Point2D.Double[] array, int[] mask) {
		Point2D.Double[] result	= null;
		int counter				= 0;

		if ((array.length == mask.length) && (counter = zeroCount(mask)) != 0) {
			result = new Point2D.Double[counter];
			counter = 0;
			for (int i=0; i<mask.length; ++i)
				if (mask[i] == 0) result[counter++] = array[i];
		}
		return result;
	}

	/** Returns an array in reversed order. */
	public static double[] reverse(double[] array) {
		double[] result		= null;

		// A null or empty input returns null rather than an empty array.
		if ((array != null) && (array.length != 0)) {
			result = new double[array.length];
			for (int i=0; i<array.length; ++i) result[i] = array[array.length-i-1];
		}
		return result;
	}

	/** Returns an array in reversed order. */
	public static float[] reverse(float[] array) {
		float[] result		= null;

		if ((array != null) && (array.length != 0)) {
			result = new float[array.length];
			for (int i=0; i<array.length; ++i) result[i] = array[array.length-i-1];
		}
		return result;
	}

	/** Returns an array in reverse order. */
	public static int[] reverse(int[] array) {
		int[] result		= null;

		if ((array != null) && (array.length != 0)) {
			result = new int[array.length];
			for (int i=0; i<array.length; ++i) result[i] = array[array.length-i-1];
		}
		return result;
	}

	/** Returns an array according the given index list. */
	public static double[] reorder(double[] array, int[] index, boolean reversed) {
		double[] result		= null;

		// result[i] = array[index[i]]. For example, array {10,20,30} with index {2,0,1} gives
		// {30,10,20}, and with reversed it gives {20,10,30}. A length mismatch returns null.
		if (array.length == index.length) {
			result = new double[array.length];
			for (int i=0; i<array.length; ++i)
				result[i] = (reversed==false)?array[index[i]]:array[index[array.length-i-1]];
		}

		return result;
	}

	/** Returns an array according the given index list. */
	public static float[] reorder(float[] array, int[] index, boolean reversed) {
		float[] result		= null;

		if (array.length == index.length) {
			result = new float[array.length];
			for (int i=0; i<array.length; ++i)
				result[i] = (reversed==false)?array[index[i]]:array[index[array.length-i-1]];
		}
		return result;
	}

	/** Returns an array according the given index list. */
	public static int[] reorder(int[] array, int[] index, boolean reversed) {
		int[] result		= null;

		if (array.length == index.length) {
			result = new int[array.length];
			for (int i=0; i<array.length; ++i)
				result[i] = (reversed==false)?array[index[i]]:array[index[array.length-i-1]];
		}
		return result;
	}

	/** Returns an array according the given index list. */
	public static long[] reorder(long[] array, int[] index, boolean reversed) {
		long[] result		= null;

		if (array.length == index.length) {
			result = new long[array.length];
			for (int i=0; i<array.length; ++i)
				result[i] = (reversed==false)?array[index[i]]:array[index[array.length-i-1]];
		}
		return result;
	}

	/** Returns an array according the given index list. */
	public static double[] restoreOrder(double[] array, int[] index, boolean reversed) {
		double[] result		= null;

		// Inverse of reorder with the same index and flag: result[index[i]] = array[i]. For
		// example, {30,10,20} with index {2,0,1} gives back {10,20,30}. index must be a
		// permutation. Otherwise some slots keep 0.0 and repeated indices overwrite each other.
		if (array.length == index.length) {
			result = new double[array.length];
			for (int i=0; i<array.length; ++i)
				result[(reversed==false)?index[i]:index[array.length-i-1]] = array[i];
		}

		return result;
	}

	/** Returns a two- or multicolumn array according to the given index list. */
	public static double[][] reorderRows(double[][] array, int[] index, boolean reversed) {
		double[][] result	= null;

		// The index permutes the second dimension, meaning the columns inside every row. Only row
		// 0's length is checked, so every row must be at least that long.
		if (array[0].length == index.length) {
			result = new double[array.length][array[0].length];
			for (int k=0; k<array.length; ++k)
				for (int i=0; i<array[0].length; ++i)
					result[k][i] = (reversed==false)?array[k][index[i]]:array[k][index[index.length-i-1]];
		}
		return result;
	}

	/** Returns a two- or multicolumn array according to the given index list. */
	public static float[][] reorderRows(float[][] array, int[] index, boolean reversed)	{
		float[][] result	= null;

		if (array[0].length == index.length) {
			result = new float[array.length][array[0].length];
			for (int k=0; k<array.length; ++k)
				for (int i=0; i<array[0].length; ++i)
					result[k][i] = (reversed==false)?array[k][index[i]]:array[k][index[index.length-i-1]];
		}
		return result;
	}

	/** Returns a two- or multicolumn array according to the given index list. */
	public static int[][] reorderRows(int[][] array, int[] index, boolean reversed) {
		int[][] result		= null;

		if (array[0].length == index.length) {
			result = new int[array.length][array[0].length];
			for (int k=0; k<array.length; ++k)
				for (int i=0; i<array[0].length; ++i)
					result[k][i] = (reversed==false)?array[k][index[i]]:array[k][index[index.length-i-1]];
		}
		return result;
	}

	/** Returns the array of absolut values of the given matrix. */
	public static double[] abs(double[] array) {
		double[] result		= null;

		result = new double[array.length];
		for (int i=0; i<array.length; ++i) result[i] = Math.abs(array[i]);
		return result;
	}

	/** Returns the array of absolut values of the given matrix. */
	public static float[] abs(float[] array) {
		float[] result		= null;

		result = new float[array.length];
		for (int i=0; i<array.length; ++i) result[i] = Math.abs(array[i]);
		return result;
	}

	/** Returns the array of absolut values of the given matrix. */
	public static int[] abs(int[] array) {
		int[] result		= null;

		result = new int[array.length];
		// Math.abs(Integer.MIN_VALUE) stays negative.
		for (int i=0; i<array.length; ++i) result[i] = Math.abs(array[i]);
		return result;
	}

	/**
	* Returns the base (latest argument) logarithm for the first argument.
	*/
	public static double log(double value, double base) {
		// A base of 1 divides by zero, and a value of 0 gives -Infinity.
		return (Math.log(value)/Math.log(base));
	}

	/**
	* Returns the 10-based logarithm of the argument.
	*/
	public static double log10(double value) {
		return (Math.log(value)/Math.log(10.0d));
	}

	/**
	* Returns the 2-based logarithm of the argument.
	*/
	public static double log2(double value) {
		return (Math.log(value)/Math.log(2.0d));
	}

	/** Product of all values between start and stop. */
	public static double prod(double start, double stop) {
		double result		= 1.0d;	// the one is right here

		// start and stop are truncated to int. An empty range returns 1, for example prod(3,2) =
		// 1. prod(3,5) = 60.
		for (int i=(int)start; i<=(int)stop; ++i) result *= (double)i;

		return result;
	}

	/** Returns the sum of all elements in the given array. */
	public static double sum(double[] array) {
		double result		= 0.0d;

		for (int i=0; i<array.length; ++i) result += array[i];

		return result;
	}

	/** Returns the sum of all elements in the given array. */
	public static float sum(float[] array) {
		float result		= 0.0f;

		for (int i=0; i<array.length; ++i) result += array[i];

		return result;
	}

	/** Returns the sum of all elements in the given array. */
	public static int sum(int[] array) {
		int result			= 0;

		// The int sum wraps silently on overflow.
		for (int i=0; i<array.length; ++i) result += array[i];

		return result;
	}

	/** Returns the maximum value of the elements in the given array. */
	public static double max(double[] array) {
		// An empty array throws on array[0]. NaN compares false, so it is ignored unless it sits
		// at index 0, in which case the result stays NaN.
		double result		= array[0];

		for (int i=0; i<array.length; ++i) if (array[i] > result) result = array[i];

		return result;
	}

	/** Returns the maximum value of the elements in the given array. */
	public static float max(float[] array) {
		float result		= array[0];

		for (int i=0; i<array.length; ++i) if (array[i] > result) result = array[i];

		return result;
	}

	/** Returns the maximum value of the elements in the given array. */
	public static int max(int[] array) {
		int result		= array[0];

		for (int i=0; i<array.length; ++i) if (array[i] > result) result = array[i];

		return result;
	}

	/** Returns the maximum value of the elements in the given array. */
	public static long max(long[] array) {
		long result		= array[0];

		for (int i=0; i<array.length; ++i) if (array[i] > result) result = array[i];

		return result;
	}

	/** Returns the maximum value of the elements in the given array. */
	public static double max(double[][] array) {
		// Starts from array[0][0], so the first row must not be empty. Later rows may differ in
		// length.
		double result		= array[0][0];

		for (int i=0; i<array.length; ++i)
			for (int j=0; j<array[i].length; ++j)
				 if (array[i][j] > result) result = array[i][j];

		return result;
	}

	/** Returns the maximum value of the elements in the given array. */
	public static float max(float[][] array) {
		float result		= array[0][0];

		for (int i=0; i<array.length; ++i)
			for (int j=0; j<array[i].length; ++j)
				if (array[i][j] > result) result = array[i][j];

		return result;
	}

	/** Returns the index number of the maximum value of the elements in the given array. */
	public static int argmax(double[] array) {
		// The strict > keeps the first index when values tie.
		double maxValue	= array[0];
		int    index	= 0;

		for (int i=0; i<array.length; ++i)
			if (array[i] > maxValue) {
				maxValue = array[i];
				index = i;
			}

		return index;
	}

	/** Returns the index number of the maximum value of the elements in the given array. */
	public static int argmax(float[] array) {
		float maxValue	= array[0];
		int   index		= 0;

		for (int i=0; i<array.length; ++i)
			if (array[i] > maxValue) {
				maxValue = array[i];
				index = i;
			}

		return index;
	}

	/** Returns the index number of the maximum value of the elements in the given array.  */
	public static int argmax(int[] array) {
		int maxValue	= array[0];
		int index		= 0;

		for (int i=0; i<array.length; ++i)
			if (array[i] > maxValue) {
				maxValue = array[i];
				index = i;
			}

		return index;
	}

	/** Returns the index number of the maximum value of the elements in the given array.  */
	public static int argmax(long[] array) {
		long maxValue	= array[0];
		int  index		= 0;

		for (int i=0; i<array.length; ++i)
			if (array[i] > maxValue) {
				maxValue = array[i];
				index = i;
			}

		return index;
	}

	/** Returns the minimum value of the elements in the given array. */
	public static double min(double[] array) {
		double result		= array[0];

		for (int i=0; i<array.length; ++i) if (array[i] < result) result = array[i];

		return result;
	}

	/** Returns the minimum value of the elements in the given array. */
	public static float min(float[] array) {
		float result		= array[0];

		for (int i=0; i<array.length; ++i) if (array[i] < result) result = array[i];

		return result;
	}

	/** Returns the minimum value of the elements in the given array. */
	public static int min(int[] array) {
		int result		= array[0];

		for (int i=0; i<array.length; ++i) if (array[i] < result) result = array[i];

		return result;
	}

	/** Returns the index number of the minimum value of the elements in the given array. */
	public static int argmin(double[] array) {
		double minValue	= array[0];
		int index		= 0;

		for (int i=0; i<array.length; ++i) {
			if (array[i] < minValue) {
				minValue = array[i];
				index = i;
			}
		}

		return index;
	}

	/** Returns the index number of the minimum value of the elements in the given array. */
	public static int argmin(float[] array) {
		float minValue	= array[0];
		int index		= 0;

		for (int i=0; i<array.length; ++i) {
			if (array[i] < minValue) {
				minValue = array[i];
				index = i;
			}
		}

		return index;
	}

	/** Returns the index number of the minimum value of the elements in the given array. */
	public static int argmin(int[] array) {
		int minValue	= array[0];
		int index		= 0;

		for (int i=0; i<array.length; ++i) {
			if (array[i] < minValue) {
				minValue = array[i];
				index = i;
			}
		}

		return index;
	}

	/** Returns the minimum and maximum value of the given array. */
	public static double[] minmax(double[] array) {
		double minValue = array[0];
		double maxValue = array[0];

		// Starting both bounds at array[0] keeps min <= max, so no element can be both smaller
		// than min and larger than max, and else-if is enough. An empty array throws.
		for (int i=0; i<array.length; ++i) {
			if (array[i] < minValue)
				minValue = array[i];
			else if (array[i] > maxValue)
				maxValue = array[i];
		 }

		 return new double[]{minValue, maxValue};
	}

	/** Returns the minimum and maximum value of the given array. */
	public static float[] minmax(float[] array) {
		float minValue = array[0];
		float maxValue = array[0];

		for (int i=0; i<array.length; ++i) {
			 if (array[i] < minValue)
				minValue = array[i];
			 else if (array[i] > maxValue)
				maxValue = array[i];
		}

		return new float[]{minValue, maxValue};
	}

	/** Returns the minimum of all elements != 0. */
	public static double nonZeroMin(double[] array) {
		// Negative values count. An array that is empty or all zero returns Double.MAX_VALUE.
		double result		= Double.MAX_VALUE;

		for (int i=0; i<array.length; ++i)
			if (array[i] != 0.0d)
				if (array[i] < result) result = array[i];

		return result;
	}

	/** Returns the minimum of all elements != 0. */
	public static float nonZeroMin(float[] array) {
		float result		= Float.MAX_VALUE;

		for (int i=0; i<array.length; ++i)
			if (array[i] != 0.0f)
				if (array[i] < result) result = array[i];

		return result;
	}

	/** Returns a new matrix that contains the squares of all elements in the given array. */
	public static double[] square(double[] array) {
		double[] result		= null;

		result = new double[array.length];

		for (int i=0; i<array.length; ++i)
			result[i] = array[i]*array[i];

		return result;
	}

	/** Returns the arithmetic mean of the elements in the given array. */
	public static double mean(double[] array) {
		double result		= 0.0;
		for (int i=0; i<array.length; ++i) result += array[i];
		// An empty array gives 0/0 = NaN.
		result /= (double)array.length;
		return result;
	}

	/** Returns the weighted mean of the elements in the given array. */
	public static double wmean(double[] array, double[] weights) {
		double result		= 0.0;
		double w			= 0.0;
		for (int i=0; i<array.length; ++i) {
			result += array[i]*weights[i];
			w += weights[i];
		}
		// Weights that add up to 0 make this division produce Infinity or NaN.
		result /= w;
		return result;
	}

	/** Returns the arithmetic mean of the elements on the specified range in the given array. */
	public static double mean(double[] array, int minIndex, int maxIndex) {
		double result		= 0.0;

		// minIndex is included and maxIndex is excluded.
		for (int i=minIndex; i<maxIndex; ++i) result += array[i];
		result /= (double)(maxIndex-minIndex);

		return result;
	}

	/** Returns the arithmetic mean of the elements in the given array. */
	public static float mean(float[] array) {
		float result		= 0.0f;

		for (int i=0; i<array.length; ++i) result += array[i];
		result /= (float)array.length;

		return result;
	}

	/** Returns the arithmetic mean of the elements on the specified range in the given array. */
	public static float mean(float[] array, int minIndex, int maxIndex) {
		float result		= 0.0f;

		for (int i=minIndex; i<maxIndex; ++i) result += array[i];
		result /= (float)(maxIndex-minIndex);

		return result;
	}

	/** Returns the mean of all elements != 0. */
	public static double nonZeroMean(double[] array) {
		double result		= 0.0;
		int counter			= 0;

		for (int i=0; i<array.length; ++i)
			if (array[i] != 0.0d) {
				++counter;
				result += array[i];
			}

		// An array that is empty or all zero returns 0 rather than NaN.
		if (counter != 0) result /= counter;

		return result;
	}

	/** Returns the mean of all elements != 0. */
	public static float nonZeroMean(float[] array) {
		float result		= 0.0f;
		int counter			= 0;

		for (int i=0; i<array.length; ++i)
			if (array[i] != 0.0f) {
				++counter;
				result += array[i];
			}

		if (counter != 0) result /= counter;

		return result;
	}

	/** Compute median. */
	public static double median(double[] array, boolean nd) {
		double[] tmpArray		= null;
		int arrayLength			= 0;
		double result			= Double.NaN;

		// Returns NaN for a null or empty array. When nd is false the caller's array is sorted in
		// place. When nd is true it is copied first and left unchanged.
		if (array != null && (arrayLength = array.length) > 0) {
			if (nd) {
				tmpArray = new double[arrayLength];
				for (int i=0; i<arrayLength; ++i) tmpArray[i] = array[i];
			} else
				tmpArray = array;

			Arrays.sort(tmpArray);

			if (isEven(arrayLength)) {
				arrayLength /= 2;
				// For an even length the median is the average of the two middle values. For
				// example, {4,1,3,2} sorts to {1,2,3,4}, which gives (2+3)/2 = 2.5.
				result = (tmpArray[arrayLength-1]+tmpArray[arrayLength])/2.0d;
			} else
				result = tmpArray[arrayLength/2];
		}

		return result;
	}

	/** Compute median in the specified range. */
	public static double median(double[] array, int minIndex, int maxIndex, boolean nd) {
		double[] tmpArray		= null;
		int arrayLength			= 0;
		double result			= Double.NaN;

		// maxIndex is exclusive, and a range of length 0 or less gives NaN. When nd is true the
		// slice is copied and the indices are moved to 0..length. Otherwise only the slice of the
		// caller's array is sorted in place.
		if (array != null && (arrayLength = maxIndex-minIndex) > 0) {
			if (nd) {
				tmpArray = new double[arrayLength];
				for (int i=0; i<arrayLength; ++i) tmpArray[i] = array[i+minIndex];
				minIndex = 0;
				maxIndex = arrayLength;
			} else
				tmpArray = array;

			Arrays.sort(tmpArray, minIndex, maxIndex);

			if (isEven(arrayLength)) {
				arrayLength /= 2;
				result = (tmpArray[minIndex+arrayLength-1]+tmpArray[minIndex+arrayLength])/2.0d;
			} else
				result = tmpArray[minIndex+arrayLength/2];
		}

		return result;
	}

	/** Compute median. */
	public static float median(float[] array, boolean nd) {
		float[] tmpArray		= null;
		int arrayLength			= 0;
		float result			= Float.NaN;

		if (array != null && (arrayLength = array.length) > 0) {
			if (nd) {
				tmpArray = new float[arrayLength];
				for (int i=0; i<arrayLength; ++i) tmpArray[i] = array[i];
			} else
				tmpArray = array;

			Arrays.sort(tmpArray);

			if (isEven(arrayLength)) {
				arrayLength /= 2;
				result = (tmpArray[arrayLength-1]+tmpArray[arrayLength])/2.0f;
			} else
				result = tmpArray[arrayLength/2];
		}

		return result;
	}

	/** Compute median in the specified range. */
	public static float median(float[] array, int minIndex, int maxIndex, boolean nd) {
		float tmpArray[]		= null;
		int arrayLength			= 0;
		float result			= Float.NaN;

		if (array != null && (arrayLength = maxIndex-minIndex) > 0) {
			if (nd) {
				tmpArray = new float[arrayLength];
				for (int i=0; i<arrayLength; ++i) tmpArray[i] = array[i+minIndex];
				minIndex = 0;
				maxIndex = arrayLength;
			} else
				tmpArray = array;

			Arrays.sort(tmpArray, minIndex, maxIndex);

			if (isEven(arrayLength)) {
				arrayLength /= 2;
				result = (tmpArray[minIndex+arrayLength-1]+tmpArray[minIndex+arrayLength])/2.0f;
			} else
				result = tmpArray[minIndex+arrayLength/2];
		}

		return result;
	}

	/** Returns the variance of the elements in the given array. */
	public static float var(float[] array) {
		return var(array, false);
	}

	/**
	 * Returns the variance of the given array.
	 *
	 * @param <b>n</b> If true divide by n, otherwise divide by n-1
	 */
	public static float var(float[] array, boolean n) {
		return var(array, n, 0, array.length);
	}

	/**
	 * Returns the variance of the given array inside the given range including minIndex and
	 * excluding maxIndex.
	 *
	 * @param <b>n</b> If true divide by n, otherwise divide by n-1
	 */
	public static float var(float[] array, boolean n, int minIndex, int maxIndex) {
		float result		= 0.0f;
		float tmp			= 0.0f;
		float m				= 0.0f;

		m = mean(array, minIndex, maxIndex);
		for (int i=minIndex; i<maxIndex; ++i) {
			tmp = array[i]-m;
			result += tmp*tmp;
		}
		// n true divides by the count and false divides by count-1. With false, a single element
		// gives 0/0 = NaN.
		if (n)
			result /= (float)(maxIndex-minIndex);
		else
			result /= (float)(maxIndex-minIndex-1);

		return result;
	}

	/** Returns the variance of the given array. */
	public static double var(double[] array) {
		return var(array, false);
	}

	/**
	 * Returns the variance of the given array.
	 *
	 * @param <b>n</b> If true divide by n, otherwise divide by n-1
	 */
	public static double var(double[] array, boolean n) {
		return var(array, n, 0, array.length);
	}

	/**
	 * Returns the variance of the given array inside the given range including minIndex and
	 * excluding maxIndex.
	 *
	 * @param <b>n</b> If true divide by n, otherwise divide by n-1
	 */
	public static double var(double[] array, boolean n, int minIndex, int maxIndex) {
		double result		= 0.0;
		double tmp			= 0.0;
		double m			= 0.0;

		m = mean(array, minIndex, maxIndex);
		for (int i=minIndex; i<maxIndex; ++i) {
			tmp = array[i]-m;
			result += tmp*tmp;
		}
		if (n)
			result /= (double)(maxIndex-minIndex);
		else
			result /= (double)(maxIndex-minIndex-1);

		return result;
	}

	/** Returns the median absolute deviation. */
	public static double mad(double[] array, boolean nd) {
		double result		= 0.0;
		double m			= 0.0;
		double tmpArray[]	= null;
		int arrayLength		= 0;

		arrayLength = array.length;

		if (nd) {
			tmpArray = new double[arrayLength];
			for (int i=0; i<arrayLength; ++i) tmpArray[i] = array[i];
		} else
			tmpArray = array;

		// When nd is false the caller's array is first sorted and then overwritten with absolute
		// deviations. For example, {1,2,3,4,100} has median 3 and deviations {2,1,0,1,97}, so the
		// MAD is 1. An empty array gives NaN. A null array fails on array.length.
		m = median(tmpArray, false);
		for (int i=0; i<arrayLength; ++i) tmpArray[i] = Math.abs(tmpArray[i]-m);
		result = median(tmpArray, false);

		return result;
	}

	/** Returns the median absolute deviation in the specified range. */
	public static double mad(double[] array, int minIndex, int maxIndex, boolean nd) {
		double result		= 0.0;
		double m			= 0.0;
		double tmpArray[]	= null;
		int arrayLength		= 0;

		arrayLength = maxIndex-minIndex;

		if (nd) {
			tmpArray = new double[arrayLength];
			for (int i=0; i<arrayLength; ++i) tmpArray[i] = array[i+minIndex];
			minIndex = 0;
			maxIndex = arrayLength;
		} else
			tmpArray = array;

		// The median call here gets nd false, so it works on tmpArray directly. That array is
		// already a private copy when nd was true.
		m = median(tmpArray, minIndex, maxIndex, false);
		for (int i=minIndex; i<maxIndex; ++i) tmpArray[i] = Math.abs(tmpArray[i]-m);
		result = median(tmpArray, minIndex, maxIndex, false);

		return result;
	}

	/**
	 * Returns the median absolute deviation.
	 */
	public static float mad(float[] array, boolean nd) {
		float result		= 0.0f;
		float m				= 0.0f;
		float tmpArray[]	= null;
		int arrayLength		= 0;

		arrayLength = array.length;

		if (nd) {
			tmpArray = new float[arrayLength];
			for (int i=0; i<arrayLength; ++i) tmpArray[i] = array[i];
		} else
			tmpArray = array;

		m = median(tmpArray, false);
		for (int i=0; i<arrayLength; ++i) tmpArray[i] = Math.abs(tmpArray[i]-m);
		result = median(tmpArray, false);
		return result;
	}

	/** Returns the median absolute deviation in the specified range. */
	public static float mad(float[] array, int minIndex, int maxIndex, boolean nd) {
		float result		= 0.0f;
		float m				= 0.0f;
		float tmpArray[]	= null;
		int arrayLength		= 0;

		arrayLength = maxIndex-minIndex;

		if (nd) {
			tmpArray = new float[arrayLength];
			for (int i=0; i<arrayLength; ++i) tmpArray[i] = array[i+minIndex];
			minIndex = 0;
			maxIndex = arrayLength;
		} else
			tmpArray = array;

		m = median(tmpArray, minIndex, maxIndex, false);
		for (int i=minIndex; i<maxIndex; ++i) tmpArray[i] = Math.abs(tmpArray[i]-m);
		result = median(tmpArray, minIndex, maxIndex, false);
		return result;
	}

	/**
	 * Returns the standard deviation of the elements in the given array.
	 */
	public static float SD(float[] array) {
		return (float)Math.sqrt(var(array, false));
	}

	/**
	 * Returns the standard deviation of the given array.
	 *
	 * @param <b>n</b> If true divide by n, otherwise divide by n-1
	 */
	public static float SD(float[] array, boolean n) {
		return (float)Math.sqrt(var(array, n));
	}

	/**
	 * Returns the standard deviation of the given array inside the given range including
	 * minIndex and excluding maxIndex.
	 *
	 * @param <b>n</b> If true divide by n, otherwise divide by n-1
	 */
	public static float SD(float[] array, boolean n, int minIndex, int maxIndex) {
		return (float)Math.sqrt(var(array, n, minIndex, maxIndex));
	}

	/**
	 * Returns the standard deviation of the elements in the given array.
	 */
	public static double SD(double[] array) {
		return Math.sqrt(var(array, false));
	}

	/**
	 * Returns the standard deviation of the given array.
	 *
	 * @param <b>n</b> If true divide by n, otherwise divide by n-1
	 */
	public static double SD(double[] array, boolean n) {
		return Math.sqrt(var(array, n));
	}

	/**
	 * Returns the standard deviation of the given array inside the given range including
	 * minIndex and excluding maxIndex.
	 *
	 * @param <b>n</b> If true divide by n, otherwise divide by n-1
	 */
	public static double SD(double[] array, boolean n, int minIndex, int maxIndex) {
		return Math.sqrt(var(array, n, minIndex, maxIndex));
	}

	/**
	 * Computes a robust variant of the standard deviation.
	 * The standard deviation of an array is computed on base of the median absolute deviation.
	 */
	public static double robustSD(double[] array, boolean nd) {
		// The MAD is divided by the fixed factor 0.6745. For example, a MAD of 1 gives about
		// 1.4826. This overload passes nd through, so nd false still changes the caller's array.
		return mad(array, nd)/0.6745;
	}

	/**
	 * Computes a robust variant of the standard deviation.
	 * The standard deviation of an array is computed on base of the median absolute deviation.
	 */
	public static double robustSD(double[] array, int minIndex, int maxIndex, boolean nd) {
		return mad(array, minIndex, maxIndex, nd)/0.6745;
	}

	/**
	 * Computes a robust variant of the standard deviation.
	 * The standard deviation of an array is computed on base of the median absolute deviation.
	 */
	public static float robustSD(float[] array, boolean nd) {
		return (float)(mad(array, nd)/0.6745);
	}

	/**
	 * Computes a robust variant of the standard deviation.
	 * The standard deviation of an array is computed on base of the median absolute deviation.
	 */
	public static float robustSD(float[] array, int minIndex, int maxIndex, boolean nd) {
		return (float)(mad(array, minIndex, maxIndex, nd)/0.6745);
	}

	/** Returns the covariance of the given arrays. */
	public static float cov(float[] array1, float[] array2) {
		return cov(array1, array2, false);
	}

	/** Returns the covariance of the given arrays. */
	public static float cov(float[] array1, float[] array2, boolean n) {
		float result		= 0.0f;
		float m1			= 0.0f;
		float m2			= 0.0f;

		m1 = mean(array1);
		m2 = mean(array2);

		// The length comes from array1, so array2 must be at least as long.
		for (int i=0; i<array1.length; ++i) result += (array1[i]-m1)*(array2[i]-m2);
		if (n)
			result /= (float)(array1.length);
		else
			result /= (float)(array1.length-1);

		return result;
	}

	/** Returns the covariance of the given arrays. */
	public static double cov(double[] array1, double[] array2) {
		return cov(array1, array2, false);
	}

	/** Returns the covariance of the given arrays. */
	public static double cov(double[] array1, double[] array2, boolean n) {
		double result		= 0.0;
		double m1			= 0.0;
		double m2			= 0.0;

		m1 = mean(array1);
		m2 = mean(array2);

		for (int i=0; i<array1.length; ++i) result += (array1[i]-m1)*(array2[i]-m2);
		if (n)
			result /= (double)(array1.length);
		else
			result /= (double)(array1.length-1);

		return result;
	}

	/** Returns the correlation coefficient of the given arrays. */
	public static float corr(float[] array1, float[] array2) {
		float result		= Float.NaN;
		float sd1			= 0.0f;
		float sd2			= 0.0f;

		// SD(array2) is evaluated only when sd1 is non-zero. If either SD is zero the result stays
		// NaN. cov and SD both divide by n-1, so the factors cancel.
		if (((sd1 = SD(array1)) != 0.0f) && ((sd2 = SD(array2)) != 0.0f))
			result = cov(array1, array2)/(sd1*sd2);

		return result;
	}

	/** Returns the correlation coefficient of the given arrays. */
	public static double corr(double[] array1, double[] array2) {
		double result		= Double.NaN;
		double sd1			= 0.0;
		double sd2			= 0.0;

		if (((sd1 = SD(array1)) != 0.0) && ((sd2 = SD(array2)) != 0.0))
			result = cov(array1, array2)/(sd1*sd2);

		return result;
	}

	/** Returns the binomial distribution. Binomial parameters a and b are needed. */
	public static double[] binomial(double a, double b, double n) {
		double[] result			= null;

		// n is truncated to int, and the result has one entry per outcome 0..n.
		result = new double[(int)n+1];

		result[0] = Math.pow(a, n);
		// Entry i is C(n,i)*a^(n-i)*b^i, with C(n,i) built from prod(n-i+1,n)/prod(1,i). For
		// example, n=4 and i=2 give 12/2 = 6. With a=b=0.5 and n=2 the result is {0.25,0.5,0.25}.
		for (int i=1; i<(int)n; ++i)
			result[i] = prod(n-i+1, n)/prod(1, (double)i)*Math.pow(a, n-i)*Math.pow(b, (double)i);
		result[result.length-1] = Math.pow(b, n);

		return result;
	}

	/** Computes n! for a given n; returns -1 for negative n. */
	public static double factorial(int n) {
		double result		= 1.0d;

		// The result is a double, so values past 170! become Infinity. A negative n gives the
		// sentinel -1.
		if (n >= 0)
			for (int i=2; i<=n; ++i) result *= i;
		else result = -1;

		return result;
	}

	/** Computes ln(n!) for a given n; returns -1 for negative n. */
	public static double logFactorial(int n) {
		double result		= 0.0d;

		// Returns -1 for negative n. ln(n!) is never negative for n >= 0, so the sentinel cannot
		// be confused with a real result.
		if (n >= 0)
			for (int i=1; i<=n; ++i) result += Math.log(i);
		else result = -1;

		return result;
	}

	/** Computes n over k = n!/k!(n-k)! for given integers 0 <= k <= n, otherwise returns 0. */
	public static double binomialCoefficient(int n, int k) {
		double result		= 1.0;

		if (k>=0 && k <=n) {
			if (k==n || k==0)
				result=1.0;
			else {
				// Uses C(n,k) = C(n,n-k) to keep the loop short. Each step divides by the falling
				// counter k..1. For example, C(5,2) = 4/2 * 5/1 = 10.
				if (k>(n/2)) k = n-k;
				for(int i=n-k+1; i<=n; ++i)
					result *= ((double)i)/((double)n-(double)i+1);
			}
		} else result = 0.0;

		// Rounding removes the drift from the fractional intermediate products. Math.round gives a
		// long, so very large results stop at Long.MAX_VALUE.
		return Math.round(result);
	}

	/** Computes the 1-dimensional convolution of the given data. */
	public static double[] conv(double[] in1, double[] in2) {
		double[] out = null;
		int signalSize = -1;
		int filterSize = -1;
		int outSize = -1;
		int r = -1;

		signalSize = in1.length;
		filterSize = in2.length;
		// Full convolution of length signalSize+filterSize-1. For example, {1,2} with {1,1} gives
		// {1,3,2}. The r bounds check skips terms outside the signal.
		outSize = signalSize + filterSize - 1;
		out = new double[outSize];

		for (int i=0; i<outSize; i++) {
			for (int j=0; j<filterSize; j++) {
				r = i - j;
				if ((r >= 0) && (r < signalSize))
					out[i] += in1[r] * in2[j];
			}
		}

		return out;
	}

	/**
	 * Returns the convolution of the two given distributions, computed by summing
	 * the anti-diagonals of their product table.
	 */
	public static double[] tconv(double[] Distrib1, double[] Distrib2) {
		double[] Distrib		= null;
		double[][] Table		= null;

		// result vector with size: rows + cols -1
		Distrib = new double[Distrib1.length+Distrib2.length-1];
		// value table
		Table = new double[Distrib1.length][Distrib2.length];

		// first calculate the value table
		for (int i=0; i<Distrib1.length; ++i)
			for (int j=0; j<Distrib2.length; ++j)
				Table[i][j] = Distrib1[i]*Distrib2[j];

		// anti-diagonals starting in the first column
		int resultPos;
		int startx = 0;
		int starty = 0;
		resultPos = 0;
		// Anti-diagonal d collects every Table[y][x] with y+x == d, which makes Distrib the full
		// convolution. The first pass starts in column 0 and covers d = 0 .. Distrib1.length-1.
		// For example, lengths 2 and 3 give 4 sums: two from this loop and two from the next.
		while (starty < Distrib1.length) {
			// walk the diagonal upwards to the right
			int x = startx;
			int y = starty;
			while ((y >= 0) && (x < Distrib2.length)) {
				Distrib[resultPos] += Table[y--][x++];
			}
			// next diagonal line
			starty++;
			resultPos++;
		}

		// remaining anti-diagonals starting in the last row
		starty--;
		// starty is back on the last row here, and column 0 was already covered by the first pass,
		// so the second pass starts in column 1. It covers d = Distrib1.length ..
		// Distrib1.length+Distrib2.length-2.
		startx++;
		while (startx < Distrib2.length) {
			// walk the diagonal upwards to the right
			int x = startx;
			int y = starty;
			while ((y >= 0) && (x < Distrib2.length)) {
				Distrib[resultPos] += Table[y--][x++];
			}
			// next diagonal line
			startx++;
			resultPos++;
		}
		return Distrib;
	}

	/** Computes the Shannon entropy H = -sum(p*log2(p)). */
	public static double entropy(double[] p) {
		double result		= 0;

		// Uses base 2. Any p equal to 0 gives 0 * -Infinity = NaN, so every p must be greater than
		// 0.
		for (int i=0; i<p.length; ++i) result += p[i]*log2(p[i]);
		result *= -1;

		return result;
	}

	/**
	Computes the Kullback-Leibler Distance of the given probability
	densities.
	*/
	public static double kullbackLeibler(double[] p, double[] q) {
		double result		= 0.0d;

		// Iterates over p.length, so q must be at least as long. q[i] = 0 with p[i] > 0 gives
		// Infinity.
		for (int i=0; i<p.length; ++i)
			result += p[i]*log2(p[i]/q[i]);

		return result;
	}

	/** Return the parameters of a linear regression for the given data. */
	public static float[] regress(float[] array1, float[] array2) {
		float coeffs[]	= new float[2];
		float m1 = 0.0f;
		float m2 = 0.0f;

		// Returns {slope, intercept}, with array1 as x and array2 as y. For example, points
		// (0,1),(1,3),(2,5) give slope 2 and intercept 1. All x equal makes var zero, so the slope
		// becomes infinite or NaN.
		m1 = mean(array1);
		m2 = mean(array2);

		// a
		coeffs[0] = cov(array1, array2)/var(array1);
		// b
		coeffs[1] = m2-coeffs[0]*m1;

		return coeffs;
	}

	/** Return the parameters of a linear regression for the given data. */
	public static double[] regress(double[] array1, double[] array2) {
		double coeffs[]	= new double[2];
		double m1 = 0.0;
		double m2 = 0.0;

		m1 = mean(array1);
		m2 = mean(array2);

		// a
		coeffs[0] = cov(array1, array2)/var(array1);
		// b
		coeffs[1] = m2-coeffs[0]*m1;

		return coeffs;
	}

	/** Return the parameters of a linear regression for the given data. */
	public static float[] regress(Point2D.Float[] array) {
		float coeffs[]	= null;
		float array1[]	= null;
		float array2[]	= null;
		float m1 = 0.0f;
		float m2 = 0.0f;

		coeffs		= new float[2];
		array1		= new float[array.length];
		array2		= new float[array.length];

		for (int i=0; i<array.length; ++i) {
			array1[i] = array[i].x;
			array2[i] = array[i].y;
		}

		m1 = mean(array1);
		m2 = mean(array2);

		// a
		coeffs[0] = cov(array1, array2)/var(array1);
		// b
		coeffs[1] = m2-coeffs[0]*m1;

		return coeffs;
	}

	/**
	 * Performs linear interpolation within the given range.
	 */
	public static double linearInterpolation(double node1, double node2, double value1, double value2, double point) {
		double pointValue = Double.NaN;

		// The endpoints node1 and node2 are inside the range, in either order. For example, nodes
		// 0..10 with values 0..100 and point 2.5 give (7.5*0 + 2.5*100)/10 = 25.
		if (point < Math.min(node1, node2) || point > Math.max(node1, node2)) // point outside the interpolation range
			return pointValue;

		// Equal values make the line flat, so value1 is the answer at every point. Equal nodes
		// would divide by zero, so they take the same branch.
		if (node1 != node2 && value1 != value2) {
			if (node2 > node1)
				pointValue = ((node2 - point) * value1 + (point - node1) * value2) / (node2 - node1);
			else
				pointValue = ((node1 - point) * value2 + (point - node2) * value1) / (node1 - node2);
		} else {
			// equal nodes or data: use only value1
			pointValue = value1;
		}

		return pointValue;
	}

	/** Returns a resized image based on nearest interpolation. */
	public static float[][] nearestInterpolation(float[][] data, float xScale, float yScale) {
		// Data
		float[][] iData			= null;
		// Width, height of data and interpolated data
		int xDataSize			= -1;
		int yDataSize			= -1;
		int xSize				= -1;
		int ySize				= -1;
		// Variables for image interpolation
		int xNode				= -1;
		int yNode				= -1;

		// We get data parameters
		xDataSize = data[0].length;
		// The output size is the rounded product of scale and source size. For example, a scale of
		// 1.5 on 3 columns gives 5 columns. data[0] must exist.
		xSize = Math.round(xScale*xDataSize);
		yDataSize = data.length;
		ySize = Math.round(yScale*yDataSize);

		// Interpolate data
		iData = new float[ySize][xSize];
		for (int y=0; y<ySize; ++y) {
			// The target index is scaled back and rounded to the closest source index. Rounding
			// can reach one past the end, so the index is clamped. For example, xScale 2 with 3
			// columns maps x = 5 to 2.5, which rounds to 3 and is clamped to 2.
			yNode = Math.round(y/yScale);
			if (yNode >= yDataSize) yNode = yDataSize-1;
			for (int x=0; x<xSize; ++x) {
				xNode = Math.round(x/xScale);
				if (xNode >= xDataSize) xNode = xDataSize-1;
				iData[y][x] = data[yNode][xNode];
			}
		}

		return iData;
	}

	/** Returns a resized image based on bilinear interpolation. */
	public static float[][] bilinearInterpolation(float[][] data, float xScale, float yScale) {
		// Data
		float[][] iData			= null;
		// Width, height of data and interpolated data
		int xDataSize			= -1;
		int yDataSize			= -1;
		int xSize				= -1;
		int ySize				= -1;
		// Variables for image interpolation
		float xNode				= -1;
		float yNode				= -1;
		float xDiff				= -1;
		float yDiff				= -1;
		int xHigh				= -1;
		int xLow				= -1;
		int yHigh				= -1;
		int yLow				= -1;

		// We get data parameters
		xDataSize = data[0].length;
		xSize = Math.round(xScale*xDataSize);
		yDataSize = data.length;
		ySize = Math.round(yScale*yDataSize);

		// Interpolate data
		iData = new float[ySize][xSize];
		for (int y=0; y<ySize; ++y)	{
			yNode = y/yScale;
			yLow = (int)Math.floor(yNode);
			yHigh = yLow+1;
			// yHigh is clamped on the last row. When yHigh equals yLow, the two weights still add
			// up to 1, so the edge value is reproduced.
			if (yHigh >= yDataSize) yHigh = yDataSize-1;
			yDiff = yNode-yLow;

			for (int x=0; x<xSize; ++x) {
				xNode = x/xScale;
				xLow = (int)Math.floor(xNode);
				xHigh = xLow+1;
				if (xHigh >= xDataSize) xHigh = xDataSize-1;
				// For example, with xScale 2 and 3 source columns, x = 5 maps to 2.5. That gives
				// xLow 2, xHigh clamped to 2 and xDiff 0.5, and both weighted terms read the same
				// column.
				xDiff = xNode-xLow;

				iData[y][x] = data[yLow][xLow]*(1.0f-yDiff)*(1.0f-xDiff)+
					data[yLow][xHigh]*(1.0f-yDiff)*xDiff+
					data[yHigh][xLow]*yDiff*(1.0f-xDiff)+
					data[yHigh][xHigh]*yDiff*xDiff;
			}
		}

		return iData;
	}

	/** Computes a similarity measure. */
	public static float soerensen(int count1, int count2, int common) {
		// For example, counts 3 and 5 with 2 common give 4/8 = 0.5. Two zero counts give 0/0 = NaN
		// in float arithmetic.
		return 2.0f*common/(count1+count2);
	}

	/**
	 * This routine may be used to solve systems of linear simultaneous equations.
	 * <code>double A[], Y[], X[];
	 * result = MathFun.solveLinearSimultaneousEquations(A, Y, X);</code>
	 * X is the solution for
	 * <code>
	 * A[0]*X[0] + A[1]*X[1] + ... + A[n-1]*X[n-1] = Y[0]
	 * A[n]*X[0] + A[n+1]*X[1] + ... + A[2n-1]*X[n-1] = Y[1]
	 * ...
	 * A[(n-1)*n]*X[0] + A[(n-1)*n+1]*X[1] + ... + A[n*n-1]*X[n-1] = Y[n-1]
	 * </code>
	 * A and Y are modified. Returns false if the matrix is singular.
	 *
	 * The last digits of the result depend on your data, perhaps it's better to round the result. <i>MathFun.toPrecision</i>.
	 */
	public static boolean solveLinearSimultaneousEquations(double[] A, double[] Y, double[] X) {
		int n	= Y.length;

		// Forward elimination on the row-major n×n matrix A, where n comes from Y.length. Row j is
		// scaled by A[i][i]/A[j][i] and row i is subtracted, so the entry in column i cancels.
		// That entry is never written back because nothing reads it again. A, Y and X must each
		// hold at least n*n, n and n elements.
		for (int i=0; i<n; ++i) {
			// A zero pivot is swapped with the first row below that has a non-zero entry in
			// column i.
			for(int j=i+1; j<n && A[i*n+i] == 0; ++j)
				if (A[j*n+i] != 0) {
					for(int k=i; k<n; ++k) { double t = A[i*n+k]; A[i*n+k] = A[j*n+k]; A[j*n+k] = t; }
					double t = Y[i]; Y[i] = Y[j]; Y[j] = t;
				}
			for(int j=i+1; j<n; ++j)
				if (A[j*n+i] != 0) {	// eliminate the entry below the diagonal
					// pivot = A[i*n+i] / A[j*n+i]
					double fact = A[i*n+i]/A[j*n+i];
					// k starts at i+1 because columns up to i of row j are treated as zero from
					// here on. Y is updated with the same scale-and-subtract so that each equation
					// stays consistent.
					for(int k=i+1; k<n; ++k)
						A[j*n+k] = A[j*n+k]*fact-A[i*n+k];
					Y[j] = Y[j]*fact-Y[i];
				}
		}

		// Back substitution from the last row upwards. X[k] for k > i is already final when row i
		// is solved.
		for(int i=n-1; i>=0; --i) {
			// A zero diagonal is detected only here, after elimination. By then A and Y have
			// already been changed, and any X entries above row i have already been written.
			if (A[i*n+i] == 0) return false;	// singular matrix
			double sum = Y[i];
			for(int k=i+1; k<n; ++k)
				sum -= A[i*n+k]*X[k];
			X[i] = sum/A[i*n+i];
		}

		return true;
	}
}
