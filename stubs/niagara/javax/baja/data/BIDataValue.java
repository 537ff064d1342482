// Stand-in for the Niagara framework interface javax.baja.data.BIDataValue, written from this module's callers.
package javax.baja.data;

import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIDataValue extends BIObject
{
  Type TYPE = Sys.loadType(BIDataValue.class);

  String encodeToString();
}
