// Stand-in for a Niagara relation definition (javax.baja.tagdictionary), written from this module's callers.
package javax.baja.tagdictionary;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.RelationInfo;

/** A relation definition in a dictionary's relationDefinitions, named by its slot. */
public class BSimpleRelationInfo extends BStruct implements RelationInfo
{
  public static final Type TYPE = Sys.loadType(BSimpleRelationInfo.class);
  public Type getType() { return TYPE; }
}
