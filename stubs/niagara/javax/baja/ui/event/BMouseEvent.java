// Stand-in for the Niagara framework class javax.baja.ui.event.BMouseEvent, written from this module's callers.
package javax.baja.ui.event;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BMouseEvent extends BObject
{
  public static final Type TYPE = Sys.loadType(BMouseEvent.class);
  public Type getType() { return TYPE; }

  private final double x, y;

  public BMouseEvent(double x, double y)
  {
    this.x = x;
    this.y = y;
  }

  public double getX() { return x; }
}
