package com.galvito.haystack.server;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Holds the global hierarchy export settings in its single hierarchyExports child.
 */
public class BHaystackExportTable extends BComponent {
    /*-
    class BHaystackExportTable
    {
      properties
      {
          // Global hierarchy export settings
          hierarchyExports: BHaystackHierarchyExports
              default { }
      }
    }
    -*/

    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "hierarchyExports"

  /**
   * Slot for the {@code hierarchyExports} property.
   * @see #getHierarchyExports
   * @see #setHierarchyExports
   */
  public static final Property hierarchyExports = newProperty(0, new BHaystackHierarchyExports(), null);
  
  /**
   * Get the {@code hierarchyExports} property.
   * @see #hierarchyExports
   */
  public BHaystackHierarchyExports getHierarchyExports() { return (BHaystackHierarchyExports)get(hierarchyExports); }
  
  /**
   * Set the {@code hierarchyExports} property.
   * @see #hierarchyExports
   */
  public void setHierarchyExports(BHaystackHierarchyExports v) { set(hierarchyExports, v, null); }
  
  //endregion Property "hierarchyExports"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHaystackExportTable.class);

  //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    public boolean isParentLegal(BComponent parent) {
        // It may only be placed under a BHaystackLocalDevice, and the framework refuses any other
        // parent.
        return (parent instanceof BHaystackLocalDevice);
    }
}
