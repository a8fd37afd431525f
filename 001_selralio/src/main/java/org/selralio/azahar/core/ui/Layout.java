package org.selralio.azahar.core.ui;

/**
 * <p>
 * A layout represents a class to calculate which is the exact position, in
 * pixels, of elements inside a panel. It is probably one of the most important
 * entities to build stylish interfaces. They allow aligning elements in the way
 * you want or even stacking them by layers.
 * </p>
 * <p>
 * One layout determines the size and the position of every component in the
 * panel that make use of it.
 * </p>
 * 
 * @see Panel
 * @see #layout(Panel)
 * @see #computeSize(Panel, int, int)
 */
public interface Layout {
    /**
     * Forces recalculation of positions and sizes of elements inside
     * <code>panel</code>. After this call, all components should have correct
     * position values.
     * 
     * @param panel
     *            The panel to apply components distribution of this layout
     *            object.
     */
    public void layout(Panel panel);
    /**
     * <p>
     * Computes the size of specified <code>panel</code> taking into account the
     * width hint and height hint.
     * </p>
     * <p>
     * A -1 value as one of the parameters means the size for that dimension
     * is calculated; otherwise the hint is used. That's because
     * <code>wHint = hHint = -1</code> will return the optimum value for
     * <code>panel</code> to be correctly displayed.
     * </p>
     * 
     * @param panel
     *            Panel to apply components distribution of this layout object.
     * @param wHint
     *            A suggested width.
     * @param hHint
     *            A suggested height.
     * @return A new {@link Point} that contains the recommended width and
     *         height based on the wHint and hHint.
     */
    public Point computeSize(Panel panel, int wHint, int hHint);
}
