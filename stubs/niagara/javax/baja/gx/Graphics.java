// Stand-in for the Niagara framework class javax.baja.gx.Graphics, written from this module's callers.
package javax.baja.gx;

/** Nothing is displayed by the stand-in, so drawing does nothing. */
public class Graphics
{
  public void drawImage(BImage image, double x, double y) {}
}
