package org.selralio.azahar.core.ui.panel;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.ui.IPlayable;
import org.selralio.azahar.core.ui.Panel;

/**
 * A {@link IconPanel} holds pictos within a single Panel.<br>
 * This Panel groups a set of icons together to make them logically related.<br>
 * 
 */
public abstract class IconPanel extends EmptyPanel implements IPlayable {
  /**
   * Subclasses may store a Data subclass here and cast it back, as IconPanelDef does.
   */
  protected final Data data;

  public static class Data {
    public static final String KEY_LAYOUT     = "layout"; //$NON-NLS-1$

    public Data(int layout) {
      this.layout = layout;
    }

    public Data(Config config) {
      // A missing layout key defaults to 1.
      layout = config.getIntValue(KEY_LAYOUT, 1);
    }

    /* layouts */
    public int layout;
    
  }

  public IconPanel(Panel parent, Data data) {
    // Keeps the FillLayout set by EmptyPanel. Subclasses set their own layout.
    super(parent);
    this.data = data;
  }

  public void syncPlay() throws InterruptedException {
    /*
     * Play each playable child in turn, waiting 250ms between subsequent
     * clips of the group. Note that not all the children implement the
     * IPlayable interface.
     */
    for (int i = 0; i < getNumberOfChildren(); i++) {
      if (getChild(i) instanceof IPlayable) {
        ((IPlayable) getChild(i)).syncPlay();
        // The pause also follows the last playable child.
        Thread.sleep(250);
      }
    }
  }

}
