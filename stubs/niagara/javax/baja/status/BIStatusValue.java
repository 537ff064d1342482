// Stand-in for the Niagara framework interface javax.baja.status.BIStatusValue, written from this module's callers.
package javax.baja.status;

import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIStatusValue extends BIObject
{
  Type TYPE = Sys.loadType(BIStatusValue.class);

  BStatusValue getStatusValue();
}
