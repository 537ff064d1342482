/*
 * Supports point discovery in the learn pane. Results from a BHaystackPointDiscoveryJob form a
 * tree of site, equip and point records, and each record carries its tags as a Zinc string. That
 * string is parsed to choose the row icon and the control point types offered. A match against the
 * database compares the record id with either a Haystack proxy ext's pointId or a Haystack dict's
 * id.
 */
package com.galvito.haystack.ui;

import com.galvito.haystack.core.BHaystackDict;
import com.galvito.haystack.core.BHaystackEquip;
import com.galvito.haystack.core.BHaystackPoint;
import com.galvito.haystack.core.BHaystackSite;
import com.galvito.haystack.enums.BHaystackRecTypeEnum;
import com.galvito.haystack.point.BHaystackPointDiscoveryJob;
import com.galvito.haystack.point.BHaystackPointDiscoveryResult;
import com.galvito.haystack.point.BHaystackProxyExt;
import com.galvito.haystack.util.HaystackUtil;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.gx.BImage;
import javax.baja.job.BJob;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.BString;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrEditRow;
import javax.baja.workbench.mgr.MgrLearn;
import javax.baja.workbench.mgr.MgrTypeInfo;

import org.projecthaystack.HDict;
import org.projecthaystack.io.HZincReader;

/**
 * Learn for Haystack point discovery.
 *
 */
public class HaystackPointLearn
  extends MgrLearn
{
  public HaystackPointLearn(BHaystackPointManager mgr) { super(mgr); }

  /**
   * The icon follows the record type. For a point, the tags' kind chooses numeric for Number,
   * boolean for Bool, and string for any other kind. Unknown record types also get the string
   * icon.
   */
  public BImage getIcon(Object discovered) {
    BHaystackPointDiscoveryResult res = toResult(discovered);
    BHaystackRecTypeEnum type = res.getRecType();

    switch(type.getOrdinal()) {
        case BHaystackRecTypeEnum.SITE:
          return siteImg;
        case BHaystackRecTypeEnum.EQUIP:
          return equipImg;
        case BHaystackRecTypeEnum.POINT:

          HDict tags = new HZincReader(res.getTags()).readDict();
          String kind = tags.getStr("kind");

          if (kind.equals("Number"))
            return numericImg;
          if (kind.equals("Bool"))
            return boolImg;
          else // Default
            return strImg;

      }
      return strImg; // Default
  }

  public BHaystackPointDiscoveryJob getHaystackJob() { return job; }

  /**
   * A match needs the same remote id. Components that are not Haystack proxies, sites, equips or
   * points never match, and isMatchable excludes them too.
   */
  public boolean isExisting(Object discovered, BComponent c)
  {
    // A proxy point matches by the remote id its proxy ext is bound to (see toRow).
    if (isProxyPoint(c))
      return toResult(discovered).getId().equals(((BHaystackProxyExt)((BControlPoint)c).getProxyExt()).getPointId());
    // Otherwise only site, equip and point components can match. All three are read as
    // BHaystackDict for their id.
    if (!(c instanceof BHaystackSite) && !(c instanceof BHaystackEquip) && !(c instanceof BHaystackPoint))
      return false;

    BHaystackPointDiscoveryResult res = (BHaystackPointDiscoveryResult)discovered;
    BHaystackDict dict = (BHaystackDict)c;
    
    // The dict id is compared through toString, so it must have the same string form as the
    // result's id.
    return res.getId().equals(dict.getId().toString());
  }

  public boolean isMatchable(Object discovered, BComponent db)
  {
    // Mirrors isExisting: proxy points with a Haystack proxy ext, plus sites, equips and points.
    return isProxyPoint(db) || ((db instanceof BHaystackSite) || (db instanceof BHaystackEquip) || (db instanceof BHaystackPoint));
  }

  private static boolean isProxyPoint(BComponent c)
  {
    // A control point with any other proxy ext, or with none, is not treated as a Haystack proxy.
    return c instanceof BControlPoint && ((BControlPoint)c).getProxyExt() instanceof BHaystackProxyExt;
  }

  /**
   * Every depth can expand, so records nest as deeply as the result components go.
   */
  public boolean isDepthExpandable(int depth)
  {
    return true;
  }

  public Object[] getChildren(Object discovery)
  {
    return ((BComponent)discovery).getChildComponents();
  }

  public boolean hasChildren(Object discovery)
  {
    return ((BComponent)discovery).getChildComponents().length>0;
  }

  public void jobComplete(BJob completedJob)
  {
    // Leasing with Integer.MAX_VALUE asks for the longest lease, so the job and its results stay
    // available while the table shows them.
    completedJob.lease(Integer.MAX_VALUE);
    this.job = (BHaystackPointDiscoveryJob)completedJob;
    // Only the top-level results become roots. Deeper records are reached through getChildren.
    updateRoots(job.getResults().getChildComponents());
  }

  public void setHaystackJob(BHaystackPointDiscoveryJob job) { this.job = job; }

  /**
   * Fills in the new point's name and the model's id column, which is the proxy ext pointId path.
   * isExisting later compares that value with the discovered id.
   */
  public void toRow(Object discovered, MgrEditRow row) throws Exception
  {
    BHaystackPointDiscoveryResult res = toResult(discovered);
    // This cast needs the manager's model to be a HaystackPointModel, which is what
    // BHaystackPointManager.makeModel creates.
    HaystackPointModel model = (HaystackPointModel)getManager().getModel();

    HDict tags = new HZincReader(res.getTags()).readDict();

    row.setName(res.getName());
    row.setCell(model.id, BString.make(res.getId()));
    HaystackUtil.getZincPretty(tags);
  }

  /**
   * Offers point types by kind and by whether the point is writable. For example, a writable
   * Number gives six types, from BNumericPoint to BStringWritable, and a read-only Bool gives
   * BBooleanPoint and BStringPoint.
   */
  public MgrTypeInfo[] toTypes(Object discovered)
  {
    BHaystackPointDiscoveryResult res = toResult(discovered);
    BHaystackRecTypeEnum type = res.getRecType();
    HDict tags = new HZincReader(res.getTags()).readDict();
    String kind;

    // Sites, equips and any other non-point record take the default branch and get string types
    // only.
    switch(type.getOrdinal()) {
      case BHaystackRecTypeEnum.POINT:
        kind = tags.getStr("kind");
        System.out.println("\n\nKind: " + kind);
        if (kind.equals("Number")) {
          // The writable tag is checked only for presence; its value is not read.
          if (tags.has("writable"))
            return new MgrTypeInfo[] 
            { 
              MgrTypeInfo.make(BNumericPoint.TYPE), 
              MgrTypeInfo.make(BNumericWritable.TYPE),
              MgrTypeInfo.make(BEnumPoint.TYPE), 
              MgrTypeInfo.make(BEnumWritable.TYPE),
              MgrTypeInfo.make(BStringPoint.TYPE), 
              MgrTypeInfo.make(BStringWritable.TYPE)
            };
          else
            return new MgrTypeInfo[] 
            { 
              MgrTypeInfo.make(BNumericPoint.TYPE), 
              MgrTypeInfo.make(BEnumPoint.TYPE),
              MgrTypeInfo.make(BStringPoint.TYPE)
            };
        }
        else if (kind.equals("Bool")) {
          if (tags.has("writable"))
            return new MgrTypeInfo[] 
            { 
              MgrTypeInfo.make(BBooleanPoint.TYPE),
              MgrTypeInfo.make(BBooleanWritable.TYPE),
              MgrTypeInfo.make(BStringPoint.TYPE),
              MgrTypeInfo.make(BStringWritable.TYPE)
            };
          else
            return new MgrTypeInfo[] 
            { 
              MgrTypeInfo.make(BBooleanPoint.TYPE),
              MgrTypeInfo.make(BStringPoint.TYPE)
            };
        }
        else if (kind.equals("Str")) {

          if (tags.has("writable"))
            return new MgrTypeInfo[]
            {
              MgrTypeInfo.make(BStringPoint.TYPE),
              MgrTypeInfo.make(BStringWritable.TYPE)
            };
          else
            return new MgrTypeInfo[]
            {
              MgrTypeInfo.make(BStringPoint.TYPE)
            };
        }
        else { // Default
          if (tags.has("writable"))
            return new MgrTypeInfo[] 
            { 
              MgrTypeInfo.make(BStringPoint.TYPE), 
              MgrTypeInfo.make(BStringWritable.TYPE)
            };
          else
            return new MgrTypeInfo[] { MgrTypeInfo.make(BStringPoint.TYPE) };
        }
      default: // Default
        if (tags.has("writable"))
          return new MgrTypeInfo[] 
          { 
            MgrTypeInfo.make(BStringPoint.TYPE), 
            MgrTypeInfo.make(BStringWritable.TYPE)
          };
          else
            return new MgrTypeInfo[] 
            { 
              MgrTypeInfo.make(BStringPoint.TYPE)
            };
    }
  }

  /**
   * The learn columns read the result's displayName, id, recType and tags properties directly.
   */
  protected MgrColumn[] makeColumns()
  {
    return new MgrColumn[] 
    {
        new MgrColumn.Prop(BHaystackPointDiscoveryResult.displayName),
        new MgrColumn.Prop(BHaystackPointDiscoveryResult.id),
        new MgrColumn.Prop(BHaystackPointDiscoveryResult.recType),
        new MgrColumn.Prop(BHaystackPointDiscoveryResult.tags)
    };
  }

  /**
   * Every discovered object passed to this class is cast to BHaystackPointDiscoveryResult without
   * a check.
   */
  private static BHaystackPointDiscoveryResult toResult(Object discovered) { return (BHaystackPointDiscoveryResult)discovered; }

  /**
   * Site and equip icons load from module paths, and point icons come from the standard control
   * icons.
   */
  private static BImage siteImg         = BImage.make(BIcon.make("module://icons/x16/site.png"));
  private static BImage equipImg        = BImage.make(BIcon.make("module://icons/x16/wrench.png"));
  private static BImage boolImg         = BImage.make(BIcon.std("control/booleanPoint.png"));
  private static BImage enumImg         = BImage.make(BIcon.std("control/enumPoint.png"));
  private static BImage numericImg      = BImage.make(BIcon.std("control/numericPoint.png"));
  private static BImage strImg          = BImage.make(BIcon.std("control/stringPoint.png"));

  /**
   * Holds the last completed or restored discovery job. HaystackPointState saves it with the view
   * state.
   */
  private BHaystackPointDiscoveryJob job;
}
