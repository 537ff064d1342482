package com.galvito.haystack.ui;

import com.galvito.haystack.point.BHaystackProxyExt;

import javax.baja.control.BBooleanPoint;
import javax.baja.control.BBooleanWritable;
import javax.baja.control.BControlPoint;
import javax.baja.control.BEnumPoint;
import javax.baja.control.BEnumWritable;
import javax.baja.control.BNumericPoint;
import javax.baja.control.BNumericWritable;
import javax.baja.control.BStringPoint;
import javax.baja.control.BStringWritable;
import javax.baja.driver.ui.point.PointModel;
import javax.baja.sys.Property;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * The model for points in the Haystack point manager.
 *
 */
public class HaystackPointModel
  extends PointModel
{
  public HaystackPointModel(BHaystackPointManager manager) { super(manager); }

  public MgrTypeInfo[] getNewTypes()
  {
    // The New command can create these types. They cover every type toTypes in HaystackPointLearn
    // can offer.
    return new MgrTypeInfo[]
    {
      MgrTypeInfo.make(BNumericPoint.TYPE),
      MgrTypeInfo.make(BNumericWritable.TYPE),
      MgrTypeInfo.make(BBooleanPoint.TYPE),
      MgrTypeInfo.make(BBooleanWritable.TYPE),
      MgrTypeInfo.make(BStringPoint.TYPE),
      MgrTypeInfo.make(BStringWritable.TYPE),
      MgrTypeInfo.make(BEnumPoint.TYPE),
      MgrTypeInfo.make(BEnumWritable.TYPE)
    };
  }

  protected MgrColumn[] makeColumns()
  {
    // The Shortcuts column is needed for the controller's double-click routing. The id column is
    // the remote point id of the proxy ext, which HaystackPointLearn.toRow fills.
    return new MgrColumn[]
    {
      new MgrColumn.Name(),
      new MgrColumn.Type(),
      id = new MgrColumn.PropPath(new Property[] { BControlPoint.proxyExt, BHaystackProxyExt.pointId }, 7),
      new Shortcuts()
    };
  }

  MgrColumn dis;
  MgrColumn id;
  MgrColumn dict;
}
