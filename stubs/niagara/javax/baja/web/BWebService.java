// Stand-in for the Niagara framework class javax.baja.web.BWebService, written from this module's callers.
package javax.baja.web;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIService;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * The station's web server: while running, an embedded Jetty on 127.0.0.1:port hands each request
 * /<name>/... to the running BWebServlet whose servlet name is <name> (async requests supported).
 * A port of 0 takes a free port and writes it back to the property.
 */
public class BWebService extends BComponent implements BIService
{
  public static final Property port = newProperty(0, 8080, null);

  public static final Type TYPE = Sys.loadType(BWebService.class);
  public Type getType() { return TYPE; }

  public int getPort() { return getInt(port); }
  public void setPort(int v) { setInt(port, v); }

  public Type[] getServiceTypes() { return new Type[] { TYPE }; }
  public void serviceStarted() {}
  public void serviceStopped() {}

  public void started() throws Exception { startServer(); }
  public void stopped() throws Exception { stopServer(); }

  public void changed(Property p, Context cx)
  {
    if (p != port || !isRunning() || server == null || getPort() == boundPort) return;
    try
    {
      stopServer();
      startServer();
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
  }

  private synchronized void startServer() throws Exception
  {
    Server s = new Server();
    ServerConnector c = new ServerConnector(s);
    // The server is bound to the loopback address only, so it answers local clients alone, whereas
    // the Niagara web service serves browsers on other hosts.
    c.setHost("127.0.0.1");
    c.setPort(getPort());
    s.addConnector(c);
    ServletContextHandler ctx = new ServletContextHandler();
    ctx.setContextPath("/");
    ServletHolder h = new ServletHolder(new Dispatcher());
    h.setAsyncSupported(true);
    ctx.addServlet(h, "/*");
    s.setHandler(ctx);
    s.start();
    server = s;
    boundPort = c.getLocalPort();
    if (getPort() != boundPort) setPort(boundPort);
  }

  private synchronized void stopServer() throws Exception
  {
    if (server != null) server.stop();
    server = null;
  }

  static void register(BWebServlet s) { servlets.addIfAbsent(s); }
  static void unregister(BWebServlet s) { servlets.remove(s); }

  private static final class Dispatcher extends HttpServlet
  {
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
    {
      String path = req.getPathInfo() == null ? "" : req.getPathInfo();
      String name = path.replaceFirst("^/", "").split("/", 2)[0];
      for (BWebServlet s : servlets)
      {
        if (!s.isRunning() || !name.equals(s.getServletName())) continue;
        try
        {
          // The user context comes straight from the container's remote user, or "guest" when
          // there is none, with no login step; in Niagara the web service authenticates the user
          // before a servlet is reached.
          s.service(new WebOp(req, resp, new BasicContext(req.getRemoteUser() == null ? "guest" : req.getRemoteUser())));
        }
        catch (IOException | ServletException | RuntimeException e)
        {
          throw e;
        }
        catch (Exception e)
        {
          throw new ServletException(e);
        }
        return;
      }
      resp.sendError(HttpServletResponse.SC_NOT_FOUND, "No servlet " + name);
    }
  }

  private static final CopyOnWriteArrayList<BWebServlet> servlets = new CopyOnWriteArrayList<>();
  private Server server;
  private int boundPort;
}
