package com.galvito.haystack.message;

import com.galvito.haystack.enums.BHaystackDatabaseEnum;
import com.galvito.haystack.export.BHaystackHierarchyExport;
import com.galvito.haystack.util.BHaystackExportThreadPool;
import com.galvito.haystack.util.BHaystackTagUtil;

import java.util.Iterator;
import java.util.Map;

import javax.baja.hierarchy.BLevelElem;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;

import org.projecthaystack.HDict;
import org.projecthaystack.HDictBuilder;
import org.projecthaystack.HHisItem;
import org.projecthaystack.HRef;
import org.projecthaystack.HRemove;
import org.projecthaystack.HTimeZone;

/**
 * Encodes the tags of a hierarchy element into a new Haystack record and
 * syncs it against the existing record, if one is given.
 */
public class HaystackElemEncodeMessage
    implements Runnable
{

  /**
   * Holds only the finished flag. No export, element or existing record is set.
   */
  public HaystackElemEncodeMessage(boolean finished)
  {
    this.finished = finished;
  }

  public HaystackElemEncodeMessage(BHaystackHierarchyExport export, BLevelElem elem, HDict eRec)
  {
    this.export = export;
    this.elem = elem;
    this.eRec = eRec;
    this.finished = false;
  }

  /**
   * run() reports failure through error rather than by throwing an Exception. finished is set in
   * finally, so it becomes true even if an Error escapes.
   */
  public void run()
  {
    try
    {
      encodeTags();

    } // end try
    catch (Exception x)
    {
      error = true;
      BHaystackExportThreadPool threadPool = export.getExports().getThreadPool();
      if (threadPool.getDebug())
      {
        System.out.println("Tag Encoding Error For: " + elem.getEntityOrd());
        x.printStackTrace();
      } // end if
    } // end try ... catch
    finally
    {
      finished = true;
    } // end finally

  } // end run

  /**
   * Builds nRec from the element's component in this order: tags minus exclusions, relations, then
   * mod for folio databases. It then syncs the result against eRec.
   */
  private void encodeTags()
  {
    BObject obj = elem.getEntityOrd().get();
    if (!(obj instanceof BComponent))
    {
      throw new RuntimeException("Unable to resolve element component");
    }
    BComponent c = ((BComponent) obj);

    HDictBuilder dictBuilder = new HDictBuilder();
    BFacets exclusionTags = export.getExclusionTags();
    // When global exclusions are enabled, they are combined with this export's own exclusion tags.
    if (export.getUseGlobalExclusionTags())
    {
      BFacets globalExclusion = export.getExports().getGlobalExclusionTags();
      exclusionTags = BFacets.make(globalExclusion, exclusionTags);

    } // end if

    // eRec != null tells the encoder whether a record already exists.
    BHaystackTagUtil.encodeTags(dictBuilder, c, eRec != null, exclusionTags,
        (BHaystackDatabaseEnum) export.getDevice().getDatabase());

    // the record id follows the export's prependId
    if (dictBuilder.has("id")) dictBuilder.add("id", HRef.make(export.getExportId(c)));

    BHaystackTagUtil.encodeRelations(dictBuilder, c, export.getInheritRelations());
    
    if(export.getDevice().getDatabase().equals(BHaystackDatabaseEnum.folio))
      BHaystackTagUtil.encodeMod(dictBuilder, eRec);

    // generate the new tags
    nRec = dictBuilder.toDict();

    // complete sync of old tags, existing tags and new tags
    syncTags();
  }

  /**
   * With no existing record, nRec is kept as built. Otherwise every eRec tag that is not excluded
   * and not in nRec is added as HRemove. The time-zone override applies in both cases.
   */
  private void syncTags()
  {
    if (eRec != null)
    {

      // Identical records need no removal markers.
      if (!eRec.equals(nRec))
      {

        HDictBuilder b = new HDictBuilder();
        b.add(nRec);

        boolean hasHis = nRec.has("his");

        // mark existing tags that are neither excluded nor in the new record for removal
        Iterator it = eRec.iterator();
        while (it.hasNext())
        {
          Map.Entry entry = (Map.Entry) it.next();

          String key = (String) entry.getKey();
          BObject globalTag = null;
          if (export.getUseGlobalExclusionTags())
            globalTag = export.getExports().getGlobalExclusionTags().get(key);
          BObject localTag = export.getExclusionTags().get(key);
          if (localTag == null && globalTag == null && !nRec.has(key))
          {
            // check the history key
            if (!hasHis || (!key.startsWith("his") && !key.equals("tz")))
              b.add(key, HRemove.VAL);
          }

        } // end while

        nRec = b.toDict();

      } // end if

    } // end if

    if (export.getUseTimeZone())
    {
      nRec = export.overrideTimeZone(nRec);
    } // end if
  }

  public boolean finished = false;
  public boolean error = false;

  private BHaystackHierarchyExport export;
  public BLevelElem elem;
  public HDict eRec;
  public HDict nRec;
  private HHisItem[] records;
  private HTimeZone hTz;

} // end class HaystackElemEncodeMessage
