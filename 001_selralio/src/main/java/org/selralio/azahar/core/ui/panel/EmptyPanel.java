package org.selralio.azahar.core.ui.panel;

import org.selralio.azahar.core.ui.FillLayout;
import org.selralio.azahar.core.ui.Layout;
import org.selralio.azahar.core.ui.Panel;

/**
 * A panel whose children fill it through a FillLayout. Subclasses replace this layout after super
 * returns.
 */
public class EmptyPanel extends Panel {

  /**
   * Create an empty panel.
   * 
   * @param parent the parent panel.
   */
  public EmptyPanel(org.selralio.azahar.core.ui.Panel parent) {
    super(parent);
    setLayout(createLayout());
  }

  private Layout createLayout() {
    return new FillLayout();
  }

}
