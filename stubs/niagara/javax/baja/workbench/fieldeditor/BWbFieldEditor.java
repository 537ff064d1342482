// Stand-in for the Niagara framework class javax.baja.workbench.fieldeditor.BWbFieldEditor, written from this module's callers.
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

/**
 * Edits one value. loadValue hands the value to doLoadValue, saveValue asks doSaveValue for the
 * edited value. The plain editor (makeFor) keeps the value it was given.
 */
public class BWbFieldEditor extends BWidget
{
  public static final Topic pluginModified = newTopic(0);
  public static final Topic actionPerformed = newTopic(0);
  public static final Action setModified = newAction(0);

  public static final Type TYPE = Sys.loadType(BWbFieldEditor.class);
  public Type getType() { return TYPE; }

  private BObject value;
  private boolean modified;
  private boolean readonly;

  /**
   * The value argument is ignored and a plain editor is always returned, unlike Niagara, whose
   * makeFor picks the editor registered for the value's type.
   */
  public static BWbFieldEditor makeFor(BObject value) { return new BWbFieldEditor(); }

  public final void loadValue(BObject value) { loadValue(value, (Context)null); }
  public final void loadValue(BObject value, BFacets facets) { loadValue(value, new BasicContext(facets)); }

  public final void loadValue(BObject value, Context cx)
  {
    this.value = value;
    try
    {
      doLoadValue(value, cx);
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e);
    }
    modified = false;
  }

  public final BObject saveValue() throws Exception
  {
    value = doSaveValue(value, null);
    modified = false;
    return value;
  }


  protected void doLoadValue(BObject value, Context cx) throws Exception {}
  protected BObject doSaveValue(BObject value, Context cx) throws Exception { return value; }

  public void doSetModified()
  {
    modified = true;
    fire(pluginModified, null, null);
  }
  public boolean isModified() { return modified; }

  public boolean isReadonly() { return readonly; }
  public void setReadonly(boolean readonly)
  {
    this.readonly = readonly;
    doSetReadonly(readonly);
  }
  protected void doSetReadonly(boolean readonly) {}

  public void setContent(BWidget content)
  {
    if (get("content") != null) remove("content");
    add("content", content);
  }
}
