/*
 * Runs one hierarchy export and uses the health exporting flag as a guard, so a run that starts
 * while another is in progress returns at once. The flag and start time are set before
 * performExport. The flag is cleared in finally whatever the result, and exportOk or exportFail
 * reports the outcome.
 */
package com.galvito.haystack.message;

import com.galvito.haystack.export.BHaystackHierarchyExport;

import javax.baja.sys.BAbsTime;

public class HierarchyExportMessage
    extends AbstractMessage
    implements Runnable
{

  public HierarchyExportMessage(BHaystackHierarchyExport export)
  {
    this.export = export;
  }

  public void run()
  {
    // The guard is checked only in run, so calling execute directly bypasses it.
    if (export.getHealth().getExporting())
    {
      return;
    } // end if
    
    execute();
  } // end run

  public void execute()
  {
    export.getLogger().fine("Executing Export: " + export.getNavOrd());
    try
    {
      export.getHealth().setExporting(true);
      export.getHealth().setLastExportStart(BAbsTime.now());
      export.performExport();
      export.exportOk();

    } // end try
    catch (Exception e)
    {
      e.printStackTrace();
      export.exportFail(e);
    } 
    finally
    {
      // Clearing the flag in finally keeps a failed export from blocking every later run.
      export.getHealth().setExporting(false);
      export.getLogger().fine("Export Execution ended: " + export.getNavOrd());
    } // end try ... catch

  } // end execute

  public String getCoalesceKey()
  {
    return export.toPathString() + "-Export";
  } // end getCoalesceKey

  public boolean isUrgent()
  {
    return true;
  } // end isUrgent

  private BHaystackHierarchyExport export;

} // end class HierarchyExportMessage
