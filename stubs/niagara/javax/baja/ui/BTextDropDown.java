// Stand-in for the Niagara framework class javax.baja.ui.BTextDropDown, written from this module's callers.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;

/** A text field with a list of suggestions; its value is the field's text. */
public class BTextDropDown extends BDropDown
{
  public static final Topic valueModified = newTopic(0);

  public static final Type TYPE = Sys.loadType(BTextDropDown.class);
  public Type getType() { return TYPE; }

  private final BTextField editor = new BTextField();
  private boolean editable;

  public BTextDropDown() { this(true); }
  public BTextDropDown(boolean editable) { this.editable = editable; }

  public BTextField getEditor() { return editor; }
  public String getText() { return editor.getText(); }
  public void setText(String text) { editor.setText(text); }
}
