// Stand-in for the Niagara framework class javax.baja.file.BFileSpace, written from this module's callers.
package javax.baja.file;

import java.io.File;
import java.io.IOException;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** The station home's files. */
public class BFileSpace extends BObject
{
  public static final Type TYPE = Sys.loadType(BFileSpace.class);

  private final File root;

  public BFileSpace(File root) { this.root = root; }

  public Type getType() { return TYPE; }

  /** The file at the path, created (with its folders) when missing. */
  public BIFile makeFile(FilePath path) throws IOException
  {
    File f = new File(root, path.getRelative());
    if (f.getParentFile() != null) f.getParentFile().mkdirs();
    if (!f.exists()) f.createNewFile();
    return new BLocalFile(f);
  }
}
