/*
 * Checks ArrayUtil.combine with nonzero start offsets on both HDict and BLevelElem arrays.
 */
package com.galvito.haystack.util;

import static org.junit.Assert.*;

import javax.baja.hierarchy.BLevelElem;

import org.junit.Test;
import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;

/** The offset combines (the module's callers pass only 0, 0): array1 from start1, then count of array2 from start2. */
public class ArrayUtilTest
{
  /**
   * The distinct n values keep the dicts distinguishable when the arrays are compared.
   */
  static HDict dict(int i) { return new HDictBuilder().add("n", i).toDict(); }

  @Test
  public void offsetCombinesTakeEachArrayFromItsStart()
  {
    HDict[] a = { dict(0), dict(1), dict(2) }, b = { dict(10), dict(11), dict(12), dict(13) };
    // a from 1 gives a[1], a[2] (the rest of a). Then 2 items of b from 2 give b[2], b[3].
    assertArrayEquals(new HDict[] { a[1], a[2], b[2], b[3] }, ArrayUtil.combine(a, 1, b, 2, 2));
    assertArrayEquals(new HDict[] { a[0], a[1], a[2], b[0] }, ArrayUtil.combine(a, 0, b, 0, 1));

    BLevelElem[] x = { new BLevelElem(), new BLevelElem() }, y = { new BLevelElem(), new BLevelElem(), new BLevelElem() };
    // x from 1 gives x[1], then 2 items of y from index 1 give y[1], y[2].
    assertArrayEquals(new BLevelElem[] { x[1], y[1], y[2] }, ArrayUtil.combine(x, 1, y, 1, 2));
  }
}
