// Stand-in for the Niagara framework interface javax.baja.sys.BIObject, written from this module's callers.
package javax.baja.sys;

import javax.baja.data.BIDataValue;

public interface BIObject
{
  Type getType();

  default BIDataValue toDataValue() { return (BIDataValue)this; }
}
