package com.galvito.haystack.export;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Debug mode options for an export.
 */
public class BHaystackExportDebugModeOptions
        extends BComponent
{

  ////////////////////////////////////////////////////////////////
  // Property "enabled"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code enabled} property.
   * @see #getEnabled
   * @see #setEnabled
   */
  public static final Property enabled = newProperty(0, false, null);
  
  /**
   * Get the {@code enabled} property.
   * @see #enabled
   */
  public boolean getEnabled() { return getBoolean(enabled); }
  
  /**
   * Set the {@code enabled} property.
   * @see #enabled
   */
  public void setEnabled(boolean v) { setBoolean(enabled, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "offset"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code offset} property.
   * @see #getOffset
   * @see #setOffset
   */
  public static final Property offset = newProperty(0, 0, null);
  
  /**
   * Get the {@code offset} property.
   * @see #offset
   */
  public int getOffset() { return getInt(offset); }
  
  /**
   * Set the {@code offset} property.
   * @see #offset
   */
  public void setOffset(int v) { setInt(offset, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "limit"
  ////////////////////////////////////////////////////////////////
  
  /**
   * Slot for the {@code limit} property.
   * @see #getLimit
   * @see #setLimit
   */
  public static final Property limit = newProperty(0, 0, null);
  
  /**
   * Get the {@code limit} property.
   * @see #limit
   */
  public int getLimit() { return getInt(limit); }
  
  /**
   * Set the {@code limit} property.
   * @see #limit
   */
  public void setLimit(int v) { setInt(limit, v, null); }

  //////////////////////////////////////////////////////////////
  // Type
  //////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  /**
   * Holds the debug settings shown under each export: enabled (default false), offset and limit
   * (both default 0).
   */
  public static final Type TYPE = Sys.loadType(BHaystackExportDebugModeOptions.class);
}
