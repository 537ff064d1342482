/*
 * Answers the nav op by listing the direct child components of one station component, so a client
 * can browse the station tree one level at a time. The request's first row may name a navId. Each
 * child is encoded, and a child that has children of its own also gets a navId so it can be
 * expanded.
 */
package com.galvito.haystack.device.ops;

import com.galvito.haystack.util.ComponentUtil;

import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.web.WebOp;
import javax.servlet.http.HttpServletRequest;

import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HGridBuilder;
import org.projecthaystack.HRef;
import org.projecthaystack.HRow;
import org.projecthaystack.io.HZincReader;

/**
 * The 'nav' native nav tree.
 */
public class BHaystackNavOp
    extends BHaystackDeviceOp
{
  @Override
  public javax.baja.sys.Type getType() { return TYPE; }
  public static final javax.baja.sys.Type TYPE = javax.baja.sys.Sys.loadType(BHaystackNavOp.class);

  /**
   * Constructor
   */
  public BHaystackNavOp()
  {
    setOp("nav");
    setSummary("Navigate the station tree");
  }

  /**
   * Op handler.
   */
  @Override
  public HGrid op(WebOp op)
  {
    getDeviceOps().getLogger().fine("Haystack Nav invoked");

    HGrid g = nav(op.getRequest(), op.getUser());

    getDeviceOps().getLogger().fine("Haystack Nav complete");

    return g;
  }

  private HGrid nav(HttpServletRequest request, Context cx)
  {
    String content = getContent(request);


    HGrid grid = new HZincReader(content).readGrid();

    // Without a navId (no rows, or none in the first) the station's top level is listed
    HRow row = grid.numRows() > 0 ? grid.row(0) : null;

    // A navId of any type other than Ref makes this cast throw.
    HRef navId = row == null ? null : (HRef) row.get("navId", false);

    // Actually get the component now
    BComponent root = navId == null ? Sys.getStation() : ComponentUtil.resolveComponent(navId, this, cx);

    // Get the Children
    BComponent[] kids = root.getChildComponents();

    HDict[] dicts = new HDict[kids.length];

    for(int i = 0; i < kids.length; i++) {
      HDictBuilder db = new HDictBuilder();
      HDict kidEnc = encode(kids[i]);

      // Only children with their own child components get a navId, which tells the client which
      // rows can be expanded; leaves omit it.
      if (kids[i].getChildComponents().length > 0) {
        db.add("navId", kidEnc.getRef("id"));
      }

      db.add(kidEnc);

      dicts[i] = db.toDict();
    }

    return HGridBuilder.dictsToGrid(dicts);
  }
}
