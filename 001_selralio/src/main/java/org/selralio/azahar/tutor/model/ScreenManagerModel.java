/*
 * Holds the tutor's screen settings in a Config loaded once from the ScreenManager store and
 * exposes each setting as a typed getter and setter pair. Getters read the in-memory Config on
 * every call. Setters write into it and raise the modified flag, so changes stay in memory until
 * save is called and the store write succeeds. Picto settings are stored as names and are looked
 * up through the shared PictoBase each time they are read.
 */
package org.selralio.azahar.tutor.model;

import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Color;

public class ScreenManagerModel {
    /**
     * Name given to XMLConfig for both load and save, so the constructor and save use the same
     * store.
     */
    private static final String FILENAME = "ScreenManager";

    /**
     * Text-case codes in the int range of the type_text settings; setTypeTextGlobal and
     * setTypeTextNavigation store whatever int they receive without comparing it with these.
     */
    public static final int TYPE_TEXT_UPPERCASE = 1;
    public static final int TYPE_TEXT_LOWERCASE = 2;
    public static final int TYPE_TEXT_FREECASE = 3;

    /**
     * Starts false, so a freshly loaded model reports no changes. Any setter sets it to true, and
     * it stays true until a save succeeds.
     */
    private boolean modified;
    private final Config config;

    public boolean isModified() {
        return modified;
    }

    /**
     * The Config is loaded only here; every getter, setter and save afterwards works on this same
     * instance.
     */
    public ScreenManagerModel() {
        this.config = getConfig();
    }

    /**
     * Clears modified only when XMLConfig.save returns true; on a false return the flag stays set,
     * so isModified still reports the unsaved changes.
     */
    public void save() {
        if(XMLConfig.save(config, FILENAME))
            modified = false;
    }

    private Config getConfig() {
        return XMLConfig.load(FILENAME);
    }

    /**
     * Method names here differ from the stored key strings, so any new or renamed setting must
     * keep its getter and setter on the same literal key.
     */
    public boolean getGuide() {
        return config.getBoolValue("useTEACCH");
    }

    public void setGuide(boolean value) {
        config.setBoolValue("useTEACCH", value);
        modified = true;
    }

    public int getScannerWaitTime() {
        return config.getIntValue("scannerWaitTime");
    }

    public void setScannerWaitTime(int value) {
        config.setIntValue("scannerWaitTime", value);
        modified = true;
    }

    /**
     * Calls the two-argument getValue with a fallback string of three semicolon-separated numbers,
     * then Color.parseColor turns the text into a Color. setFrameColor stores value.toString(), so
     * that text is what this method parses on the next read.
     */
    public Color getFrameColor() {
        return Color.parseColor(config.getValue("frameColor", "243;153;15"));
    }

    /**
     * toString is called directly on value, so a null Color throws NullPointerException before the
     * flag changes.
     */
    public void setFrameColor(Color value) {
        config.setValue("frameColor", value.toString());
        modified = true;
    }

    public boolean getStepTeacchNavigation() {
        return config.getBoolValue("steps_teacch_navigation");
    }

    public void setStepTeacchNavigation(boolean value) {
        config.setBoolValue("steps_teacch_navigation", value);
        modified = true;
    }

    public boolean getStartButton() {
        return config.getBoolValue("start_button");
    }

    public void setStartButton(boolean value) {
        config.setBoolValue("start_button", value);
        modified = true;
    }

    public boolean getBackButton() {
        return config.getBoolValue("back_button");
    }

    public void setBackButton(boolean value) {
        config.setBoolValue("back_button", value);
        modified = true;
    }

    public boolean getTransitionsOptions() {
        return config.getBoolValue("transitions");
    }

    public void setTransitionsOptions(boolean value) {
        config.setBoolValue("transitions", value);
        modified = true;
    }

    /**
     * Reads the stored picto name and resolves it through the PictoBase singleton on every call
     * instead of keeping a Picto here.
     */
    public Picto getStartPicto() {
        return PictoBase.getInstance().getPicto(config.getValue("start_picto"));
    }

    /**
     * Takes a picto name rather than a Picto, which is the form getStartPicto reads back and
     * resolves.
     */
    public void setPictoStart(String pictoStart) {
        config.setValue("start_picto", pictoStart);
        modified = true;
    }

    public Picto getBackPicto() {
        return PictoBase.getInstance().getPicto(config.getValue("back_picto"));
    }

    public void setPictoBack(String pictoBack) {
        config.setValue("back_picto", pictoBack);
        modified = true;
    }

    public boolean getTextImageGlobal() {
        return config.getBoolValue("text_image_global");
    }

    public void setTextImageGlobal(boolean value) {
        config.setBoolValue("text_image_global", value);
        modified = true;
    }

    public boolean getUpTextGlobal() {
        return config.getBoolValue("up_text_global");
    }

    public void setUpTextGlobal(boolean value) {
        config.setBoolValue("up_text_global", value);
        modified = true;
    }

    /**
     * Returns the raw int stored under type_text_global; compare it with the TYPE_TEXT constants
     * to get the case mode.
     */
    public int getTypeTextGlobal() {
        return config.getIntValue("type_text_global");
    }

    public void setTypeTextGlobal(int value) {
        config.setIntValue("type_text_global", value);
        modified = true;
    }

    public boolean getTextImageNavigation() {
        return config.getBoolValue("text_image_navigation");
    }

    public void setTextImageNavigation(boolean value) {
        config.setBoolValue("text_image_navigation", value);
        modified = true;
    }

    public boolean getUpTextNavigation() {
        return config.getBoolValue("up_text_navigation");
    }

    public void setUpTextNavigation(boolean value) {
        config.setBoolValue("up_text_navigation", value);
        modified = true;
    }

    public int getTypeTextNavigation() {
        return config.getIntValue("type_text_navigation");
    }

    public void setTypeTextNavigation(int value) {
        config.setIntValue("type_text_navigation", value);
        modified = true;
    }

    public boolean getTouchNavigation() {
        return config.getBoolValue("touch_navigation");
    }

    public void setTouchNavigation(boolean value) {
        config.setBoolValue("touch_navigation", value);
        modified = true;
    }

    public boolean getUseTeacchHand() {
        return config.getBoolValue("useTeacchHand");
    }

    public void setUseTeacchHand(boolean value) {
        config.setBoolValue("useTeacchHand", value);
        modified = true;
    }
}
