package com.galvito.haystack.message;

import com.galvito.haystack.alarm.folio.BHaystackSparkAlarmRouter;

public class SparkPollMessage extends AbstractMessage implements Runnable
{

  /**
   * Construct with the alarm router.
   */
  public SparkPollMessage(BHaystackSparkAlarmRouter router)
  {
    this.router = router;
  }

  public void run()
  {
    execute();
  }

  public void execute()
  {
    try
    {
      // Polling is set before the call and cleared in finally, so it never stays true after a
      // failure.
      router.getHealth().setPolling(true);
      router.performPoll();
      router.getHealth().pollSuccess();
      
    } // end try
    catch (Exception e)
    {
      // The failure is recorded in health, and no exception leaves execute.
      router.getHealth().pollFail(e);
      e.printStackTrace();
      
    } // end  try ... catch
    finally
    {
      router.getHealth().setPolling(false);
    } // end try ... catch
    
  } // end execute

  public String getCoalesceKey()
  {
    return router.toPathString() + "-Poll";
  }

  public boolean isUrgent()
  {
    return urgent;
  }

  private BHaystackSparkAlarmRouter router;

  // indicates urgent poll mode
  private boolean urgent = true;

} // end SparkPollMessage
