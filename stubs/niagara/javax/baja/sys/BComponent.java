// Stand-in for the Niagara framework class javax.baja.sys.BComponent, written from this module's callers.
package javax.baja.sys;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.nav.BINavNode;
import javax.baja.tag.Entity;
import javax.baja.tag.Id;
import javax.baja.tag.Relations;
import javax.baja.tag.Tags;
import javax.baja.util.IFuture;

public class BComponent extends BComplex implements BINavNode, Entity
{
  public static final Type TYPE = Sys.loadType(BComponent.class);


  private static final AtomicLong nextHandle = new AtomicLong(1);
  static final Map<String, BComponent> byHandle = new ConcurrentHashMap<>();
  private static final Map<String, Method> handlers = new ConcurrentHashMap<>();

  private volatile String handle;
  private volatile boolean mounted;
  private volatile boolean running;
  private volatile boolean steadied;
  private volatile boolean service;
  private volatile long leaseExpiry;
  final List<Subscriber> subscribers = new CopyOnWriteArrayList<>();
  final List<BLink> knobs = new CopyOnWriteArrayList<>();

////////////////////////////////////////////////////////////////
// Callbacks
////////////////////////////////////////////////////////////////

  public void started() throws Exception {}
  public void stopped() throws Exception {}
  public void descendantsStarted() throws Exception {}
  public void descendantsStopped() throws Exception {}
  public void atSteadyState() throws Exception {}
  public void changed(Property p, Context cx) {}
  public void added(Property p, Context cx) {}
  public void removed(Property p, BValue oldValue, Context cx) {}
  public void subscribed() {}
  public void unsubscribed() {}

  public boolean isParentLegal(BComponent parent) { return true; }
  public boolean isChildLegal(BComponent child) { return true; }

  public boolean isRunning() { return running; }

  /** Stops this subtree; it stays mounted. */
  public void stop() { stopTree(); }
  public boolean isMounted() { return mounted; }

////////////////////////////////////////////////////////////////
// Children
////////////////////////////////////////////////////////////////

  public BComponent[] getChildComponents()
  {
    List<BComponent> list = new ArrayList<>();
    for (Property p : getPropertiesArray())
    {
      BValue v = get(p);
      if (v instanceof BComponent) list.add((BComponent)v);
    }
    return list.toArray(new BComponent[0]);
  }

  @SuppressWarnings("unchecked")
  public <T> T[] getChildren(Class<T> cls)
  {
    List<T> list = new ArrayList<>();
    for (Property p : getPropertiesArray())
    {
      BValue v = get(p);
      if (cls.isInstance(v)) list.add(cls.cast(v));
    }
    return list.toArray((T[])java.lang.reflect.Array.newInstance(cls, list.size()));
  }

  public BLink[] getLinks() { return getChildren(BLink.class); }

////////////////////////////////////////////////////////////////
// Dynamic slots
////////////////////////////////////////////////////////////////

  public Property add(String name, BValue v) { return add(name, v, 0, null, null); }
  public Property add(String name, BValue v, int flags) { return add(name, v, flags, null, null); }
  public Property add(String name, BValue v, Context cx) { return add(name, v, 0, null, cx); }

  public Property add(String name, BValue v, int flags, BFacets facets, Context cx)
  {
    if (v instanceof BComplex && ((BComplex)v).parent != null) throw new IllegalArgumentException("Value already parented: " + name);
    if (v instanceof BComponent)
    {
      BComponent c = (BComponent)v;
      if (!c.isParentLegal(this)) throw new IllegalArgumentException(c.getType() + " is not a legal child of " + getType());
      if (!isChildLegal(c)) throw new IllegalArgumentException(getType() + " does not allow child " + c.getType());
    }
    Property p;
    synchronized (this)
    {
      if (name == null) name = "unnamed?";
      if (name.endsWith("?"))
      {
        String base = name.substring(0, name.length() - 1);
        name = base;
        for (int i = 1; getSlot(name) != null; i++) name = base + i;
      }
      if (!SlotPath.isValidName(name)) throw new IllegalArgumentException("Illegal name: " + name);
      if (getSlot(name) != null) throw new IllegalArgumentException("Duplicate name: " + name);
      p = new Property(name, flags, v, facets, false);
      dynamic.put(name, p);
      values.put(p, v);
    }
    if (v instanceof BComplex) attach((BComplex)v, p);
    childArrived(v);
    if (mounted) callback(() -> added(p, cx));
    fireEvent(BComponentEvent.PROPERTY_ADDED, p, v, cx);
    return p;
  }

  public void remove(String name) { remove(getProperty(name), null); }
  public void remove(Property p) { remove(p, null); }

  public void remove(BValue value)
  {
    for (Property p : getDynamicPropertiesArray())
      if (get(p) == value) { remove(p, null); return; }
  }

  public void remove(Property p, Context cx)
  {
    if (p == null || p.isFrozen()) throw new IllegalArgumentException("Cannot remove " + p);
    BValue old;
    synchronized (this)
    {
      if (dynamic.get(p.name) != p) throw new IllegalArgumentException("Not a slot of this component: " + p);
      old = values.get(p);
    }
    childLeaving(old);
    synchronized (this)
    {
      dynamic.remove(p.name);
      values.remove(p);
    }
    if (old instanceof BComplex) detach((BComplex)old);
    if (mounted) callback(() -> removed(p, old, cx));
    fireEvent(BComponentEvent.PROPERTY_REMOVED, p, old, cx);
  }

  /** Mounts, starts and links a value that just became a child of this component. */
  void childArrived(BValue v)
  {
    if (v instanceof BComponent && mounted)
    {
      BComponent c = (BComponent)v;
      c.mountTree();
      if (running) c.startTree();
    }
    else if (v instanceof BLink && running) ((BLink)v).activate(this);
  }

  void childLeaving(BValue v)
  {
    if (v instanceof BComponent && ((BComponent)v).mounted)
    {
      BComponent c = (BComponent)v;
      c.stopTree();
      c.unmountTree();
    }
    else if (v instanceof BLink) ((BLink)v).deactivate();
  }

////////////////////////////////////////////////////////////////
// Events
////////////////////////////////////////////////////////////////

  void propertyChanged(Property p, Context cx)
  {
    BValue v = get(p);
    if (mounted) callback(() -> changed(p, cx));
    fireEvent(BComponentEvent.PROPERTY_CHANGED, p, v, cx);
    for (BLink k : knobs) if (p.name.equals(k.getSourceSlotName())) k.propagate(v);
  }

  void fireEvent(int id, Slot slot, BValue value, Context cx)
  {
    if (subscribers.isEmpty()) return;
    BComponentEvent e = new BComponentEvent(id, this, slot, value, cx);
    for (Subscriber s : subscribers)
    {
      if (!s.getMask().includes(id)) continue;
      try { s.event(e); }
      catch (Throwable t) { t.printStackTrace(); }
    }
  }

  public void fire(Topic t, BValue event, Context cx)
  {
    fireEvent(BComponentEvent.TOPIC_FIRED, t, event, cx);
    for (BLink k : knobs) if (t.name.equals(k.getSourceSlotName())) k.propagate(event);
  }

  private interface Callback { void run() throws Exception; }

  private void callback(Callback c)
  {
    try { c.run(); }
    catch (Throwable t)
    {
      System.err.println("Callback failed on " + this + ": " + t);
      t.printStackTrace();
    }
  }

////////////////////////////////////////////////////////////////
// Actions
////////////////////////////////////////////////////////////////

  public BValue invoke(Action a, BValue arg) { return invoke(a, arg, null); }

  public BValue invoke(Action a, BValue arg, Context cx)
  {
    if ((getFlags(a) & Flags.ASYNC) != 0)
    {
      post(a, arg, cx);
      return null;
    }
    return doInvoke(a, arg, cx);
  }

  /** The argument an invoke without one gets. */
  public BValue getActionParameterDefault(Action a) { return a.getParameterDefault(); }

  public void loadSlots() {}

  /** Runs the action's handler; ASYNC actions are passed to post first. */
  public IFuture post(Action a, BValue arg, Context cx)
  {
    doInvoke(a, arg, cx);
    return null;
  }

  /** Calls the doXxx handler of the action by reflection and returns its result. */
  public BValue doInvoke(Action a, BValue arg, Context cx)
  {
    if (arg == null)
    {
      BValue def = getActionParameterDefault(a);
      arg = def == null ? null : def.newCopy();
    }
    Method m = findHandler(getClass(), a.name, arg);
    if (m == null) throw new IllegalStateException("No handler for action " + a.name + " on " + getType());
    Class<?>[] pt = m.getParameterTypes();
    Object[] args = new Object[pt.length];
    for (int i = 0; i < pt.length; i++) args[i] = pt[i] == Context.class ? cx : arg;
    Object result;
    try
    {
      result = m.invoke(this, args);
    }
    catch (InvocationTargetException e)
    {
      Throwable t = e.getCause();
      if (t instanceof RuntimeException) throw (RuntimeException)t;
      if (t instanceof Error) throw (Error)t;
      throw new RuntimeException(t);
    }
    catch (IllegalAccessException e)
    {
      throw new RuntimeException(e);
    }
    fireEvent(BComponentEvent.ACTION_INVOKED, a, arg, cx);
    return result instanceof BValue ? (BValue)result : null;
  }

  private static Method findHandler(Class<?> cls, String action, BValue arg)
  {
    String key = cls.getName() + "." + action + (arg == null ? "" : ":" + arg.getClass().getName());
    Method m = handlers.get(key);
    if (m != null) return m;
    String name = "do" + Character.toUpperCase(action.charAt(0)) + action.substring(1);
    Method best = null;
    int bestScore = -1;
    for (Class<?> c = cls; c != null && best == null; c = c.getSuperclass())
    {
      for (Method x : c.getDeclaredMethods())
      {
        if (!x.getName().equals(name) || x.isBridge()) continue;
        Class<?>[] pt = x.getParameterTypes();
        int score = -1;
        if (pt.length == 0) score = 1;
        else if (pt.length == 1 && pt[0] == Context.class) score = 2;
        else if (pt.length == 1 && argFits(pt[0], arg)) score = 3;
        else if (pt.length == 2 && argFits(pt[0], arg) && pt[1] == Context.class) score = 4;
        if (score > bestScore) { best = x; bestScore = score; }
      }
    }
    if (best != null)
    {
      best.setAccessible(true);
      handlers.put(key, best);
    }
    return best;
  }

  private static boolean argFits(Class<?> p, BValue arg)
  {
    return arg == null ? BObject.class.isAssignableFrom(p) || p.isInterface() : p.isInstance(arg);
  }

////////////////////////////////////////////////////////////////
// Station tree
////////////////////////////////////////////////////////////////

  void mountTree()
  {
    if (!mounted)
    {
      if (handle == null) handle = Long.toHexString(nextHandle.getAndIncrement());
      byHandle.put(handle, this);
      mounted = true;
      if (this instanceof BIService && inServiceContainer())
      {
        service = true;
        Sys.registerService((BIService)this);
      }
    }
    for (BComponent c : getChildComponents()) c.mountTree();
  }

  private boolean inServiceContainer()
  {
    for (BComplex p = parent; p != null; p = p.parent) if (p instanceof BServiceContainer) return true;
    return false;
  }

  void startTree()
  {
    if (!running && mounted)
    {
      running = true;
      callback(this::started);
      if (service) callback(((BIService)this)::serviceStarted);
      for (BLink l : getLinks()) l.activate(this);
    }
    for (BComponent c : getChildComponents()) c.startTree();
    callback(this::descendantsStarted);
  }

  void steadyTree()
  {
    if (!running) return;
    if (!steadied)
    {
      steadied = true;
      callback(this::atSteadyState);
    }
    for (BComponent c : getChildComponents()) c.steadyTree();
  }

  void stopTree()
  {
    for (BComponent c : getChildComponents()) c.stopTree();
    if (!running) return;
    callback(this::descendantsStopped);
    running = false;
    steadied = false;
    for (BLink l : getLinks()) l.deactivate();
    if (service) callback(((BIService)this)::serviceStopped);
    callback(this::stopped);
  }

  void unmountTree()
  {
    for (BComponent c : getChildComponents()) c.unmountTree();
    if (!mounted) return;
    mounted = false;
    byHandle.remove(handle, this);
    if (service) Sys.unregisterService((BIService)this);
    service = false;
  }

////////////////////////////////////////////////////////////////
// Identity and ords
////////////////////////////////////////////////////////////////

  public Object getHandle() { return handle; }

  public BOrd getHandleOrd() { return handle == null ? BOrd.NULL : BOrd.make("h:" + handle); }

  public SlotPath getSlotPath()
  {
    List<String> names = new ArrayList<>();
    BComplex c = this;
    while (c.parent != null)
    {
      names.add(0, c.propInParent.getName());
      c = c.parent;
    }
    StringBuilder s = new StringBuilder("slot:/");
    for (int i = 0; i < names.size(); i++) s.append(i == 0 ? "" : "/").append(names.get(i));
    return new SlotPath(s.toString());
  }

  /** The slot path without its scheme, e.g. "/Drivers/Net". */
  public String toPathString() { return getSlotPath().getBody(); }

  public BOrd getSlotPathOrd() { return BOrd.make(getSlotPath().toString()); }

  public BOrd getNavOrd() { return BOrd.make("station:|" + getSlotPath()); }
  public BOrd getAbsoluteOrd() { return getNavOrd(); }

////////////////////////////////////////////////////////////////
// Subscription
////////////////////////////////////////////////////////////////

  public boolean isSubscribed() { return !subscribers.isEmpty() || System.currentTimeMillis() < leaseExpiry; }

  void addSubscriber(Subscriber s)
  {
    boolean was = isSubscribed();
    if (!subscribers.contains(s)) subscribers.add(s);
    if (!was) callback(this::subscribed);
  }

  void removeSubscriber(Subscriber s)
  {
    if (subscribers.remove(s) && !isSubscribed()) callback(this::unsubscribed);
  }

  public void lease(int depth) { lease(depth, 60000L); }

  public void lease(int depth, long millis)
  {
    boolean was = isSubscribed();
    leaseExpiry = Math.max(leaseExpiry, System.currentTimeMillis() + millis);
    if (!was) callback(this::subscribed);
    Clock.TIMER.schedule(() -> { if (!isSubscribed()) callback(this::unsubscribed); }, millis + 1, java.util.concurrent.TimeUnit.MILLISECONDS);
    if (depth > 0) for (BComponent c : getChildComponents()) c.lease(depth - 1, millis);
  }

////////////////////////////////////////////////////////////////
// Tags and relations
////////////////////////////////////////////////////////////////

  public Tags tags() { return new ComponentTags(this); }

  public Relations relations() { return new ComponentRelations(this); }

  public Optional<BOrd> getOrdToEntity()
  {
    return handle == null || !mounted ? Optional.empty() : Optional.of(BOrd.make("station:|h:" + handle));
  }

  public BRelation[] getComponentRelations() { return getChildren(BRelation.class); }

  public BRelation relateTo(Id id, BComponent endpoint)
  {
    BRelation r = new BRelation(id, endpoint.getHandleOrd());
    add("rel?", r);
    return r;
  }

////////////////////////////////////////////////////////////////
// Nav
////////////////////////////////////////////////////////////////

  public boolean isNavChild() { return true; }
  public String getNavName() { return getName(); }

  public BINavNode getNavChild(String name)
  {
    BValue v = get(name);
    return v instanceof BComponent ? (BComponent)v : null;
  }

  public BINavNode[] getNavChildren()
  {
    List<BINavNode> list = new ArrayList<>();
    for (BComponent c : getChildComponents()) if (c.isNavChild()) list.add(c);
    return list.toArray(new BINavNode[0]);
  }

  public BIcon getIcon() { return BIcon.std("object.png"); }

  public String toString(Context cx)
  {
    String n = getName();
    return n == null ? getType().getTypeName() : SlotPath.unescape(n);
  }
}
