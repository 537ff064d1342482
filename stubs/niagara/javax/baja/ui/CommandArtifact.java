// Stand-in for the Niagara framework interface javax.baja.ui.CommandArtifact, written from this module's callers.
package javax.baja.ui;

/** What a command leaves behind (for undo); the module's commands return none. */
public interface CommandArtifact
{
}
