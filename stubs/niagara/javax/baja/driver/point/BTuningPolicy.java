// Stand-in for the Niagara framework class javax.baja.driver.point.BTuningPolicy, written from this module's callers.
package javax.baja.driver.point;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A named tuning policy held in a BTuningPolicyMap. */
public class BTuningPolicy extends BComponent {
  public static final Type TYPE = Sys.loadType(BTuningPolicy.class);
  public Type getType() { return TYPE; }
}
