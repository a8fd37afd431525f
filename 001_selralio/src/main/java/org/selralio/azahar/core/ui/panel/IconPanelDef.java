/*
 * Extends the icon panel's data with maximum columns and rows and a cell size, then lays the panel
 * out with a GridCenterLayout built from those five values. The Config constructor reads the
 * layout through the superclass and defaults the column and row limits to Integer.MAX_VALUE. It
 * leaves the cell size at zero. The three-argument constructor passes -1 for both cell dimensions.
 */
package org.selralio.azahar.core.ui.panel;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.GridCenterLayout;
import org.selralio.azahar.core.ui.Layout;
import org.selralio.azahar.core.ui.Panel;

public class IconPanelDef extends IconPanel {
  public static class Data extends IconPanel.Data {
    public static final String KEY_MAX_COLUMNS = "maxColumns"; //$NON-NLS-1$
    public static final String KEY_MAX_ROWS    = "maxRows"; //$NON-NLS-1$

    /* layouts */
    public int    maxCols;
    public int    maxRows;

    /* icon size */
    public int    cellWidth;
    public int    cellHeight;

    public Data(int layout, int maxCols, int maxRows) {
      this(layout, maxCols, maxRows, -1, -1);
    }

    public Data(Config config) {
      super(config);
      maxCols = config.getIntValue(KEY_MAX_COLUMNS, Integer.MAX_VALUE);
      maxRows = config.getIntValue(KEY_MAX_ROWS, Integer.MAX_VALUE);
    }

    public Data(int layout, int maxCols, int maxRows, int cellWidth, int cellHeight) {
      super(layout);
      this.maxCols = maxCols;
      this.maxRows = maxRows;
      this.cellWidth = cellWidth;
      this.cellHeight = cellHeight;
    }
  }

  public IconPanelDef(Panel parent, Data data) {
    super(parent, data);
    setLayout(createLayout());
  }

  private Layout createLayout() {
    // The cast holds because the constructor accepts only this subclass's Data.
    Data data = (Data) this.data;
    return new GridCenterLayout(data.layout, data.maxCols, data.maxRows, data.cellWidth, data.cellHeight);
  }
}
