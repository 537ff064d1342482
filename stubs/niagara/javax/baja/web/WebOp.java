// Stand-in for the Niagara framework class javax.baja.web.WebOp, written from this module's callers.
package javax.baja.web;

import javax.baja.sys.Context;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** One web request to a BWebServlet: the servlet request and response, and the requesting user's context. */
public class WebOp
{
  public WebOp(HttpServletRequest request, HttpServletResponse response, Context user)
  {
    this.request = request;
    this.response = response;
    this.user = user;
  }

  public HttpServletRequest getRequest() { return request; }
  public HttpServletResponse getResponse() { return response; }
  public Context getUser() { return user; }

  private final HttpServletRequest request;
  private final HttpServletResponse response;
  private final Context user;
}
