package com.galvito.haystack.util;

/**
 * A failure reported by a message's work. The messages report only its message text, where other
 * throwables are reported with their class name.
 */
public class MessageException extends Exception
{
  public MessageException(String msg)
  {
    super(msg);
  }

  public MessageException(String msg, Throwable cause)
  {
    super(msg, cause);
  }
}
