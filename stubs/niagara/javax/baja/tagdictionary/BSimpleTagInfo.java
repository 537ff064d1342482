// Stand-in for the Niagara framework class javax.baja.tagdictionary.BSimpleTagInfo, written from this module's callers.
package javax.baja.tagdictionary;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BString;
import javax.baja.sys.BStruct;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.TagInfo;

/** A tag definition in a dictionary's tagDefinitions: the tag is named by its slot, typed by its default value. */
public class BSimpleTagInfo extends BStruct implements TagInfo
{
  public static final Property defaultValue = newProperty(0, BString.DEFAULT, null);

  public static final Type TYPE = Sys.loadType(BSimpleTagInfo.class);
  public Type getType() { return TYPE; }

  public BSimpleTagInfo() {}

  public BSimpleTagInfo(BIDataValue value) { set(defaultValue, (BValue)value); }
}
