// Stand-in for the Niagara framework class javax.baja.driver.point.BTuningPolicyMap, written from this module's callers.
package javax.baja.driver.point;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Holds a network's tuning policies. */
public class BTuningPolicyMap extends BComponent {
  public static final Type TYPE = Sys.loadType(BTuningPolicyMap.class);
  public Type getType() { return TYPE; }

  public boolean isChildLegal(BComponent child) { return child instanceof BTuningPolicy; }
}
