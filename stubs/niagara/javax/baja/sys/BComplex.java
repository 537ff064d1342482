// Stand-in for the Niagara framework class javax.baja.sys.BComplex, written from this module's callers.
package javax.baja.sys;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Slot display names here come only from a displayName facet or the unescaped slot name. Niagara
 * also looks slot names up in module lexicons.
 */
public abstract class BComplex extends BValue
{
  public static final Type TYPE = Sys.loadType(BComplex.class);

////////////////////////////////////////////////////////////////
// Frozen slots (static fields, named by their field names)
////////////////////////////////////////////////////////////////

  private static final Map<Class<?>, Map<String, Slot>> frozenByClass = new ConcurrentHashMap<>();

  static Map<String, Slot> frozenSlots(Class<?> cls)
  {
    Map<String, Slot> m = frozenByClass.get(cls);
    if (m != null) return m;
    m = new LinkedHashMap<>();
    boolean complete = true;
    List<Class<?>> chain = new ArrayList<>();
    for (Class<?> c = cls; c != null && c != BComplex.class; c = c.getSuperclass()) chain.add(0, c);
    for (Class<?> c : chain)
    {
      for (Field f : c.getDeclaredFields())
      {
        if (!Modifier.isStatic(f.getModifiers()) || !Slot.class.isAssignableFrom(f.getType())) continue;
        try
        {
          f.setAccessible(true);
          Slot s = (Slot)f.get(null);
          if (s == null) { complete = false; continue; }
          if (s.owner != c && s.name != null) continue;
          synchronized (s)
          {
            if (s.name == null) s.name = f.getName();
            if (s instanceof Action && ((Action)s).declaringClass == null) ((Action)s).declaringClass = c;
          }
          m.putIfAbsent(s.name, s);
        }
        catch (Exception e)
        {
          complete = false;
        }
      }
    }
    if (complete) frozenByClass.put(cls, m);
    return m;
  }

  public static Property newProperty(int flags, BValue def, BFacets facets) { return new Property(null, flags, def, facets, true); }
  public static Property newProperty(int flags, boolean def, BFacets facets) { return newProperty(flags, BBoolean.make(def), facets); }
  public static Property newProperty(int flags, int def, BFacets facets) { return newProperty(flags, BInteger.make(def), facets); }
  public static Property newProperty(int flags, double def, BFacets facets) { return newProperty(flags, BDouble.make(def), facets); }
  public static Property newProperty(int flags, String def, BFacets facets) { return newProperty(flags, BString.make(def), facets); }

  public static Action newAction(int flags, BValue arg, BFacets facets) { return new Action(null, flags, arg, null, facets, true); }
  public static Action newAction(int flags, BFacets facets) { return newAction(flags, null, facets); }
  public static Action newAction(int flags) { return newAction(flags, null, null); }

  public static Topic newTopic(int flags, BFacets facets) { return new Topic(null, flags, null, facets, true); }
  public static Topic newTopic(int flags) { return newTopic(flags, null); }

////////////////////////////////////////////////////////////////
// Instance state
////////////////////////////////////////////////////////////////

  BComplex parent;
  Property propInParent;
  final Map<Property, BValue> values = new IdentityHashMap<>();
  final LinkedHashMap<String, Slot> dynamic = new LinkedHashMap<>();
  final Map<Slot, Integer> flagsOverride = new HashMap<>();
  final Map<Slot, BFacets> facetsOverride = new HashMap<>();

  public BComplex getParent() { return parent; }

  public BComponent getParentComponent()
  {
    BComplex p = parent;
    while (p != null && !(p instanceof BComponent)) p = p.parent;
    return (BComponent)p;
  }

  public Property getPropertyInParent() { return propInParent; }

  public String getName() { return propInParent == null ? null : propInParent.getName(); }

  public String getDisplayName(Context cx)
  {
    if (parent == null || propInParent == null) return getType().getTypeName();
    return parent.getDisplayName(propInParent, cx);
  }

  public String getDisplayName(Slot slot, Context cx)
  {
    BFacets f = getFacets(slot);
    Object dn = f == null ? null : f.get("displayName");
    if (dn != null) return dn.toString();
    return javax.baja.naming.SlotPath.unescape(slot.getName());
  }

////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  public Slot getSlot(String name)
  {
    if (name == null) return null;
    Slot s = frozenSlots(getClass()).get(name);
    if (s != null) return s;
    synchronized (this) { return dynamic.get(name); }
  }

  public Property getProperty(String name)
  {
    Slot s = getSlot(name);
    return s instanceof Property ? (Property)s : null;
  }

  public Action getAction(String name)
  {
    Slot s = getSlot(name);
    return s instanceof Action ? (Action)s : null;
  }

  public Topic getTopic(String name)
  {
    Slot s = getSlot(name);
    return s instanceof Topic ? (Topic)s : null;
  }

  public Slot[] getSlotsArray()
  {
    List<Slot> list = new ArrayList<>(frozenSlots(getClass()).values());
    synchronized (this) { list.addAll(dynamic.values()); }
    return list.toArray(new Slot[0]);
  }

  <T extends Slot> List<T> slotsOf(Class<T> cls)
  {
    List<T> list = new ArrayList<>();
    for (Slot s : getSlotsArray()) if (cls.isInstance(s)) list.add(cls.cast(s));
    return list;
  }

  public SlotCursor<Action> getActions() { return new SlotCursor<>(this, slotsOf(Action.class)); }

  public Property[] getPropertiesArray() { return slotsOf(Property.class).toArray(new Property[0]); }

  public synchronized Property[] getDynamicPropertiesArray()
  {
    List<Property> list = new ArrayList<>();
    for (Slot s : dynamic.values()) if (s instanceof Property) list.add((Property)s);
    return list.toArray(new Property[0]);
  }

  public Property[] getFrozenPropertiesArray()
  {
    List<Property> list = new ArrayList<>();
    for (Slot s : frozenSlots(getClass()).values()) if (s instanceof Property) list.add((Property)s);
    return list.toArray(new Property[0]);
  }

  public int getFlags(Slot slot)
  {
    synchronized (this)
    {
      Integer f = flagsOverride.get(slot);
      if (f != null) return f;
    }
    return slot.flags;
  }

  public void setFlags(Slot slot, int flags) { setFlags(slot, flags, null); }

  public void setFlags(Slot slot, int flags, Context cx)
  {
    synchronized (this)
    {
      if (slot.isDynamic()) slot.flags = flags;
      else flagsOverride.put(slot, flags);
    }
    fireEvent(BComponentEvent.FLAGS_CHANGED, slot, null, cx);
  }

  public BFacets getFacets(Slot slot)
  {
    synchronized (this)
    {
      BFacets f = facetsOverride.get(slot);
      if (f != null) return f;
    }
    return slot.facets;
  }

////////////////////////////////////////////////////////////////
// Get / set
////////////////////////////////////////////////////////////////

  public BValue get(Property p)
  {
    BValue v;
    synchronized (this)
    {
      v = values.get(p);
      if (v != null || !p.isFrozen()) return v;
      if (frozenSlots(getClass()).get(p.name) != p) throw new IllegalArgumentException("Not a slot of " + getType() + ": " + p);
      BValue def = p.defaultValue;
      v = def instanceof BComplex ? ((BComplex)def).newCopy() : def;
      values.put(p, v);
    }
    if (v instanceof BComplex) attach((BComplex)v, p);
    return v;
  }

  public BValue get(String name)
  {
    Property p = getProperty(name);
    return p == null ? null : get(p);
  }

  public void set(Property p, BValue v) { set(p, v, null); }

  public void set(Property p, BValue v, Context cx)
  {
    if (p.isFrozen()) get(p);
    else if (getSlot(p.name) != p) throw new IllegalArgumentException("Not a slot of " + getType() + ": " + p);
    BValue old;
    synchronized (this)
    {
      old = values.put(p, v);
    }
    if (old == v) return;
    if (old != null) childLeaving(old);
    if (old instanceof BComplex) detach((BComplex)old);
    if (v instanceof BComplex) attach((BComplex)v, p);
    childArrived(v);
    propertyChanged(p, cx);
  }

  public void set(String name, BValue v) { set(getProperty(name), v, null); }
  public void set(String name, BValue v, Context cx) { set(getProperty(name), v, cx); }

  public String getString(Property p) { return ((BString)get(p)).getString(); }
  public boolean getBoolean(Property p) { return ((BBoolean)get(p)).getBoolean(); }
  public int getInt(Property p) { return ((BInteger)get(p)).getInt(); }
  public double getDouble(Property p) { return ((BDouble)get(p)).getDouble(); }

  public void setString(Property p, String v, Context cx) { set(p, BString.make(v), cx); }
  public void setBoolean(Property p, boolean v, Context cx) { set(p, BBoolean.make(v), cx); }
  public void setInt(Property p, int v, Context cx) { set(p, BInteger.make(v), cx); }
  public void setDouble(Property p, double v, Context cx) { set(p, BDouble.make(v), cx); }
  public void setString(Property p, String v) { setString(p, v, null); }
  public void setInt(Property p, int v) { setInt(p, v, null); }

////////////////////////////////////////////////////////////////
// Tree hooks (BComponent overrides them)
////////////////////////////////////////////////////////////////

  void attach(BComplex child, Property p)
  {
    child.parent = this;
    child.propInParent = p;
  }

  void detach(BComplex child)
  {
    child.parent = null;
    child.propInParent = null;
  }

  /** A property of this complex changed: a struct passes it up as a change of itself in its parent. */
  void propertyChanged(Property p, Context cx)
  {
    if (parent != null && propInParent != null) parent.propertyChanged(propInParent, cx);
  }

  void fireEvent(int id, Slot slot, BValue value, Context cx) {}

  void childArrived(BValue v) {}

  void childLeaving(BValue v) {}

////////////////////////////////////////////////////////////////
// Copy
////////////////////////////////////////////////////////////////

  public BValue newCopy()
  {
    BComplex c;
    try
    {
      Constructor<?> ctor = getClass().getDeclaredConstructor();
      ctor.setAccessible(true);
      c = (BComplex)ctor.newInstance();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot copy " + getType(), e);
    }
    copyInto(c);
    return c;
  }

  void copyInto(BComplex c)
  {
    for (Property p : getFrozenPropertiesArray())
    {
      BValue v = get(p);
      BValue cv = v instanceof BComplex ? ((BComplex)v).newCopy() : v;
      synchronized (c) { BValue old = c.values.put(p, cv); if (old instanceof BComplex) c.detach((BComplex)old); }
      if (cv instanceof BComplex) c.attach((BComplex)cv, p);
    }
    synchronized (this)
    {
      c.flagsOverride.putAll(flagsOverride);
      c.facetsOverride.putAll(facetsOverride);
    }
    for (Property p : getDynamicPropertiesArray())
    {
      BValue v = get(p);
      BValue cv = v instanceof BComplex ? ((BComplex)v).newCopy() : v;
      Property np = new Property(p.name, p.flags, cv, p.facets, false);
      synchronized (c) { c.dynamic.put(np.name, np); c.values.put(np, cv); }
      if (cv instanceof BComplex) c.attach((BComplex)cv, np);
    }
  }

  public String toString(Context cx) { return getType().getTypeName(); }
  public String toString() { return toString(null); }
}
