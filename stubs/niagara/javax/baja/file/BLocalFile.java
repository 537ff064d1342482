// Stand-in for a Niagara station file (javax.baja.file): a java.io.File under the station home.
package javax.baja.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLocalFile extends BObject implements BIFile
{
  public static final Type TYPE = Sys.loadType(BLocalFile.class);

  private final File file;

  public BLocalFile(File file) { this.file = file; }

  public Type getType() { return TYPE; }
  public BFileSpace getFileSpace() { return new BFileSpace(Sys.getStationHome()); }

  public FilePath getFilePath()
  {
    String home = Sys.getStationHome().getAbsolutePath();
    String p = file.getAbsolutePath();
    return new FilePath(p.startsWith(home) ? "!" + p.substring(home.length()).replace(File.separatorChar, '/').replaceFirst("^/", "") : p);
  }

  public InputStream getInputStream() throws IOException { return new FileInputStream(file); }

  public OutputStream getOutputStream() throws IOException
  {
    if (file.getParentFile() != null) file.getParentFile().mkdirs();
    return new FileOutputStream(file);
  }

  public String toString() { return "file:" + getFilePath(); }
}
