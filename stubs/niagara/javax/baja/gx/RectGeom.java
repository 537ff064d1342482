// Stand-in for the Niagara framework class javax.baja.gx.RectGeom, written from this module's callers.
package javax.baja.gx;

public class RectGeom
{
  public double x, y, width, height;

  public RectGeom(double x, double y, double width, double height)
  {
    this.x = x;
    this.y = y;
    this.width = width;
    this.height = height;
  }
}
