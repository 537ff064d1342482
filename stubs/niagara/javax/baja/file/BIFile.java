// Stand-in for the Niagara framework interface javax.baja.file.BIFile, written from this module's callers.
package javax.baja.file;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BIFile extends BIObject
{
  Type TYPE = Sys.loadType(BIFile.class);

  FilePath getFilePath();
  BFileSpace getFileSpace();
  InputStream getInputStream() throws IOException;
  OutputStream getOutputStream() throws IOException;
}
