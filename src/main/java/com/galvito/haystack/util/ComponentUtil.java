package com.galvito.haystack.util;

import java.util.Iterator;
import java.util.Map;

import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.projecthaystack.HBool;
import org.projecthaystack.HDict;
import org.projecthaystack.HNum;
import org.projecthaystack.HRef;
import org.projecthaystack.HStr;
import org.projecthaystack.HVal;

/**
 * Station components and values from Haystack ids and values.
 */
public final class ComponentUtil
{
  private ComponentUtil() { }

  /**
   * The component of a record id as util/BHaystackTagUtil writes it: "&lt;prefix&gt;-&lt;handle&gt;"
   * (station name or custom prefix) or a bare handle, optionally after a "p:&lt;proj&gt;:r:" project
   * prefix. Resolved as station:|h:&lt;handle&gt; from base in cx (the requesting user's context, or
   * null); throws when nothing resolves.
   */
  public static BComponent resolveComponent(HRef id, BComponent base, Context cx)
  {
    String s = id.val;
    int r = s.indexOf("r:");
    if (s.startsWith("p:") && r > 0) s = s.substring(r + 2);
    s = s.substring(s.lastIndexOf('-') + 1);
    return (BComponent)BOrd.make("station:|h:" + s).get(base, cx);
  }

  /** The component of the record's id tag. */
  public static BComponent resolveComponent(HDict rec, BComponent base, Context cx)
  {
    return resolveComponent(rec.getRef("id"), base, cx);
  }

  /**
   * A new value described by a dict; null for a null or empty dict (no action argument).
   * <ul>
   * <li>"type": a type spec ("baja:String", "control:NumericWritable"); a simple type is decoded
   * from "val" (its encoded text), a complex one gets its other tags set as properties (existing
   * ones converted as makeBValue does, new ones added as dynamic slots);</li>
   * <li>no type: the value of "val" (Number as a double, Bool as a boolean, else a string).</li>
   * </ul>
   */
  public static BValue dictToBValue(HDict dict) throws Exception
  {
    if (dict == null || dict.isEmpty()) return null;
    if (!dict.has("type")) return toBValue(dict.get("val"));

    Type type = Sys.getType(dict.getStr("type"));
    if (type.isSimple())
    {
      BSimple def = defaultOf(type.getTypeClass());
      return dict.has("val") ? (BValue)def.decodeFromString(text(dict.get("val"))) : def;
    }
    BComplex c = (BComplex)type.getInstance();
    for (Iterator it = dict.iterator(); it.hasNext(); )
    {
      Map.Entry e = (Map.Entry)it.next();
      String name = SlotPath.unescape((String)e.getKey());
      if (name.equals("type")) continue;
      HVal v = (HVal)e.getValue();
      BValue bv = v instanceof HDict ? dictToBValue((HDict)v) : null;
      Property p = c.getProperty(name);
      if (p != null)
      {
        if (bv == null) bv = makeBValue(c.get(p).getClass(), v);
        if (bv == null) throw new Exception("Cannot set '" + name + "' from " + v.toZinc());
        c.set(p, bv);
      }
      else
        ((BComponent)c).add(name, bv != null ? bv : toBValue(v));
    }
    return c;
  }

  /**
   * A value of the given class (that of an existing property) from a Haystack value, or null when
   * the class can't be made from it.
   */
  public static BValue makeBValue(Class clz, Object val)
  {
    try
    {
      HVal v = (HVal)val;
      if (clz == BString.class) return BString.make(text(v));
      if (clz == BBoolean.class)
        return BBoolean.make(v instanceof HBool ? ((HBool)v).val : Boolean.parseBoolean(text(v)));
      if (clz == BDouble.class) return BDouble.make(number(v));
      if (clz == BFloat.class) return BFloat.make((float)number(v));
      if (clz == BInteger.class) return BInteger.make((int)number(v));
      if (clz == BLong.class) return BLong.make((long)number(v));
      if (BSimple.class.isAssignableFrom(clz))
        return (BValue)defaultOf(clz).decodeFromString(text(v));
      if (v instanceof HDict && BComplex.class.isAssignableFrom(clz))
      {
        BValue made = dictToBValue((HDict)v);
        return clz.isInstance(made) ? made : null;
      }
    }
    catch (Exception e)
    {
    }
    return null;
  }

  private static BValue toBValue(HVal v)
  {
    if (v instanceof HNum) return BDouble.make(((HNum)v).val);
    if (v instanceof HBool) return BBoolean.make(((HBool)v).val);
    return BString.make(text(v));
  }

  /** The text of a value: a string's or ref's own text, else its Zinc. */
  private static String text(HVal v)
  {
    if (v instanceof HStr) return ((HStr)v).val;
    if (v instanceof HRef) return ((HRef)v).val;
    if (v instanceof HBool) return String.valueOf(((HBool)v).val);
    if (v instanceof HNum) return String.valueOf(((HNum)v).val);
    return v.toZinc();
  }

  private static double number(HVal v)
  {
    if (v instanceof HNum) return ((HNum)v).val;
    if (v instanceof HBool) return ((HBool)v).val ? 1 : 0;
    return Double.parseDouble(text(v));
  }

  /** A simple class's DEFAULT constant, else a new instance of its type. */
  private static BSimple defaultOf(Class clz) throws Exception
  {
    try
    {
      return (BSimple)clz.getField("DEFAULT").get(null);
    }
    catch (NoSuchFieldException e)
    {
      return (BSimple)Sys.loadType(clz).getInstance();
    }
  }
}
