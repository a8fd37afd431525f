package org.selralio.azahar.core.ui.panel;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.GridCenterLayout;
import org.selralio.azahar.core.ui.IPlayable;
import org.selralio.azahar.core.ui.Layout;
import org.selralio.azahar.core.ui.Panel;

/**
 * A {@link GroupPanel} holds pictos within a single Panel.<br>
 * This Panel groups a set of icons together to make them logically related.<br>
 * 
 */
public class GroupPanel extends EmptyPanel implements IPlayable {
  protected final Data data;

  /**
   * Grid settings for the GroupPanel layout. A key missing from the Config defaults to 1.
   */
  public static class Data {
    public static final String KEY_MAX_COLUMNS = "maxColumns"; //$NON-NLS-1$
    public static final String KEY_MAX_ROWS    = "maxRows"; //$NON-NLS-1$
    public static final String KEY_LAYOUT      = "layout"; //$NON-NLS-1$

    /* layouts */
    protected int    maxCols;
    protected int    maxRows;
    protected int    panelLayout;

    public Data(int layout, int maxCols, int maxRows) {
      this.maxCols = maxCols;
      this.maxRows = maxRows;
      this.panelLayout = layout;
    }

    public Data(Config config) {
      maxCols = config.getIntValue(KEY_MAX_COLUMNS, 1);
      maxRows = config.getIntValue(KEY_MAX_ROWS, 1);
      panelLayout = config.getIntValue(KEY_LAYOUT, 1);
    }
  }

  public GroupPanel(Panel parent, Data data) {
    super(parent);
    this.data = data;
    // createLayout reads data, so data must be assigned before this call.
    setLayout(createLayout());
  }

  public void syncPlay() throws InterruptedException {
    /*
     * Play each playable child in turn, waiting 250ms between subsequent
     * clips of the group. Note that not all the children implement the
     * IPlayable interface.
     */
    for (int i = 0; i < getNumberOfChildren(); i++) {
      // Children that are not IPlayable are skipped with no pause. The 250 ms sleep also follows
      // the last playable child, so the call returns about 250 ms after that clip ends. It blocks
      // the calling thread throughout.
      if (getChild(i) instanceof IPlayable) {
        ((IPlayable) getChild(i)).syncPlay();
        Thread.sleep(250);
      }
    }
  }

  private Layout createLayout() {
    return new GridCenterLayout(data.panelLayout, data.maxCols, data.maxRows);
  }
}
