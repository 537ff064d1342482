// Stand-in for the Niagara framework class javax.baja.workbench.mgr.folder.FolderModel, written from this module's callers.
package javax.baja.workbench.mgr.folder;

import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrModel;

/** A model whose rows may include folders of the given type. */
public class FolderModel extends MgrModel
{
  private final Type folderType;

  public FolderModel(BAbstractManager manager, Type folderType)
  {
    super(manager);
    this.folderType = folderType;
  }

  public Type getFolderType() { return folderType; }
}
