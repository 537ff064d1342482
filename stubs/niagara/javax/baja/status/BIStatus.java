// Stand-in for the Niagara framework interface javax.baja.status.BIStatus, written from this module's callers.
package javax.baja.status;

import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIStatus extends BIObject
{
  Type TYPE = Sys.loadType(BIStatus.class);

  BStatus getStatus();
}
