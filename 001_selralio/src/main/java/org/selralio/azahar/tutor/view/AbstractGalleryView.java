package org.selralio.azahar.tutor.view;

/**
 * Base class for gallery element views.
 */
public abstract class AbstractGalleryView extends AbstractElementView
{
}
