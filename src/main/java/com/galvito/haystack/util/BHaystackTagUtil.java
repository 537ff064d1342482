/*
 * Converts Niagara components, with their tags, relations, units, actions and alarm records, into
 * Project Haystack dicts, and maps Haystack unit names back to Niagara units. encodeTags is the
 * main path: it sends each component tag to encodeRef, encodeNiagara or encode, then adds a
 * made-up id if none was written, the extended Niagara tags and an actions JSON string. The alarm
 * encoders look up each alarm's source and target through BQL and NEQL queries, and reuse
 * encodeTags for the target's equipment. Ids have the form stationName-handle throughout, and the
 * alarm equipment lookup depends on that form. Static lookup maps are built once when the class
 * loads, and the database enum decides whether write tags are renamed for Folio.
 */
package com.galvito.haystack.util;

import com.galvito.haystack.alarm.BHaystackAlarmWatch;
import com.galvito.haystack.device.ops.BHaystackNiagaraQuery;
import com.galvito.haystack.enums.BHaystackDatabaseEnum;
import com.tridium.json.JSONArray;
import com.tridium.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;

import javax.baja.alarm.BAlarmRecord;
import javax.baja.control.BControlPoint;
import javax.baja.data.BIDataValue;
import javax.baja.hierarchy.BLevelElem;
import javax.baja.naming.BOrd;
import javax.baja.naming.SlotPath;
import javax.baja.status.BIStatus;
import javax.baja.status.BIStatusValue;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.BIBoolean;
import javax.baja.sys.BIEnum;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BMarker;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Slot;
import javax.baja.sys.SlotCursor;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.tag.Entity;
import javax.baja.tag.Id;
import javax.baja.tag.Relation;
import javax.baja.tag.RelationInfo;
import javax.baja.tag.Relations;
import javax.baja.tag.SmartTagDictionary;
import javax.baja.tag.Tag;
import javax.baja.tag.TagInfo;
import javax.baja.tagdictionary.BTagDictionaryService;
import javax.baja.units.BUnit;
import javax.baja.units.UnitDatabase;
import javax.baja.util.BFormat;

import org.projecthaystack.HBool;
import org.projecthaystack.HDateTime;
import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HGrid;
import org.projecthaystack.HMarker;
import org.projecthaystack.HNum;
import org.projecthaystack.HRef;
import org.projecthaystack.HRemove;
import org.projecthaystack.HStr;
import org.projecthaystack.HVal;

/**
 * Extends BComponent only so that a Niagara Type is registered through TYPE; the conversion work
 * is done by static methods and static lookup tables.
 */
public class BHaystackTagUtil
  extends BComponent
{
  /**
   * Resolves a Haystack unit name to a Niagara unit. The name is first passed through
   * hUnitToNUnitMap, then every quantity in the default unit database is scanned for a unit whose
   * symbol equals the result. Returns null when nothing matches, including for a null name.
   */
  public static BUnit getUnitsFromHaystack(String haystackUnits)
  {
    haystackUnits = convertUnit(haystackUnits);
    UnitDatabase.Quantity[] quantities = unitDb.getQuantities();
    for (int i = 0; i < quantities.length; i++) {
      BUnit[] units = quantities[i].getUnits();
      for (int j = 0; j < units.length; j++) {
        if (units[j].getSymbol().equals(haystackUnits)) {
          return units[j];
        }
      }
    }
    return null;
  }

 /**
  * Writes the component's tags into db. Tags named in exclusionTags are skipped; a null
  * exclusionTags excludes nothing. The database argument is passed on so write tags can be renamed
  * for Folio.
  */
 public static void  encodeTags(HDictBuilder db, BComponent c, boolean explicit, BFacets exclusionTags, BHaystackDatabaseEnum database)
  {
    Tag[] tags = getElemTags(c);
    for (int j = 0; j < tags.length; j++)
    {
      String dictionary = tags[j].getId().getDictionary();
      String name = tags[j].getId().getName();
      if (!isExcluded(name, exclusionTags))
      {
        BIDataValue val = tags[j].getValue();
        // The id tag is checked first, so it becomes a Haystack ref whatever dictionary it comes
        // from; other tags in the "n" dictionary go through the Niagara-specific mapping.
        if (name.equals("id"))
        {
          encodeRef(db, name, val, explicit);
        }
        else if (dictionary.equals("n"))
        {
          encodeNiagara(db, name, val, c,database );
        }
        else
        {
          encode(db, name, val, c, database );
        } 
      } 
    }  
    // This fallback also covers an id tag that encodeRef failed to encode, because a failed
    // encodeRef leaves db without "id".
    if (!db.has("id") && !isExcluded("id", exclusionTags))
    {
      String handle = c.getHandleOrd().toString();
      
      // Keeps only the text after "h:", so for a handle ord "h:2a5" on a station named Plant the
      // id becomes "Plant-2a5".
      handle = handle.substring(handle.indexOf("h:") + 2);
      
      String stationName = Sys.getStation().getStationName();
      
      String id = stationName + "-" + handle;
      
      HRef ref = HRef.make(id);
      db.add("id", ref);
    } 
    
    // Runs after the tag loop, so extended tags such as slotPath are written after any tag of the
    // same name.
    encodeExtendedNiagaraTags(db, c);
    
    JSONArray actions = encodeActions(c);
    
    // The actions array is stored as its JSON text, and only when the component has at least one
    // action.
    if (actions.length() > 0) {
      db.add("actions", actions.toString());
    }
  }
  
  
  /**
   * Builds a status-only update: current value fields, the extended Niagara tags, then the write
   * fields, all into db.
   */
  public static void encodeStatusDataOnly(HDict rec, BComponent c,  HDictBuilder db, BHaystackDatabaseEnum database ) {
    encodeCurStatusOnly(rec,c,db );
    encodeExtendedNiagaraTags(db, c);
    encodeWriteStatusOnly(rec,db ,database );
  }
  

  /**
   * Does nothing unless c is a control point. cur and curErr are copied from the stored record,
   * while curVal and curStatus are read live from the point's out slot.
   */
  public static void encodeCurStatusOnly(HDict rec, BComponent c,  HDictBuilder builder) {
    if (c instanceof BControlPoint ) { 
      BControlPoint point = (BControlPoint) c;
      BStatusValue out = point.getOutStatusValue();
      builder.add("cur", rec.get("cur", false) );
      builder.add("curErr",rec.get("curErr", false) );
      builder.add("curVal",out.getValueValue().toString() );
      builder.add("curStatus",out.getStatus().getStatus().toString());
    }
  }
  
  

  
  /**
   * Copies the write fields from rec into builder. For Folio each plain tag is written with a
   * "niagara" prefix, so writeLevel becomes niagaraWriteLevel; for other databases the prefix is
   * empty and names stay as they are.
   */
  public static void encodeWriteStatusOnly(HDict rec, HDictBuilder builder, BHaystackDatabaseEnum database) {
    
    String prepend = (database.getOrdinal() == BHaystackDatabaseEnum.FOLIO) ? "niagara" : "";
    
    // When rec has only the already-prefixed form, it is copied under that name unchanged,
    // whatever the database.
    if (rec.has("writeLevel")) {
      builder.add(prependTag(prepend, "writeLevel"), rec.get("writeLevel") );
    }
    else if (rec.has("niagaraWriteLevel")) {
      builder.add("niagaraWriteLevel", rec.get("niagaraWriteLevel") );
    }
    
    if (rec.has("writeStatus")) {
      builder.add(prependTag(prepend, "writeStatus"), rec.get("writeStatus") );
    }
    else if (rec.has("niagaraWriteStatus")) {
      builder.add("niagaraWriteStatus", rec.get("niagaraWriteStatus") );
    }
    
    if (rec.has("writeErr")) {
      builder.add(prependTag(prepend, "writeErr"), rec.get("writeErr") );
    }
    else if (rec.has("niagaraWriteErr")) {
      builder.add("niagaraWriteErr", rec.get("niagaraWriteErr") );
    }
    
    if (rec.has("writeVal")) {
      builder.add(prependTag(prepend, "writeVal"), rec.get("writeVal") );
    }
    else if (rec.has("niagaraWriteVal")) {
      builder.add("niagaraWriteVal", rec.get("niagaraWriteVal") );
    }
  }
  
  
  /**
   * For Folio, renames the four write tags listed in prependMap and returns every other name
   * unchanged. For any other database the name is returned as is.
   */
  public static String prependTag(String tagName, BHaystackDatabaseEnum database) {
    if (database.getOrdinal() == BHaystackDatabaseEnum.FOLIO) {
      return  prependMap().getOrDefault(tagName, tagName);
    } else {
      return tagName;
    }
  }
  
  /**
   * A null or blank prefix returns tagBase untouched. Otherwise both parts are trimmed and joined
   * in camel case, so (" Niagara", "writeVal") gives "niagaraWriteVal"; tagBase must then be
   * non-empty after trimming, or charAt(0) throws.
   */
  public static String prependTag(String prepend, String tagBase) {
    if (prepend == null) {
      return tagBase;
    }
    if (prepend.trim().isEmpty()) {
      return tagBase;
    }
    prepend = Character.toLowerCase(prepend.trim().charAt(0)) + prepend.trim().substring(1);
    tagBase = Character.toUpperCase(tagBase.trim().charAt(0)) + tagBase.trim().substring(1);
    
    return prepend + tagBase;
  }
  
  
  
 

  /** 
   * Extended niagara tags not part of the Niagara Tag Dictionary. This brings into haystack
   * the context of these tags in the Niagara database as needed and makes the interop a bit more
   * smoother.
   */
 public static void encodeExtendedNiagaraTags(HDictBuilder db, BComponent c) {
    // The slot path is unescaped, so escaped characters such as "$20" show as plain text in
    // Haystack.
    db.add("slotPath",SlotPath.unescape(c.getSlotPathOrd().toString()));
    
    try {
      BStatus status = null;
      
      // BIStatus is tested first; the status value's status is used only for components that are
      // not BIStatus.
      if (c instanceof BIStatus) {
        status = ((BIStatus) c).getStatus() ;
      } else if (c instanceof BIStatusValue) {
        status = ((BIStatusValue) c).getStatusValue().getStatus() ;
      }
      
      if (status != null) {
        db.add("niagaraStatus", status.toString());
      }
      
      /**
       * Override Expiration - Absolute Time since Jan 1, 1970 00:00:00 +0000
       * (UTC)
       */
      if (c instanceof BControlPoint) {
          
          // A real expiration is sent as a Haystack date-time built from its epoch millis; a
          // missing slot or BAbsTime.NULL sends HRemove so the receiver drops the tag.
          BAbsTime overrideExpiration = (BAbsTime) c.get("overrideExpiration");
          if (overrideExpiration != null) {
              if (overrideExpiration != BAbsTime.NULL) {
                db.add("overrideExpiration",HDateTime.make( overrideExpiration.getMillis() ));
              } else {
                db.add("overrideExpiration",HRemove.VAL);
              }
          } else {
            db.add("overrideExpiration",HRemove.VAL);
          }
      }
  } catch(Exception e) {
      // Any failure is printed and the tags added before it stay in db.
      e.printStackTrace();
  }
  }

  /**
   * Builds one JSON object per action on the component, in the order the slot cursor gives them.
   */
  public static JSONArray encodeActions(BComponent component) {
      final JSONArray actions = new JSONArray();

      SlotCursor<Action> actionCursor = component.getActions();
      
      actionCursor.stream().forEach((action) -> {
          actions.put(encodeAction(action, component));
      });

      return actions;
  }

  /**
   * The name is always written. argumentType and returnType appear only when the action has those
   * types, and allowableValues only when it takes an argument and the component is an enum.
   */
  public static JSONObject encodeAction(Action action, BComponent component) {

      final String argType =  (action.getParameterType() != null) ? action.getParameterType().toString() : "";
      final String returnType =  (action.getReturnType() != null) ? action.getReturnType().toString() : "";

      JSONObject actionDetails = new JSONObject();
      actionDetails.put("name", action.getName());

      if (!"".equals(argType)) {

          actionDetails.put("argumentType", argType);

          if (component instanceof BIEnum) {
              JSONObject allowableValues = encodeActionValues((BIEnum) component);
              actionDetails.put("allowableValues", allowableValues);
          }
      }

      if (!"".equals(returnType)) {
          actionDetails.put("returnType", returnType);
      }
      return actionDetails;
  }

  /**
   * Maps each tag of the component's enum range to its ordinal, such as {"off":0,"on":1}. On any
   * failure the values gathered so far are returned, which may be none.
   */
  public static JSONObject encodeActionValues(BIEnum enumObject) {
      JSONObject values = new JSONObject();
      
      try {
          BEnumRange range  = enumObject.getEnum().getRange();
          int[] ordinals  = range.getOrdinals();
          Arrays.stream(ordinals).forEachOrdered((ordinal) -> {
              String tag = range.getTag(ordinal);
              values.put(tag, ordinal);
            });
      } catch (Exception e){ }
      return values;
    }

  /**
   * Same output as encodeAlarms, but the alarm dicts come already encoded from the watch. The
   * result holds one entry per alarm, keyed "alarm0", "alarm1" and so on in watch order; with no
   * alarms it is HDict.EMPTY.
   */
  public static HDict encodeAlarms2(BHaystackAlarmWatch watch, boolean clearAlarms, BHaystackDatabaseEnum database) {
    
    HDict[] alarm = watch.getEncodedAlarms(clearAlarms);
    
    if (alarm.length > 0)
    {
    
      // A single query object serves the source and target lookups for every alarm in this batch.
      BHaystackNiagaraQuery query = watch.getLocalDevice().getOps().getQuery();
      HDictBuilder alarmsDb = new HDictBuilder();
      
      for (int i = 0; i < alarm.length; i++)
      {
        HDict srcData = getAlarmSourceAndTarget(alarm[i], query);
        // An alarm whose source is not found keeps only its alarmData.
        if (srcData == null) srcData = HDict.EMPTY;
        
        
        HDictBuilder alarmDb = new HDictBuilder();
        alarmDb.add("alarmData", alarm[i]);
        alarmDb.add("sourceData", srcData.get("sourceData", false));
        alarmDb.add("targetData", srcData.get("targetData", false));
        
        try
        {
          // Throws, and so skips equipRefTags, when srcData has no targetData or the handle does
          // not resolve; the empty catch keeps the alarm in the output anyway.
          HRef equipRef = ((HDict)srcData.get("targetData")).has("equipRef") ? ((HDict)srcData.get("targetData")).getRef("equipRef") : null;
          if (equipRef != null)
          {
            // Strips the "stationName-" prefix that encodeTags puts on ids; for example
            // "Plant-2a5" gives handle "2a5", which is resolved as "h:2a5" relative to the watch.
            String handle = equipRef.toString().substring((Sys.getStation().getStationName() + "-").length());
            BComponent c = (BComponent)BOrd.make("h:" + handle).get(watch);
            if (c != null) {
              HDictBuilder equipDb = new HDictBuilder();
              // The equipment is encoded with no exclusions, so its full tag set travels with the
              // alarm.
              encodeTags(equipDb, c, false, null, database);
              HDict refTags = equipDb.toDict();
              alarmDb.add("equipRefTags", refTags);
            }
          }
        }
        catch (Exception e) {}
        // Keys follow array position, so alarm i in the input becomes "alarm" + i.
        alarmsDb.add("alarm" + i, alarmDb.toDict());
      }
      return alarmsDb.toDict();
    }
    
    return HDict.EMPTY;
  }
  
  
  /**
   * Encodes raw alarm records from the watch with encodeAlarm, then adds source, target and
   * equipment tags in the same way as encodeAlarms2.
   */
  public static HDict encodeAlarms(BHaystackAlarmWatch watch, boolean clearAlarms, BHaystackDatabaseEnum database)
  {
    BAlarmRecord[] alarmsRecords = watch.getAlarms(clearAlarms);
    if (alarmsRecords.length > 0) {
      BHaystackNiagaraQuery query = watch.getLocalDevice().getOps().getQuery();
      HDictBuilder alarmsDb = new HDictBuilder();
      
      for (int i = 0; i < alarmsRecords.length; i++)
      {
        HDict alarm = encodeAlarm(alarmsRecords[i]);
        HDict srcData = getAlarmSourceAndTarget(alarm, query);
        if (srcData == null) srcData = HDict.EMPTY;
        HDictBuilder alarmDb = new HDictBuilder();
        alarmDb.add("alarmData", alarm);
        alarmDb.add("sourceData", srcData.get("sourceData", false));
        alarmDb.add("targetData", srcData.get("targetData", false));
        
        try
        {
          HRef equipRef = ((HDict)srcData.get("targetData")).has("equipRef") ? ((HDict)srcData.get("targetData")).getRef("equipRef") : null;
          if (equipRef != null)
          {
            String handle = equipRef.toString().substring((Sys.getStation().getStationName() + "-").length());
            BComponent c = (BComponent)BOrd.make("h:" + handle).get(watch);
            if (c != null) {
              HDictBuilder equipDb = new HDictBuilder();
              encodeTags(equipDb, c, false, null, database);
              HDict refTags = equipDb.toDict();
              alarmDb.add("equipRefTags", refTags);
            }
          }
        }
        catch (Exception e) {}
        alarmsDb.add("alarm" + i, alarmDb.toDict());
      }
      return alarmsDb.toDict();
    }
    return HDict.EMPTY;
  }
  
  
  /**
   * A single source part is a local slot path, matched exactly. Two parts are a remote path and a
   * local path, matched by a proxy point id suffix under the local parent. More than two parts, or
   * no matching source, returns null.
   */
  public static HDict getAlarmSourceAndTarget(HDict alarm, BHaystackNiagaraQuery queryObj)
  {
    // The source string holds one path, or two paths separated by ";".
    HDictBuilder db = new HDictBuilder();
    String source = alarm.getStr("source");
    String[] sources = source.split(";");
    
    // Default query root; the two-part case replaces it with the local path's parent.
    String root = "station:|slot:/";
    String slotPathFilter;
    if (sources.length == 1) {
      // For example "local:|station:|slot:/Floor1/AHU/Temp" becomes "slot:/Floor1/AHU/Temp", and a
      // path without "slot:" gets it added.
      String slotPath = source.replace("local:|station:|", "");
      slotPath = slotPath.replace("station:|", "");
      if (!slotPath.startsWith("slot:")) {
        slotPath = "slot:" + slotPath;
      }
      slotPathFilter = "from baja:Component where slotPath = '" + slotPath + "'";
    }
    else if (sources.length == 2)
    {
      String remoteTarget = sources[0];
      String localTarget = sources[1];
      
      // Each part must contain "/", or lastIndexOf returns -1 and substring throws. The remote
      // path is cut to its parent, so a remote "slot:/A/B/ext" matches proxy point ids ending in
      // "slot:/A/B".
      root = localTarget.substring(0, localTarget.lastIndexOf("/"));
      remoteTarget = remoteTarget.replace("local:|station:|", "");
      remoteTarget = remoteTarget.replace("station:|", "");
      remoteTarget = remoteTarget.substring(0, remoteTarget.lastIndexOf("/"));
      slotPathFilter = "from baja:Component where proxyExt.pointId like '*" + remoteTarget + "'";
    }
    else {
      return null;
    }
    // isAlarmExt is true when the matched component is an alarm source extension; its parent is
    // then the alarm target.
    String bqlQuery = "select slotPath,componentSpace.rootComponent.stationName as 'stationName',handle as 'ruleRef',name as 'ruleName', parent.name as 'targetName',parent.handle as 'targetRef', type='alarm:AlarmSourceExt' as 'isAlarmExt',toFaultText,toOffnormalText,toNormalText " + slotPathFilter;
    
    HGrid srcGrid = queryObj.queryBql(bqlQuery, root,null);
    // Only the first matching row is used.
    if (srcGrid.numRows() == 0) return null;
    HDict src = srcGrid.row(0);
    db.add("sourceData", src);
    
    // For an alarm extension the parent's handle is the target; otherwise the matched component's
    // own handle is used.
    String targetRef = src.getStr("isAlarmExt").equals("true") ? src.getStr("targetRef") : src.getStr("ruleRef");
    if (!targetRef.startsWith("h:")) {
      targetRef = "h:" + targetRef;
    }
    // Looks up the target by Haystack id, for example hs:id='h:2a5'. With no match the result
    // holds only sourceData.
    String neqlQuery = "hs:id=" + '\'' + targetRef + '\'';
    HGrid targGrid = queryObj.queryNeql(neqlQuery, null);
    if (targGrid.numRows() > 0) {
      HDict targ = targGrid.row(0);
      db.add("targetData", targ);
    }
    return db.toDict();
  }
  
  
  /**
   * Encodes each slot of the alarm record by value type. alarmData is expanded with formatting,
   * other facets become nested dicts, null timestamps are left out, and every other value is
   * stored as its string form.
   */
  public static HDict encodeAlarm(BAlarmRecord alarm)
  {
    HDictBuilder db = new HDictBuilder();
    Slot[] s = alarm.getSlotsArray();
    for (int i = 0; i < s.length; i++) {
      BValue val = alarm.get(s[i].getName());
      if (s[i].getName().equals("alarmData")) {
        db.add(s[i].getName(), encodeAlarmData(alarm, (BFacets)val));
      } else if ((val instanceof BFacets)) {
        db.add(s[i].getName(), encodeFacets((BFacets)val));
      } else if ((val instanceof BAbsTime)) {
       if (!val.equals(BAbsTime.NULL)) { 
         db.add(s[i].getName(), ((BAbsTime)val).encodeToString());
       }
      } else {
        db.add(s[i].getName(), val.toString());
      }
    }
    return db.toDict();
  }
  
  /**
   * Each facet value is treated as a BFormat pattern and evaluated against the alarm record, so
   * patterns can pull in record fields. If formatting fails, the raw text is kept.
   */
  public static HDict encodeAlarmData(BAlarmRecord record, BFacets facets)
  {
    HDictBuilder db = new HDictBuilder();
    String[] keys = facets.list();
    for (int k = 0; k < keys.length; k++) {
      HDictBuilder fdb = new HDictBuilder();
      String value = facets.get(keys[k]).toString();
      try
      {
        BFormat format = BFormat.make(value);
        value = format.format(record);
      }
      catch (Exception e) {
        e.printStackTrace();
      }
      // Each key goes into its own builder, so a key that is not a valid Haystack tag name can be
      // retried in lower case without touching db; if the lower-case name also fails, the
      // exception propagates.
      try
      {
        fdb.add(keys[k], value);
      }
      catch (IllegalArgumentException e) {
        fdb.add(keys[k].toLowerCase(), value);
      }
      // Merges the single-entry dict into the result.
      db.add(fdb.toDict());
    }
    return db.toDict();
  }
  
  /**
   * Copies facets as string tags, retrying a rejected key in lower case as encodeAlarmData does.
   */
  public static HDict encodeFacets(BFacets facets) {
    HDictBuilder db = new HDictBuilder();
    String[] keys = facets.list();
    for (int k = 0; k < keys.length; k++) {
      HDictBuilder fdb = new HDictBuilder();
      try
      {
        fdb.add(keys[k], facets.get(keys[k]).toString());
      }
      catch (IllegalArgumentException e) {
        fdb.add(keys[k].toLowerCase(), facets.get(keys[k]).toString());
      }
      db.add(fdb.toDict());
    }
    return db.toDict();
  }
  
  /**
   * Turns one tag value into a Haystack value chosen by its type. Marker values become bare marker
   * tags and return early. Values that end up null are never written, so an unknown kind or a
   * failed fallback encoding drops the tag.
   */
  @SuppressWarnings("deprecation")
  private static void encode(HDictBuilder dictBuilder, String name, BIDataValue val, BComponent c, BHaystackDatabaseEnum database)
  {
    HVal hVal = null;
    
    // curVal and writeVal come as strings and are converted according to the kind of point that
    // owns them.
    if ((  (name.equals("curVal")) || (name.equals("writeVal"))  )
        && ((val instanceof BString))) {
      String strVal = ((BString)val).getString();
      try {
          // Booleans are excluded here so they reach the HBool branch below.
          if (c instanceof BIEnum && !(c instanceof BIBoolean))
          {
           try 
           {  
            // The string is read as an ordinal and looked up in the component's range, so "2" with
            // range {0:off,1:on,2:auto} becomes "auto".
            int ordinal = Integer.parseInt(strVal);
            BEnumRange range = (BEnumRange)((BIEnum)c).getEnumFacets().get("range");
            String tag = range.getTag(ordinal);
            hVal = HStr.make(tag);
           }
           catch(Exception e)  // a non-numeric value or a missing range falls back to the raw string
           {
             hVal = HStr.make(strVal);
           }
          }
          else if (c instanceof BINumeric)
          {
            double d = Double.parseDouble(strVal);
            hVal = HNum.make(d);
          }
          else if (c instanceof BIBoolean)
          {
            // parseBoolean yields true only for "true" in any case; every other text gives false.
            boolean b = Boolean.parseBoolean(strVal);
            hVal = HBool.make(b);
          }
          else {
            hVal = HStr.make(strVal);
          }
        } catch (Exception e) {
          hVal = HStr.make(strVal);
        }
      
    }
    else if ((val instanceof BMarker))
    {   
      dictBuilder.add(name);
      return;
    } 
    else if ((val instanceof BString))
    {
      String strVal = ((BString)val).getString();
      // getKind returns null for any kind other than str, bool or number, so such a kind tag is
      // not written.
      if (name.equals("kind")) {
        hVal = getKind(name, strVal);
      } else if ((name.equals("curStatus")) && (strVal.equalsIgnoreCase("null")))
      {
        hVal = HStr.make("unknown");
      } else {
        hVal = HStr.make(strVal);
      }
    }
    else if ((val instanceof BBoolean))
    {
      hVal = HBool.make(((BBoolean)val).getBoolean());
    }
    else if ((val instanceof BInteger))
    {
      hVal = HNum.make(((BInteger)val).getInt());
    }
    else if ((val instanceof BLong))
    {
      hVal = HNum.make(((BLong)val).getLong());
    }
    else if ((val instanceof BFloat))
    {
      hVal = HNum.make(((BFloat)val).getFloat());
    }
    else if ((val instanceof BDouble))
    {
      hVal = HNum.make(((BDouble)val).getDouble());
    }
    else if (((c instanceof BIEnum)) && (!(c instanceof BIBoolean)) && ((val instanceof BIEnum)))
    {
      // Enum values are encoded only when the owning component is a non-boolean enum.
      hVal = encodeEnum((BEnum)val, c);
    }
    else if ((val instanceof BOrd))
    {
      hVal = HStr.make(val.toString());
    }
    else if ((val instanceof BUnit))
    {
      // A unit whose Haystack form is empty, such as a null unit, is left out.
      hVal = HStr.make(fixUnit((BUnit)val));
      if ((hVal != null) && (hVal.toString().isEmpty())) {
        return;
      }
    }
    else {
      try
      {
        hVal = HStr.make(val.encodeToString());
      } catch (Exception e) {
        System.out.println("Failure to get unknown tag type: " + e.getMessage());
      }
    }
    
    // Applies the Folio renaming of write tags. Marker tags returned earlier, so they are never
    // renamed.
    if ( database !=  null ) { 
      name = prependTag(name,  database);
    }
    
    if ((hVal != null) && (!(hVal instanceof HMarker)))
    {
      dictBuilder.add(name, hVal);
    }
  }
  
  /**
   * Keeps the record's existing mod timestamp, or uses the current time when rec is null or has
   * none.
   */
  public static void encodeMod(HDictBuilder dictBuilder, HDict rec)
  {
    HDateTime dateTime = null;
    if ((rec != null) && (rec.has("mod"))) {
      dateTime = (HDateTime)rec.get("mod");
    }
    if (dateTime == null) {
      dateTime = HDateTime.make(BAbsTime.now().getMillis());
    }
    if (dateTime != null) {
      dictBuilder.add("mod", dateTime);
    }
  }
  
  /**
   * Tries to encode the ordinal together with the component's range as a dynamic enum. If that
   * fails it falls back to the value's own encoding, and finally to the bare ordinal as text.
   */
  public static HVal encodeEnum(BEnum val, BComponent c)
  {
    HVal hVal = null;
    try
    {
      int ordinal = val.getOrdinal();
      BEnumRange range = (BEnumRange)((BIEnum)c).getEnumFacets().get("range");
      hVal = HStr.make(BDynamicEnum.make(ordinal, range).encodeToString());
    }
    catch (Exception e)
    {
      try {
        hVal = HStr.make(val.encodeToString());
      }
      catch (Exception x)
      {
        hVal = HStr.make(val.getOrdinal() + "");
      }
    }
    return hVal;
  }
  
  /**
   * Entry point for relation encoding. The source list starts with c, so a relation chain that
   * leads back to c is reported instead of followed.
   */
  public static void encodeRelations(HDictBuilder dictBuilder, BComponent c, boolean inherited)
  {
    int relLevel = 0;
    List<BComponent> srcList = new ArrayList<>();
    srcList.add(c);
    encodeRelations(dictBuilder, c, inherited, relLevel, srcList);
  }
  
  
  /**
   * True when any smart tag dictionary implies a tag with this name for the component. The tag
   * dictionary service must be running.
   */
  public static boolean isImplied(String tagName, BComponent c) {
    BTagDictionaryService tagService = (BTagDictionaryService) Sys.getService(BTagDictionaryService.TYPE);
    
    Collection<SmartTagDictionary> coll = tagService.getSmartTagDictionaries();
    
    for(Iterator<SmartTagDictionary> it = coll.iterator(); it.hasNext(); ) { 
      SmartTagDictionary dictionary = it.next();
      // The component is converted to its entity once per dictionary.
      if (isImplied(tagName, dictionary, toEntity(c) ) ) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Compares only the tag's name, so a tag from any namespace matches.
   */
  public static boolean isImplied(String tagName,  SmartTagDictionary dictionary, Entity e) {
    
    Collection<Tag> col = dictionary.getAllImpliedTags(e);
    
    for(Iterator<Tag> it = col.iterator(); it.hasNext(); ) { 
      Tag tag = it.next();
      if (tag.getId().getName().equals(tagName)) {
        return true;
      }
      
    }
    
    return false;
  }
  
  /**
   * Resolves the component's entity ord relative to the component itself; Optional.get throws when
   * the component has no entity ord.
   */
  public static Entity toEntity(BComponent c) { 
    return (Entity) c.getOrdToEntity().get().get(c);
  }
  
  /**
   * Returns "namespace:name" for the first smart dictionary that defines a tag or relation with
   * this name, for example "hs:equipRef", or null when none does.
   */
  public static String getTagQName(String tagName) {
    BTagDictionaryService tagService = (BTagDictionaryService) Sys.getService(BTagDictionaryService.TYPE);
    
    Collection<SmartTagDictionary> coll = tagService.getSmartTagDictionaries();
    
    for(Iterator<SmartTagDictionary> it = coll.iterator(); it.hasNext(); ) { 
      SmartTagDictionary dictionary = it.next();
      if (isTagInDictionary(tagName,dictionary) ) {
         return dictionary.getNamespace()+":"+tagName;
      }
    }
    return null;
  }
  
  public static boolean isTagInDictionary(String tagName, SmartTagDictionary dictionary) {
    for (Iterator<TagInfo> it = dictionary.getTags(); it.hasNext();)
    { 
      TagInfo tagInfo = it.next();
      if (tagInfo.getName().equals(tagName)) {
        return true;
      }
    }
    
    // Relation names count too, so relation tags also get a qualified name.
    for (Iterator<RelationInfo> itR = dictionary.getRelations(); itR.hasNext();)
    { 
      RelationInfo relInfo = itR.next();
      if (relInfo.getName().equals(tagName)) {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Walks outbound relations outside the "n" dictionary and writes each target as a ref named
   * after the relation. When inherited is true, it first recurses into each target that has not
   * been visited, so tags reached through chains are collected too.
   */
  private static void encodeRelations(HDictBuilder dictBuilder, BComponent component, boolean inherited, int relLevel, List<BComponent> srcList)
  {
    Relation[] relations = getRelations(component);
    if (relations != null)
    {
      for (int i = 0; i < relations.length; i++)
      {
        String name = relations[i].getId().getName();
        String dictionary =  relations[i].getId().getDictionary();
        
        if ( !dictionary.equals("n") && relations[i].isOutbound() )
        {
          BComponent rel =  getRelationSrc(relations[i]);
         

          // srcList only grows, so a component reached by two paths is expanded once; the second
          // time a warning is logged, but its ref is still written.
          if (!srcList.contains(rel) )
          {
            if (inherited)
            {
              relLevel++;
              srcList.add(rel);
              encodeRelations(dictBuilder,rel, inherited, relLevel, srcList);
              relLevel--;
            }
            
          }
          else
          {
            log.warning("Possible Recursive Relation Found from " + component.getNavOrd() + " via " + relations[i].getId() + "->" + rel.getNavOrd() );
          }

            // The ref id comes from the target's id tag in the relation's dictionary, with
            // n:ordInSession as a fallback. If neither exists, the get below throws
            // NoSuchElementException.
            Optional<BIDataValue> val = rel.tags().get(Id.newId(dictionary, "id"));
           
            if ( val.equals(Optional.empty()) ) {
              val = rel.tags().get(Id.newId("n", "ordInSession"));
            }
           
            String id = val.get().toString();

            // Keeps the text after "h:" and adds the station name, matching the id form written by
            // encodeTags.
            id = id.substring(id.indexOf("h:") + 2);

            String stationName = Sys.getStation().getStationName();
            id = stationName + "-" + id;

            HRef ref = HRef.make(id, rel.getName());
            // At the top level relLevel is back to 0 here, so the component's own relation is
            // added even when a name was already written by recursion. At deeper levels an
            // existing name is kept.
            if (dictBuilder.has(name))
            {
              if (relLevel <= 0) {
                dictBuilder.add(name, ref);
              }
            } else {
              dictBuilder.add(name, ref);
          }
        } 
      }
    }
  }
  
  /**
   * Resolves the relation's endpoint through its entity ord. Throws when the endpoint has no ord
   * or does not resolve to a component.
   */
  private static BComponent getRelationSrc(Relation relation)
  {
    
    Entity entity = relation.getEndpoint();
    
    Optional<BOrd> opt = entity.getOrdToEntity();
    BOrd ord = opt.get();
    
    BObject obj = ord.get();
    
    if (!(obj instanceof BComponent)) {
      throw new RuntimeException("Unable to resolve Relation component");
    }
    return (BComponent)obj;
  }
  
  private static String fixUnit(BUnit unit)
  {
    String unitRaw = convertUnit(unit);
    if (unitRaw.contains("-hr"))
    {         unitRaw = unitRaw.replace("-hr", "h"); }
    if (unitRaw.contains("H20"))
    {          unitRaw = unitRaw.replace("H20", "H₂O"); }
    if (unitRaw.contains("/wc"))
    {         unitRaw = unitRaw.replace("/wc", "H₂O"); }
    if (unitRaw.contains("var"))
    {         unitRaw = unitRaw.replace("var", "VAR");
    }
    String ret = "";
    for (int i = 0; i < unitRaw.length(); i++)
    {
      char c = unitRaw.charAt(i);
      if ((Character.isLetter(c)) || (c == '_') || (c == '%') || (c == '/') || (c == '$') || (c > '\u0080')) {
        ret = ret + c;
      }
    }
    return ret;
  }
  
  /**
   * A null unit gives an empty string; otherwise the unit's name is passed through unitMap, and
   * unmapped names are returned unchanged.
   */
  private static String convertUnit(BUnit unit)
  {
    if (unit.isNull()) {
      return "";
    }
    String unitRaw = unit.toString();
    String unitConv = unitMap.get(unitRaw);
    return unitConv == null ? unitRaw : unitConv;
  }
  
  /**
   * Maps a Haystack unit name back to the Niagara name through hUnitToNUnitMap; a null or unmapped
   * name is returned unchanged.
   */
  public static String convertUnit(String hUnit)
  {
    if (hUnit == null) {
      return hUnit;
    }
    String unitConv = hUnitToNUnitMap.get(hUnit);
    return unitConv == null ? hUnit : unitConv;
  }
  
  /**
   * Normalizes the kind case-insensitively to "Str", "Bool" or "Number"; any other text gives
   * null.
   */
  private static HVal getKind(String name, String val)
  {
    HVal hVal = null;
    if (val.equalsIgnoreCase("str")) {
      hVal = HStr.make("Str");
    } else if (val.equalsIgnoreCase("bool")) {
      hVal = HStr.make("Bool");
    } else if (val.equalsIgnoreCase("number")) {
      hVal = HStr.make("Number");
    }
    return hVal;
  }
  
  /**
   * The Niagara displayName tag becomes dis and name becomes navName, both unescaped, so
   * "Zone$20Temp" shows as "Zone Temp". Any other "n" tag goes through encode.
   */
  private static void encodeNiagara(HDictBuilder dictBuilder, String name, BIDataValue val, BComponent c, BHaystackDatabaseEnum database)
  {
    HVal hVal = null;
    if (name.equals("displayName"))
    {
      String strVal = ((BString)val).getString();  
      strVal = SlotPath.unescape(strVal);
      hVal = HStr.make(strVal);
      dictBuilder.add("dis", hVal); 
    }
    else if (name.equals("name"))
    {
      String strVal = ((BString)val).getString();
      strVal = SlotPath.unescape(strVal);
      hVal = HStr.make(strVal);
      dictBuilder.add("navName", hVal);
    }
    else
    {
      encode(dictBuilder, name, val, c, database);
    }
  }
  
  /**
   * Turns an encoded ord such as "h:2a5" into the ref "Plant-2a5" on a station named Plant, by
   * dropping everything up to the first ':'. On failure nothing is written.
   */
  public static void encodeRef(HDictBuilder dictBuilder, String name, BIDataValue val, boolean explicit)
  {
    String projPrepend = "";
    try
    {

      String hVal = val.encodeToString();
      
      if (name.equals("id")) {

          hVal = hVal.substring(hVal.indexOf(":") + 1);

          String stationName = Sys.getStation().getStationName();
          hVal = projPrepend + stationName + "-" + hVal;
      }

      HRef ref = HRef.make(hVal);
      dictBuilder.add(name, ref);
    } catch (Exception e) {
      System.out.println("Failure to get reference id tag: " + e.getMessage());
    }
  }
  /**
   * A tag is excluded when its name is a key in the exclusion facets, whatever the value.
   */
  private static boolean isExcluded(String tagName, BFacets exclusionTags)
  {
    if (exclusionTags == null) {
      return false;
    }
    return exclusionTags.get(tagName) != null;
  }
  
  /**
   * Copies the component's tags into an array so they can be iterated by index.
   */
  private static Tag[] getElemTags(BComponent elem)
  {
    Collection<Tag> tags = elem.tags().getAll();
    Tag[] tagArray = new Tag[tags.size()];
    return tags.toArray(tagArray);
  }
  
  /**
   * Resolves a hierarchy element to its component and returns that component's relations. Throws
   * when the element's entity is not a component.
   */
  private static Relation[] getElemRelations(BLevelElem elem)
  {
    BObject obj = elem.getEntityOrd().get();
    if (!(obj instanceof BComponent)) {
      throw new RuntimeException("Unable to resolve element component");
    }
    return getRelations((BComponent)obj);
  }
  
  /**
   * Returns null instead of throwing, and encodeRelations skips a null result.
   */
  private static Relation[] getRelations(BComponent c)
  {
    try
    {
      Relations relations = c.relations();
      Collection<Relation> rel = relations.getAll();
      Relation[] relArray = new Relation[rel.size()];
      return rel.toArray(relArray);
    }
    catch (Exception e) {}
    return null;
  }
  
  /**
   * Builds the reverse of fixUnit over every unit in the default database, keeping only units
   * whose Haystack form differs from the Niagara name. If two units give the same Haystack form,
   * the one met later wins.
   */
  private static HashMap<String, String> makeHaystackToNiagaraUnitMap()
  {
    HashMap<String, String> map = new HashMap();
    // Uses a local database because unitDb is declared later and is still null while this static
    // initializer runs.
    UnitDatabase unitDbDef = UnitDatabase.getDefault();
    UnitDatabase.Quantity[] quantities = unitDbDef.getQuantities();
    for (int i = 0; i < quantities.length; i++) {
      BUnit[] units = quantities[i].getUnits();
      for (int j = 0; j < units.length; j++)
      {
        String unitsNiag = units[j].toString();
        String unitsHay = fixUnit(units[j]);
        if (!unitsNiag.equals(unitsHay)) {
          map.put(unitsHay, unitsNiag);
        }
      }
    }
    return map;
  }
  
  /**
   * True only for keys mapped to "transientOnly"; an absent key raises the caught
   * NullPointerException and returns false.
   */
  public static boolean isTransient(String key)
  {
    try
    {
      return transientMap.get(key).equals("transientOnly");
    } catch (NullPointerException e) {}
    return false;
  }
  
  /**
   * True for keys in either the sync-ignore map or the transient map.
   */
  public static boolean shouldIgnore(String key)
  {
    try
    {
      return (syncIgnoreMap.containsKey(key)) || (transientMap.containsKey(key));
    } catch (NullPointerException e) {}
    return false;
  }
  

  /**
   * Declaration order matters: hUnitToNUnitMap calls fixUnit, which reads unitMap, so unitMap must
   * be initialized first.
   */
  private static final HashMap<String, String> unitMap = unitMap();
  private static final HashMap<String, String> transientMap = transientMap();
  private static final HashMap<String, String> syncIgnoreMap = syncIgnoreMap();
  private static final HashMap<String, String> hUnitToNUnitMap = makeHaystackToNiagaraUnitMap();
  
  
  /**
   * Niagara unit names whose Haystack spelling cannot be produced by the character filtering in
   * fixUnit alone.
   */
  private static HashMap<String, String> unitMap() {
    HashMap<String, String> map = new HashMap();
    map.put("fl oz", "fl_oz");
    map.put("tR-hr", "tonrefhr");
    return map;
  }
  
  /**
   * Folio names for the write tags. The map is rebuilt on every call.
   */
  private static HashMap<String, String> prependMap() {
    HashMap<String, String> map = new HashMap();
    map.put("writeVal","niagaraWriteVal");
    map.put("writeLevel","niagaraWriteLevel");
    map.put("writeStatus","niagaraWriteStatus");
    map.put("writeErr","niagaraWriteErr");
    return map;
  }
  
  /**
   * Tags holding live values, such as connection, current, write, schedule and history state.
   */
  private static HashMap<String, String> transientMap()
  {
    HashMap<String, String> map = new HashMap();
    map.put("connState", "transientOnly");
    map.put("connStatus", "transientOnly");
    map.put("connErr", "transientOnly");
    
    map.put("curVal", "transientOnly");
    map.put("curStatus", "transientOnly");
    map.put("curErr", "transientOnly");
    
    map.put("writeVal", "transientOnly");
    map.put("writeLevel", "transientOnly");
    map.put("writeStatus", "transientOnly");
    map.put("writeErr", "transientOnly");
    
    map.put("nextTime", "transientOnly");
    map.put("nextVal", "transientOnly");
    
    map.put("hisStatus", "transientOnly");
    map.put("hisErr", "transientOnly");
    
    return map;
  }
  
  /**
   * Identity, display, history range and type tags.
   */
  private static HashMap<String, String> syncIgnoreMap()
  {
    HashMap<String, String> map = new HashMap();
    map.put("id", "ignore");
    map.put("dis", "ignore");
    map.put("navName", "ignore");
    map.put("history", "ignore");
    map.put("hisEnd", "ignore");
    map.put("hisSize", "ignore");
    map.put("hisStart", "ignore");
    map.put("kind", "ignore");
    map.put("type", "ignore");
    map.put("ordInSession", "ignore");
    return map;
  }
  
  /**
   * Read only by getUnitsFromHaystack, after class loading has finished.
   */
  private static final UnitDatabase unitDb = UnitDatabase.getDefault();
  
  @Override
  public Type getType()
  {
    return TYPE;
  }
  
  public static final Type TYPE = Sys.loadType(BHaystackTagUtil.class);
  
  /**
   * Declared after TYPE because the logger name is built from TYPE's module name.
   */
  private static Logger log = Logger.getLogger(TYPE.getModule().getModuleName() + "." + TYPE);
  
}
