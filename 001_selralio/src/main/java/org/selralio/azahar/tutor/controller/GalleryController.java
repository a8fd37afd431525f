/*
 * Element controller for the gallery view: it adds no buttons and saves nothing, and each
 * refreshView call only passes the refresh on to its view.
 */
package org.selralio.azahar.tutor.controller;

import org.selralio.azahar.tutor.view.AbstractGalleryView;

public class GalleryController extends AbstractElementController {

	private final AbstractGalleryView view;
	
	public GalleryController(AbstractGalleryView view) {
		this.view = view;
	}
	
	/**
	 * @see org.selralio.azahar.tutor.controller.AbstractElementController#createButtons()
	 */
	public void createButtons() {
		// nothing
	}
	
	/**
	 * @see org.selralio.azahar.tutor.controller.AbstractElementController#getName()
	 */
	public String getName() {
		// This fixed name is the key under which the controller is found when its element is
		// selected.
		return "gallery";
	}
	

	/**
	 * @see org.selralio.azahar.tutor.controller.AbstractElementController#save()
	 */
	public void save(){
		//nothing
	}
	
	/**
	 * @see org.selralio.azahar.tutor.controller.AbstractElementController#refreshView()
	 */
	public void refreshView() {
		view.refresh();
	}

}
