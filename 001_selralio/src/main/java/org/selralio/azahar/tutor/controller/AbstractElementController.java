/*
 * Contract for a named element that creates its buttons, refreshes its view and saves.
 */
package org.selralio.azahar.tutor.controller;

abstract public class AbstractElementController {

	abstract public String getName();

	abstract public void createButtons();

	abstract public void refreshView();

	abstract public void save();

}
