// Stand-in for the Niagara framework class javax.baja.nre.platform.RuntimeProfile, written from this module's callers.
package javax.baja.nre.platform;

public enum RuntimeProfile
{
  rt, ux, wb, se, doc
}
