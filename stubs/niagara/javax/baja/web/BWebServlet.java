// Stand-in for the Niagara framework class javax.baja.web.BWebServlet, written from this module's callers.
package javax.baja.web;

import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.servlet.http.HttpServletResponse;

/**
 * A component serving web requests at /<servletName>/* of the station's BWebService while it runs.
 * service dispatches GET to doGet and POST to doPost.
 */
public abstract class BWebServlet extends BComponent
{
  public static final Property enabled = newProperty(0, true, null);
  public static final Property faultCause = newProperty(Flags.READONLY, "", null);

  public static final Type TYPE = Sys.loadType(BWebServlet.class);
  public Type getType() { return TYPE; }

  public boolean getEnabled() { return getBoolean(enabled); }
  public String getFaultCause() { return getString(faultCause); }
  public void setFaultCause(String v) { setString(faultCause, v); }

  /** The first path segment this servlet serves; subclasses with a servletName property override it. */
  public String getServletName() { return getName(); }

  public void started() throws Exception { BWebService.register(this); }
  public void stopped() throws Exception { BWebService.unregister(this); }

  public void service(WebOp op) throws Exception
  {
    String m = op.getRequest().getMethod();
    if (m.equals("GET")) doGet(op);
    else if (m.equals("POST")) doPost(op);
    else op.getResponse().sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED);
  }

  public void doGet(WebOp op) throws Exception { op.getResponse().sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED); }
  public void doPost(WebOp op) throws Exception { op.getResponse().sendError(HttpServletResponse.SC_METHOD_NOT_ALLOWED); }
}
