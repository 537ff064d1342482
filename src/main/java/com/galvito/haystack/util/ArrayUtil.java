/*
 * Copies slices of BLevelElem and HDict arrays into new arrays and joins them, using
 * System.arraycopy. Out-of-range arguments surface as exceptions from array creation or copying.
 */
package com.galvito.haystack.util;

import javax.baja.hierarchy.BLevelElem;

import org.projecthaystack.HDict;

public class ArrayUtil {
	/**
	 * The end index is inclusive: start 1, end 3 returns three elements.
	 */
	public static BLevelElem[] subArray( BLevelElem array[], int start, int end )
	{
		BLevelElem[] result = new BLevelElem[end-start+1];
		System.arraycopy( array, start, result, 0, result.length );
		return result;
	}

	/**
	 * Copies from start through the last element; start equal to the length gives an empty array.
	 */
	public static BLevelElem[] subArray( BLevelElem array[], int start )
	{
		int end = array.length - 1;
		BLevelElem[] result = new BLevelElem[end-start+1];
		System.arraycopy( array, start, result, 0, result.length );
		return result;
	}

	public static BLevelElem[] combine( BLevelElem[] array1, BLevelElem[] array2 )
	{
		BLevelElem[] result = new BLevelElem[array1.length+array2.length];
		System.arraycopy( array1, 0, result, 0, array1.length );
		System.arraycopy( array2, 0, result, array1.length, array2.length );
		return result;
	}

	/**
	 * Takes only the first count elements of array2: lengths 2 and 5 with count 3 give 5 elements.
	 */
	public static BLevelElem[] combine( BLevelElem[] array1, BLevelElem[] array2, int count )
	{
		BLevelElem[] result = new BLevelElem[array1.length+count];
		System.arraycopy( array1, 0, result, 0, array1.length );
		System.arraycopy( array2, 0, result, array1.length, count );
		return result;
	}

	/**
	 * With array1 of length 5 and start1 2, the result holds 3 + count elements.
	 */
	public static BLevelElem[] combine( BLevelElem[] array1, int start1, BLevelElem[] array2, int start2, int count )
	{
		// array1 from start1 to its end, then count elements of array2 from start2.
		BLevelElem[] result = new BLevelElem[array1.length-start1+count];
		System.arraycopy( array1, start1, result, 0, array1.length-start1 );
		System.arraycopy( array2, start2, result, array1.length-start1, count );
		return result;
	}

	public static HDict[] combine( HDict[] array1, int start1, HDict[] array2, int start2, int count )
	{
		// array1 from start1 to its end, then count elements of array2 from start2.
		HDict[] result = new HDict[array1.length-start1+count];
		System.arraycopy( array1, start1, result, 0, array1.length-start1 );
		System.arraycopy( array2, start2, result, array1.length-start1, count );
		return result;
	}	
}
