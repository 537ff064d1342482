// Stand-in for the Niagara framework class javax.baja.file.FilePath, written from this module's callers.
package javax.baja.file;

/** A file path; "!a/b" is relative to the station home. */
public class FilePath
{
  private final String body;

  public FilePath(String body) { this.body = body; }

  /** The path below the station home, without the leading '!' or '/'. */
  public String getRelative()
  {
    String p = body.startsWith("!") ? body.substring(1) : body;
    while (p.startsWith("/")) p = p.substring(1);
    return p;
  }

  public String toString() { return body; }
}
