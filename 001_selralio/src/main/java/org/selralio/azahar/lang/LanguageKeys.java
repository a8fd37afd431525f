/*
 * Gathers the resource keys used to look up UI titles, messages and button labels in a
 * LanguageBundle. Every value is lowercase with underscores, which is the form
 * LanguageBundleImpl.getString turns any key into before the lookup. Fields of an interface are
 * implicitly public, static and final, so all of them behave the same whether or not the modifiers
 * are written.
 */
package org.selralio.azahar.lang;

public interface LanguageKeys {
   
    /**
     * Lacks the static modifier but is still a static constant, as every interface field is.
     */
    public final String TITLE_WARNING = "title_warning";
    
    public static final String APPLICATION_NAME = "application_name";
    
    public static final String APPLICATION_MAINMENU = "application_mainmenu";

    public static final String APPLICATION_NOTIFICATIONS = "application_notifications";
    
    public static final String TITLE_ERROR_LOADING_JAR = "title_error_loading_jar";
    
    public static final String TITLE_TUTOR_MODE_REMOVE_APPS = "title_tutor_mode_remove_apps";
    
    public static final String TITLE_TUTOR = "title_tutor";

    public static final String MESSAGE_ERROR_CORRUPTED_JAR = "message_error_corrupted_jar";
    
    public static final String MESSAGE_ERROR_JAR_IS_NOT_APP = "message_error_jar_is_not_app";
    
    public static final String MESSAGE_ERROR_OLD_APP_VERSION = "message_error_old_app_version";
    
    public static final String MESSAGE_ERROR_APP_REQUIRES_NEWER_AZAHAR = "message_error_app_requires_newer_azahar";
    
    public static final String LOADING = "loading";
    
    public static final String LABEL_NO_CAMERA_AVAILABLE = "label_no_camera_available";
    
    public static final String LABEL_BUTTON_YES = "label_button_yes";

    public static final String LABEL_BUTTON_NO = "label_button_no";

    /**
     * The four tutor-mode labels map to keys without the "label_" prefix, so bundle files must use
     * these exact strings.
     */
    public static final String LABEL_TUTOR_MODE_BTN_ACCEPT = "tutor_mode_btn_accept";

    public static final String LABEL_TUTOR_MODE_BTN_CANCEL = "tutor_mode_btn_cancel";

    public static final String LABEL_TUTOR_MODE_BTN_EXIT = "tutor_mode_btn_exit";
    
    public static final String LABEL_TUTOR_MODE_BTN_SAVE = "tutor_mode_btn_save";
}
