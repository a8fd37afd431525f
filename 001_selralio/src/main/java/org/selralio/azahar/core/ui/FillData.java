package org.selralio.azahar.core.ui;

/**
 * Layout data that {@link FillLayout} puts on a component without one. The
 * size of the component is asked to the component itself with the hints the
 * layout gives.
 */
final class FillData extends LayoutData {
	Point computeSize(Component component, int wHint, int hHint) {
		return component.computeSize(wHint, hHint);
	}
}
