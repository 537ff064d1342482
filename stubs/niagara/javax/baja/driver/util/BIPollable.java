// Stand-in for the Niagara framework interface javax.baja.driver.util.BIPollable, written from this module's callers.
package javax.baja.driver.util;

import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Something a BPollScheduler polls while subscribed. */
public interface BIPollable extends BIObject {
  Type TYPE = Sys.loadType(BIPollable.class);
}
