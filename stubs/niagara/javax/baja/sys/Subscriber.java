// Stand-in for the Niagara framework class javax.baja.sys.Subscriber, written from this module's callers.
package javax.baja.sys;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Subscriber
{
  private volatile BComponentEventMask mask = BComponentEventMask.ALL_EVENTS;
  private final List<BComponent> subscribed = new CopyOnWriteArrayList<>();

  public Subscriber() {}

  public BComponentEventMask getMask() { return mask; }
  public void setMask(BComponentEventMask mask) { this.mask = mask; }

  public void subscribe(BComponent c)
  {
    if (!subscribed.contains(c)) subscribed.add(c);
    c.addSubscriber(this);
  }

  public void unsubscribe(BComponent c)
  {
    subscribed.remove(c);
    c.removeSubscriber(this);
  }

  public void unsubscribeAll() { for (BComponent c : subscribed) unsubscribe(c); }

  public BComponent[] getSubscriptions() { return subscribed.toArray(new BComponent[0]); }

  public boolean isSubscribed(BComponent c) { return subscribed.contains(c); }

  /** Called for every event of a subscribed component that the mask includes. */
  public void event(BComponentEvent event) {}
}
