package com.galvito.haystack.util;

import com.galvito.haystack.BHaystackNetwork;

import java.util.ArrayList;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * HaystackMessageQueue
 * 
 */              
public class BHaystackMessageQueue
   extends BComponent
   implements Runnable
{

  //region Property "normalMessages"

  /**
   * Slot for the {@code normalMessages} property.
   * @see com.galvito.haystack.util.BHaystackMessageQueue#getNormalMessages
   * @see com.galvito.haystack.util.BHaystackMessageQueue#setNormalMessages
   */
  public static final Property normalMessages = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);

  /**
   * Get the {@code normalMessages} property.
   * @see com.galvito.haystack.util.BHaystackMessageQueue#normalMessages
   */
  public int getNormalMessages() { return getInt(normalMessages); }

  /**
   * Set the {@code normalMessages} property.
   * @see com.galvito.haystack.util.BHaystackMessageQueue#normalMessages
   */
  public void setNormalMessages(int v) { setInt(normalMessages, v, null); }

  //endregion Property "normalMessages"

  //region Property "urgentMessages"

  /**
   * Slot for the {@code urgentMessages} property.
   * @see com.galvito.haystack.util.BHaystackMessageQueue#getUrgentMessages
   * @see com.galvito.haystack.util.BHaystackMessageQueue#setUrgentMessages
   */
  public static final Property urgentMessages = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);

  /**
   * Get the {@code urgentMessages} property.
   * @see com.galvito.haystack.util.BHaystackMessageQueue#urgentMessages
   */
  public int getUrgentMessages() { return getInt(urgentMessages); }

  /**
   * Set the {@code urgentMessages} property.
   * @see com.galvito.haystack.util.BHaystackMessageQueue#urgentMessages
   */
  public void setUrgentMessages(int v) { setInt(urgentMessages, v, null); }

  //endregion Property "urgentMessages"

  //region Action "clear"

  /**
   * Slot for the {@code clear} action.
   * Clear out the queue
   * @see com.galvito.haystack.util.BHaystackMessageQueue#clear()
   */
  public static final Action clear = newAction(Flags.HIDDEN, null);

  /**
   * Invoke the {@code clear} action.
   * @see com.galvito.haystack.util.BHaystackMessageQueue#clear
   */
  public void clear() { invoke(clear, null, null); }

  //endregion Action "clear"

  //region Action "dump"

  /**
   * Slot for the {@code dump} action.
   * @see com.galvito.haystack.util.BHaystackMessageQueue#dump()
   */
  public static final Action dump = newAction(0, null);

  /**
   * Invoke the {@code dump} action.
   * @see com.galvito.haystack.util.BHaystackMessageQueue#dump
   */
  public void dump() { invoke(dump, null, null); }

  //endregion Action "dump"

  //region Action "urgentToNormal"

  /**
   * Slot for the {@code urgentToNormal} action.
   * Change all messages in urgent queue to normal
   * @see com.galvito.haystack.util.BHaystackMessageQueue#urgentToNormal()
   */
  public static final Action urgentToNormal = newAction(Flags.HIDDEN, null);

  /**
   * Invoke the {@code urgentToNormal} action.
   * @see com.galvito.haystack.util.BHaystackMessageQueue#urgentToNormal
   */
  public void urgentToNormal() { invoke(urgentToNormal, null, null); }

  //endregion Action "urgentToNormal"

  //region Type

  /** @return the static {@code Type} instance. */
  @Override
  public Type getType() { return TYPE; }

  /** The static {@code Type} instance representing this class. */
  public static final Type TYPE = Sys.loadType(BHaystackMessageQueue.class);

  //endregion Type

  public void doClear()
   {
      // Each queue is cleared together with its coalesce table under the queue's lock, so the
      // table, the list and the count property stay consistent.
      synchronized(normalQueue)
      {
         normalQueue.clear();
         normalTable.clear();
         setNormalMessages(0);
      }
      synchronized(urgentQueue)
      {
         urgentQueue.clear();
         urgentTable.clear();
         setUrgentMessages(0);
      }
   }
  
  public void doDump()
  {
    int len = 0;
    System.out.println("\nMessage queue dump:");
    synchronized(urgentQueue){
      System.out.println("Urgent message queue:");
      len = urgentQueue.size();
      
      for(int i = 0; i < len; i++)
        System.out.println(urgentQueue.get(i));
    }
    synchronized(normalQueue){
      System.out.println("Normal message queue:");
      len = normalQueue.size();

      for(int i = 0; i < len; i++)
        System.out.println(normalQueue.get(i));
    }
 }

   public void doUrgentToNormal()
   {
      ArrayList tmp = new ArrayList();
      synchronized(urgentQueue)
      {
         // The urgent table must be emptied before re-queuing. Otherwise enqueueNormal would find
         // every key still pending as urgent and drop it.
         tmp.addAll(urgentQueue);
         urgentQueue.clear();
         urgentTable.clear();
         setUrgentMessages(0);
      }
      int len = tmp.size();
      for(int i = 0; i < len; i++)
         enqueueNormal((Message)tmp.get(i));
   }

   public void enqueue(Message message)
   {
      // Messages are ignored while the component is not running.
      if(!isRunning()) return;
      if (message.isUrgent())
        enqueueUrgent(message);
      else
        enqueueNormal(message);

      // The queue itself is handed to the network as the runnable. Each run executes at most one
      // message.
      getHaystackNetwork().enqueue(this);
   }

   public BHaystackNetwork getHaystackNetwork() { return (BHaystackNetwork)getParent(); }

   public Logger getLogger()
   {
      if(log == null){
        try {
          // The logger name is derived from the network's logger. If that fails, the network's own
          // logger is used.
          log = Logger.getLogger(getHaystackNetwork().getLogger().getName() + "-MessageQueue");
        } catch (Exception x) {
          log = getHaystackNetwork().getLogger();
        }
      }
      return log;
   }

   public void run()
   {
      Message message;
      // Only one run proceeds at a time. A concurrent call returns at once without taking a
      // message.
      synchronized(this)
      {
         if(running) return;
         running = true;
         message = null;
      }
      try
      {
         // Urgent messages always go first. The normal queue is read only when no urgent message
         // is pending.
         synchronized(urgentQueue)
         {
            if (urgentQueue.size() > 0)
               message = (Message)urgentQueue.remove(0);

            if (message != null)
            {
               // Removing the coalesce key lets a new message with the same key be queued again
               // while this one executes.
               urgentTable.remove(message.getCoalesceKey());
               setUrgentMessages(urgentQueue.size());
            }
         }

         if (message == null)
         {
            synchronized(normalQueue)
            {
               if (normalQueue.size() > 0)
                  message = (Message)normalQueue.remove(0);

               if (message != null)
               {
                  normalTable.remove(message.getCoalesceKey());
                  setNormalMessages(normalQueue.size());
               }
            }
         }
         
         if(message != null){
           getLogger().fine(message.toString());
           message.execute();
         }
      }
      finally
      {
         // The flag is cleared even if execute throws. The queue reschedules itself only after
         // taking a message, so an empty queue stays idle until the next enqueue.
         running = false;
         if (message != null)
            getHaystackNetwork().enqueue(this);
      }
   }
   
   @Override
   public void stopped() throws Exception
   {
      // Stopping discards every pending message in both queues.
      this.clear();
      super.stopped();
   }

   private void enqueueNormal(Message message)
   {
      synchronized(urgentQueue)
      {
         // A normal message whose key is already pending as urgent is dropped.
         if (urgentTable.get(message.getCoalesceKey()) != null)
            return;
      }
      
      synchronized(normalQueue)
      {
         // A message with a key that is already pending is dropped, and the earlier message keeps
         // its place. Keys must be mutually comparable for the TreeMap.
         if (normalTable.get(message.getCoalesceKey()) != null)
            return;
   
         normalTable.put(message.getCoalesceKey(), message);
         normalQueue.add(message);
         setNormalMessages(normalQueue.size());
      }
   }

   private void enqueueUrgent(Message message)
   {
      synchronized(urgentQueue)
      {
         // A duplicate key is dropped, so the first urgent message with that key keeps its
         // position.
         if (urgentTable.get(message.getCoalesceKey()) != null)
            return;
         
         urgentTable.put(message.getCoalesceKey(), message);
         urgentQueue.add(message);
         setUrgentMessages(urgentQueue.size());
      }
   }

   private ArrayList normalQueue = new ArrayList();
   private TreeMap normalTable = new TreeMap();
   private boolean running = false;
   private ArrayList urgentQueue = new ArrayList();
   private TreeMap urgentTable = new TreeMap();
   private Logger log;
}
