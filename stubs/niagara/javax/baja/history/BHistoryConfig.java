// Stand-in for the Niagara framework class javax.baja.history.BHistoryConfig, written from this module's callers.
package javax.baja.history;

import javax.baja.naming.BOrdList;
import javax.baja.sys.BFacets;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

/**
 * Only five of the config's properties exist here; the real BHistoryConfig also carries capacity,
 * full policy and collection interval, among others.
 */
public class BHistoryConfig extends BStruct {
  public static final Property id = newProperty(0, BHistoryId.NULL, null);
  public static final Property source = newProperty(0, BOrdList.NULL, null);
  public static final Property timeZone = newProperty(0, BTimeZone.DEFAULT, null);
  /** Type spec of the records, e.g. "history:NumericTrendRecord". */
  public static final Property recordType = newProperty(0, "", null);
  public static final Property valueFacets = newProperty(0, BFacets.DEFAULT, null);

  public static final Type TYPE = Sys.loadType(BHistoryConfig.class);
  public Type getType() { return TYPE; }

  public BHistoryConfig() {}

  public BHistoryConfig(BHistoryId id, String recordType) {
    setId(id);
    setRecordType(recordType);
  }

  public BHistoryId getId() { return (BHistoryId) get(id); }
  public void setId(BHistoryId v) { set(id, v, null); }

  public BOrdList getSource() { return (BOrdList) get(source); }
  public void setSource(BOrdList v) { set(source, v, null); }

  public BTimeZone getTimeZone() { return (BTimeZone) get(timeZone); }

  public void setRecordType(String v) { setString(recordType, v, null); }

  public BFacets getValueFacets() { return (BFacets) get(valueFacets); }
  public void setValueFacets(BFacets v) { set(valueFacets, v, null); }
}
