package com.galvito.haystack.util;

/**
 * A unit of work for the Haystack message queue. Messages with equal coalesce keys are merged
 * while queued, and urgent ones run before normal ones.
 */
public interface Message
{
  /** Does the work of the message on the calling thread. */
  void execute();

  /** Key that identifies repeats of this message; it is kept in a TreeMap, so keys must compare. */
  String getCoalesceKey();

  boolean isUrgent();
}
