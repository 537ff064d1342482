// Stand-in for the Niagara framework class com.tridium.ui.theme.Theme, written from this module's callers.
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;

public final class Theme
{
  public static TableTheme table() { return TABLE; }

  public static class TableTheme
  {
    public BBrush getGridBrush() { return BBrush.makeSolid(BColor.white); }
  }

  private static final TableTheme TABLE = new TableTheme();
}
