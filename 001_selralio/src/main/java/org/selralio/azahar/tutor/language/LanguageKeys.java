package org.selralio.azahar.tutor.language;

/**
 * Todas las claves que será necesario usar en ficheros de idioma.
 */
public abstract class LanguageKeys implements org.selralio.azahar.lang.LanguageKeys
{
	// PREFIJOS Y SUFIJOS
	
	/**
	 * Prefijo de el texto de una condición de un estado
	 */
	public static final String KEY_CONDITION_PREFIX = "condition_";
	
	/**
	 * Prefijo de las claves de los parámetros de la GUI.
	 */
	public static final String KEY_PARAMETER_PREFIX = "parameter_";
	/**
	 * Prefijo de las claves de las teclas de acceso directo de la GUI.
	 */
	public static final String KEY_OPTION_PREFIX = "option_";
	
	/**
	 * Prefijo de las claves de los textos de los estados de un dominio.
	 */
	public static final String KEY_STATE_PREFIX = "state_";
	

	/**
	 * Prefijo de las claves de los grupos de listas de estados de un dominio.
	 */
	public static final String KEY_STATE_LIST_GROUP_PREFIX = KEY_STATE_PREFIX + "list_group_";
	
	/**
	 * Prefijo de las claves de los textos de la tabla de siguientes estados de un dominio.
	 */
	public static final String KEY_NEXT_STATES_GROUP_PREFIX = "next_states_group_";	
	
	/**
	 * Prefijo de las claves de las claves de los labels de show unique state.
	 */
	public static final String KEY_LABEL_SHOW_UNIQUE_STATE_PREFIX = "label_show_unique_state_";
	
	/**
	 * Prefijo de las claves de los títulos del popup de elegir estado.
	 */
	public static final String KEY_TITLE_DIALOG_CHOOSE_PREFIX = "title_dialog_choose_";
	
	/**
	 * Prefijo de las claves genéricas.
	 */
	public static final String KEY_THERE_ARE_ = "there_are_";
	
	/**
	 * Prefijo de las claves de la combo de Sí/No en las opciones de dependencia de parámetros de condiciones.
	 */
	public static final String KEY__WITHOUT_ = "_without_";
	
	/**
	 * Prefijo de las claves de la combo de Sí/No en las opciones de dependencia de parámetros de condiciones.
	 */
	public static final String KEY__OR_ = "_or_";
	
	/**
	 * Prefijo de las claves de la combo de Sí/No en las opciones de dependencia de parámetros de condiciones.
	 */
	public static final String KEY__DOES_NOT_HAVE_ = "_does_not_have_";
	
	/**
	 * Prefijo para los keys de los layouts.
	 */
	public static final String LAYOUT_PREFIX = "layout_";
	
	/**
	 * String para las claves de ayudas.
	 */
	public static final String HELP_PREFIX = "help_"; 
	
	/**
	 * String para las claves de ayudas de parámetros.
	 */
	public static final String PARAMETER_INFIX = "_param_"; 
	
	/**
	 * String para las claves de ayudas de next states.
	 */
	public static final String NEXT_STATE_INFIX = "_next_state_";
	
	/**
	 * String para las claves de ayudas las listas de next states de un estado.
	 */
	public static final String NEXT_STATES_SUFIX = "_next_states"; 
	
	/**
	 * String para las claves de ayudas las teclas de acceso directo.
	 */
	public static final String DIRECT_ACCESS_POSTFIX = "_direct_access";
	
	/**
	 * String para las claves de ayudas de las listas de estados.
	 */
	public static final String STATE_LIST_POSTFIX = "_state_list";
	
	/**
	 * Prefijo para los keys de los acceptEvents de los estados.
	 */
	public static final String EVENTS_PREFIX_ACCEPT = "events_accept_";
	
	/**
	 * Prefijo para los keys de los cancelEvents de los estados.
	 */
	public static final String EVENTS_PREFIX_CANCEL = "events_cancel_";
	
	/**
	 * Prefijo para los keys de los optionsEvents de los estados.
	 */
	public static final String EVENTS_PREFIX_OPTIONS = "events_options_";
	
	
	
	// --------
	
	/**
	 * Mensajes informativos que se muestran en la parte superior cuando se está cargando algún dato.
	 * En el login.
	 */
	public static final String MESSAGE_INFO_LOAD_PARAMETER = "message_info_load_parameter";

	/**
	 * Mensajes informativos que se muestran en la parte superior cuando se está cargando algún dato.
	 * En el login.
	 */
	public static final String MESSAGE_INFO_LOAD_CONTACTSMODEL = "message_info_load_contactsmodel";

	/**
	 * Mensajes informativos que se muestran en la parte superior cuando se está cargando algún dato.
	 * En el login.
	 */
	public static final String MESSAGE_INFO_LOAD_APPLICATIONS = "message_info_load_applications";
	
	/**
	 * Mensajes informativos que se muestran en la parte superior cuando se está cargando algún dato.
	 * En el login.
	 */
	public static final String MESSAGE_INFO_COMPLETED = "message_info_completed";

	/**
	 * Mensajes informativos que se muestran en la parte superior cuando se está cargando algún dato.
	 * En el login.
	 */
	public static final String MESSAGE_INFO_LOAD_JAR = "message_info_load_jar";

	
	// -----------------------------------------------------
	
	
	
	/**
	 * Título de la ventana principal.
	 */
	public static final String TITLE = "title_";
	

	/**
	 * Título para el botón de Nuevo.
	 */
	public static final String LABEL_BUTTON_NEW = "label_button_new";

	/**
	 * Título para el botón de Editar / Modificar.
	 */
	public static final String LABEL_BUTTON_EDIT = "label_button_edit";

	/**
	 * Título para el botón de Borrar.
	 */
	public static final String LABEL_BUTTON_DELETE = "label_button_delete";
	
	/**
	 * Título para el botón de Guardar.
	 */
	public static final String LABEL_BUTTON_SAVE = "label_button_save";
	
	/**
	 * Título para el botón de Ok.
	 */
	public static final String LABEL_BUTTON_OK = "label_button_ok";
	
	/**
	 * Título para el botón de Añadir.
	 */
	public static final String LABEL_BUTTON_ADD = "label_button_add";
	
	/**
	 * Título para el botón de Buscar.
	 */
	public static final String LABEL_BUTTON_SEARCH = "label_button_search";
	
	/**
	 * Título para el botón de Eliminar.
	 */
	public static final String LABEL_BUTTON_REMOVE = "label_button_remove";
	
	/**
	 * Título para el botón de Aceptar.
	 */
	public static final String LABEL_BUTTON_ACCEPT = "label_button_accept";

	/**
	 * Título para el botón de Cancelar.
	 */
	public static final String LABEL_BUTTON_CANCEL = "label_button_cancel";
	
	/**
	 * Título para el botón de Seleccionar.
	 */
	public static final String LABEL_BUTTON_SELECT = "label_button_select";
	
	/**
	 * Label para el botón de ir al menú.
	 */
	public static final String LABEL_BUTTON_GOTO_MENU = "label_button_goto_menu";

	/**
	 * Label para el botón de ir a seleccionar etiquetas para un pictograma.
	 */
	public static final String LABEL_BUTTON_TAGS = "label_button_tags";
	
	/**
	 * Label para el botón de seleccionar sonidos de un pictograma.
	 */
	public static final String LABEL_BUTTON_SOUNDS = "label_button_sounds";
	
	/**
	 * Label para el botón de seleccionar imágenes de un pictograma.
	 */
	public static final String LABEL_BUTTON_IMAGES = "label_button_images";
	
	/**
	 * Label para el botón de cambiar imágenes de un pictograma.
	 */
	public static final String LABEL_BUTTON_CHANGE_IMAGE = "label_button_change_image";
	
	/**
	 * Label para el botón de editar imágenes de un pictograma.
	 */
	public static final String LABEL_BUTTON_EDIT_IMAGE = "label_button_edit_image";
	
	/**
	 * Label para el botón de salir 
	 */
	public static final String LABEL_BUTTON_EXIT = "label_button_exit";

	/**
	 * Label para el botón de seleccionar contacto
	 */
	public static final String LABEL_BUTTON_CHANGE_CONTACT = "label_button_change_contact";
	
	/**
	 * Label para el botón de ver.
	 */
	public static final String LABEL_BUTTON_VIEW = "label_button_view";
	
	/**
	 * Label para el botón de opciones globales del tutor.
	 */
	public static final String LABEL_BUTTON_MANAGER_GLOBAL_OPTS = "label_button_manager_global_opts";
	
	/**
	 * Label para el botón de cerrar.
	 */
	public static final String LABEL_BUTTON_CLOSE = "label_button_close";
	
	/**
	 * Label para el botón de instalar aplicaciones.
	 */
	public static final String LABEL_BUTTON_INSTALL = "label_button_install";
	
	/**
	 * Label para el botón de desinstalar aplicaciones.
	 */
	public static final String LABEL_BUTTON_DESINTALL = "label_button_desintall";
	
	/**
	 * Label para el botón de instalar/desinstalar
	 */
	public static final String LABEL_BUTTON_INSTALL_UNINSTALL = "label_button_install_uninstall";
	
	/**
	 * Label para el botón de importar.
	 */
	public static final String LABEL_BUTTON_IMPORT = "label_button_import";
	
	/**
	 * Label para el botón de exportar.
	 */
	public static final String LABEL_BUTTON_EXPORT = "label_button_export";
	
	/**
	 * Label para el botón de ir a las notificaciones.
	 */
	public static final String LABEL_BUTTON_NOTIFICATIONS = "label_button_notifications";
	
	/**
	 * Label para el botón de personalizado.
	 */
	public static final String LABEL_BUTTON_CUSTOM = "label_button_custom";
	
	/**
	 * Label para el botón de reproducir sonido.
	 */
	public static final String LABEL_BUTTON_PLAY = "label_button_play";
	
	/**
	 * Label para el botón parar sonido.
	 */
	public static final String LABEL_BUTTON_STOP = "label_button_stop";
	
	/**
	 * Label para el botón de permitir
	 */
	public static final String LABEL_BUTTON_ALLOW = "label_button_allow";
	
	/**
	 * Label para el botón de denegar
	 */
	public static final String LABEL_BUTTON_DENY = "label_button_deny";
	
	/**
	 * Label para el botón de ir a las opciones de navegación de la ventana.
	 */
	public static final String LABEL_BUTTON_NAVEGATION = "label_button_navegation";
	
	/**
	 * Label para el botón de ir a las opciones de texto de la pantalla.
	 */
	public static final String LABEL_BUTTON_TEXT_IMAGE = "label_button_text_image";
	
	/**
	 * Label para el botón de grabar sonido.
	 */
	public static final String LABEL_BUTTON_RECORD = "label_button_record";

	/**
	 * Label para el radio de Sí.
	 */
	public static final String LABEL_RADIO_YES = "label_radio_yes";
	
	/**
	 * Label para el radio de No.
	 */
	public static final String LABEL_RADIO_NO = "label_radio_no";
	
	/**
	 * Label para el radio de Arriba.
	 */
	public static final String LABEL_RADIO_UP = "label_radio_up";
	
	/**
	 * Label para el radio de Abajo.
	 */
	public static final String LABEL_RADIO_DOWN = "label_radio_down";
	
	/**
	 * Label para el radio de Mayúsculas.
	 */
	public static final String LABEL_RADIO_MAYS = "label_radio_mays";
	
	/**
	 * Label para el radio de Minúsculas.
	 */
	public static final String LABEL_RADIO_MIN = "label_radio_min";
	
	/**
	 * Label para el radio de Libre.
	 */
	public static final String LABEL_RADIO_FREE = "label_radio_free";
	
	
	/**
	 * Mensaje a mostrar al insertar una imagen preguntando si se desea seleccionar una imagen.
	 */
	public static final String CLICK_TO_SELECT_IMG = "click_to_select_img";
	
	/**
	 * Etiqueta de label de mostrar en el menú principal.
	 */
	public static final String LABEL_SHOW_IN_MAIN_MENU = "label_show_in_main_menu";
	
	/**
	 * Etiqueta para el número de columnas
	 */
	public static final String LABEL_NUMBER_OF_COLUMNS = "label_number_of_columns";
	
	/**
	 * Label del pictograma: nombre.
	 */
	public static final String LABEL_NAME = "label_name";
	
	/**
	 * Label del pictograma: texto
	 */
	public static final String LABEL_TEXT = "label_text";
	
	/**
	 * Label del pictograma: path
	 */
	public static final String LABEL_PATH = "label_path";
	
	/**
	 * Label del pictograma: imágenes
	 */
	public static final String LABEL_IMAGES = "label_images";
	
	/**
	 * Label del pictograma: imagen
	 */
	public static final String LABEL_IMAGE = "label_image";
	
	/**
	 * Label genérico para el pictograma.
	 */
	public static final String LABEL_PICTOGRAMS = "label_pictograms";
	
	/**
	 * Label del pictograma: tag
	 */
	public static final String LABEL_TAG = "label_tag";
	
	/**
	 * Label del pictograma: tags seleccionadas
	 */
	public static final String LABEL_TAGS = "label_tags";
	
	/**
	 * Label del pictograma: todos (tags)
	 */
	public static final String LABEL_ALL = "label_all";
	
	/**
	 * Label del pictograma: sound
	 */
	public static final String LABEL_SOUND = "label_sound";
	
	/**
	 * Label del pictograma: color de fondo de la celda.
	 */
	public static final String LABEL_BGCOLOR = "label_bgcolor";
	
	
	
	/**
	 * Label del teléfono de la persona usuaria.
	 */
	public static final String LABEL_PHONE = "label_phone";
	
	
	
	
	/**
	 * Mensaje mostrado cuando no hay sonido para un pictograma.
	 */
	public static final String LABEL_NO_SOUND = "label_no_sound";
	
	
	
	/**
	 * Etiqueta del grupo para escanner.
	 */
	public static final String LABEL_SCANNER_WAIT_TIME = "label_scanner_wait_time";


	
	
	
	/**
	 * Etiqueta de label de seleccionar un archivo de volver a cargar el tutor.
	 */
	public static final String LABEL_FILENAME = "label_filename_configuration";
	
	/**
	 * Etiqueta del radio para apelar a un único archivo.
	 */
	public static final String LABEL_A_FILE = "label_a_file";
	
	
	
	
	
	
	/**
	 * Etiqueta del radio para todas las aplicaciones.
	 */
	public static final String LABEL_FOR_ALL_APPLICATIONS = "label_for_all_applications";
	
	/**
	 * Etiqueta de RadioButton para tono
	 */
	public static final String LABEL_TONE = "label_tone";
	
	/**
	 * Etiqueta de RadioButton para avisar a un contacto
	 */
	public static final String LABEL_MESSAGE_CONTACT = "label_message_contact";
	
	
	
	
	
	
	
	
	
	
	/**
	 * Etiqueta de Label para mostra el tiempo
	 */
	public static final String LABEL_TIME = "label_time";
	
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Label para los cuadros de texto que se activan con un status QuickAlarm.STATUS_ACTIVE
	 */
	public static final String LABEL_ALARM_ACTIVE = "label_alarm_active";
	
	/**
	 * Label para los cuadros de texto que se activan con un status QuickAlarm.STATUS_NOT_ACTIVE
	 */
	public static final String LABEL_ALARM_NOT_ACTIVE = "label_alarm_not_active";
	
	/**
	 * Label para la checkBox de usar una prealarma.
	 */
	public static final String LABEL_USE_PREALARM = "label_use_prealarm";
	
	/**
	 * Label para los días de la semana.
	 */
	public static final String LABEL_DAYS = "label_days";
	
	/**
	 * Label para el checkbox sin límite de tiempo.
	 */
	public static final String LABEL_WITHOUT_TIME_LIMIT = "label_without_time_limit";
	
	/**
	 * Label para el campo limitar a.
	 */
	public static final String LABEL_LIMIT_TO = "label_limit_to";
	
	/**
	 * Label para el campo minutos.
	 */
	public static final String LABEL_MINUTES = "label_minutes";
	
	
	/**
	 * Etiqueta de label para hora de inicio.
	 */
	public static final String LABEL_START_TIME = "label_start_time";
	
	/**
	 * Etiqueta de label para hora de fin.
	 */
	public static final String LABEL_END_TIME = "label_end_time";
	
	
	
	
	
	
	
	
	
	
	
	/**
	 * Título de la tabla de recent apps.
	 */
	public static final String LABEL_RECENT_APPS = "label_recent_apps";
	
	/**
	 * Título de la tabla de system apps.
	 */
	public static final String LABEL_SYSTEM_APPS = "label_system_apps";
	 
	/**
	 * No Tags to select from
	 */
	public static final String LABEL_NO_TAGS = "label_no_tags";
	
	/**
	 * Label para letrero de ¿Deseas guardar?
	 */
	public static final String LABEL_WANT_TO_SAVE = "label_want_to_save";
	
	/**
	 * Nombre del pictograma del sistema.
	 */
	public static final String LABEL_SYSTEM_PICTO_NAME = "label_system_picto_name";
	
	
	/**
	 * Label del color del marco.
	 */
	public static final String LABEL_GROUP_FRAME_COLOR = "label_group_frame_color";
	
	/**
	 * Título de el grupo de opciones de aplicaciones disponibles
	 */
	public static final String LABEL_GROUP_AVAILABLE_APPS = "label_group_available_apps";

	/**
	 * Título de el grupo de opciones de accesos directos de aplicaciones
	 */
	public static final String LABEL_GROUP_DIRECT_ACCESSES = "label_group_direct_accesses";
	
	/**
	 * Títul del grupo para seleccionar tag de usuario
	 */
	public static final String LABEL_GROUP_CHOOSE_TAG = "label_group_choose_tag";
	
	/**
	 * Títul del grupo para mostrar el tag de usuario
	 */
	public static final String LABEL_GROUP_TAG_USER = "label_group_tag_user";
	
	
	/**
	 * Label para el título del grupo de opciones del modo scroll.
	 */
	public static final String LABEL_GROUP_USE_SCROLL = "label_group_scroll";
	
	/**
	 * Label para el título del grupo de opciones del modo guía.
	 */
	public static final String LABEL_GROUP_USE_GUIDE = "label_group_use_guide";
	
	/**
	 * Label para el título del grupo de opciones del menú principal.
	 */
	public static final String LABEL_GROUP_MAINMENU = "label_group_mainmenu";
	
	/**
	 * Label para el grupo de Slideshow
	 */
	public static final String LABEL_GROUP_SLIDESHOW = "label_group_slideshow";
	
	/**
	 * Label para el grupo de Configuración
	 */
	public static final String LABEL_GROUP_CONFIGURATION = "label_group_configuration";
	
	/**
	 * Label para el grupo de Notificaciones
	 */
	public static final String LABEL_GROUP_NOTIFICAIONS = "label_group_notifications";
	
	
	
	/**
	 * Label para el grupo de horario de uso.
	 */
	public static final String LABEL_GROUP_SCHEDULE_USE = "label_group_schedule_use";
	
	/**
	 * Label para el grupo de tiempo permitido.
	 */
	public static final String LABEL_GROUP_ALLOWED_TIME = "label_group_allowed_time";
	
	/**
	 * Label para el grupo de días seleccionados.
	 */
	public static final String LABEL_GROUP_SELECTED_DAYS = "label_group_selected_days";
	
	/**
	 * Label para el grupo de alarmas.
	 */
	public static final String LABEL_GROUP_ALARMS_LIST = "label_group_alarms_list";
	
		
	
	
	
	
	/**
	 * Label para el título del grupo de opciones generales de navegación.
	 */
	public static final String LABEL_GROUP_OPTIONS_NAVEGATION = "label_group_options_navegation";
	
	/**
	 * Label para el título del grupo del punto de inicio.
	 */
	public static final String LABEL_GROUP_START = "label_group_start";
	
	/**
	 * Label para el título del grupo de guide.
	 */
	public static final String LABEL_GROUP_MOVE_GUIDE = "label_group_move_guide";
	
	/**
	 * Label para el título del grupo del botón de ir al inicio.
	 */
	public static final String LABEL_GROUP_START_BUTTON = "label_group_start_button";
	
	/**
	 * Label para el título del grupo del botón de ir hacia atrás.
	 */
	public static final String LABEL_GROUP_BACK_BUTTON = "label_group_back_button";
	
	/**
	 * Label para el título del grupo de transiciones entre pantallas.
	 */
	public static final String LABEL_GROUP_TRANSITIONS = "label_group_transitions";
	
	
	
	
	/**
	 * Label para el grupo de opciones generales del texto e images.
	 */
	public static final String LABEL_GROUP_OPTIONS_TEXT_IMAGE = "label_group_options_text_image";
	
	/**
	 * Label para el grupo de opciones generales de la imagen y el texto del pictograma.
	 */
	public static final String LABEL_GROUP_TEXT_IMAGE_GLOBAL = "label_group_text_image_global";
	
	/**
	 * Label para el grupo de opciones de navegación de imagen y texto.
	 */
	public static final String LABEL_GROUP_TEXT_IMAGE_NAVIGATION = "label_group_text_image_navigation";
	
	/**
	 * Label para el grupo de texto.
	 */
	public static final String LABEL_GROUP_TEXT = "label_group_text";
	
	/**
	 * Label para el grupo de posición del texto.
	 */
	public static final String LABEL_GROUP_POSITION = "label_group_position";
	
	/**
	 * Label para el grupo de tipo del texto.
	 */
	public static final String LABEL_GROUP_TYPE = "label_group_type";
	
	/**
	 * Label para el grupo de comportamiento al tocar el pictograma.
	 */
	public static final String LABEL_GROUP_TOUCH = "label_group_touch";


	/**
	 * Label para el título del grupo de las opciones de teacch y guiado.
	 */
	public static final String LABEL_GROUP_OPTIONS_TEACCH_HAND = "label_group_options_teacch_hand";
	
	/**
	 * Label para el título del grupo de la galería de pictogramas.
	 */
	public static final String LABEL_GROUP_PICTO_GALLERY = "label_group_picto_gallery";
	
	
	
	
	
	
	/// ------------------------------------------------------

	/**
	 * Mensaje para el usuario de que los datos han sido guardados.
	 */
	public static final String MESSAGE_SAVED = "message_saved";

	/**
	 * Mensaje para el usuario de que ¿en realidad desea borrarlo? 
	 */
	public static final String MESSAGE_WANT_TO_DELETE = "message_want_to_delete";
	
	/**
	 * Mensaje para el usuario de que el nombre de un pictograma no está disponible.
	 * Este mensaje indica que el nombre ya está siendo usado por otro. 
	 */
	public static final String MESSAGE_NAME_ALREADY_USED = "message_name_already_used";

	/**
	 * Mensaje para el usuario de que el nombre de imagen no está disponible.
	 * Este mensaje indica que el nombre ya está siendo usado por otro. 
	 */
	public static final String MESSAGE_IMAGE_ALREADY_USED = "message_image_already_used";
	
	/**
	 * Mensaje para el usuario de que ha eliminado registros correctamente.
	 */
	public static final String MESSAGE_DELETE_OK = "message_delete_ok";
	
	/**
	 * Mensaje para personalizar imágenes.
	 */
	public static final String MESSAGE_SEARCH_IMAGE_FILE = "message_search_image_file";

	/**
	 * Mensaje para borrar etiquetas.
	 */
	public static final String MESSAGE_DELETE_TAGS = "message_delete_tags";
	
	/**
	 * Mensaje que indica que la aplicación ya está en uso.
	 */
	public static final String MESSAGE_APP_ALREADY_USED = "message_app_already_used";
	
	/**
	 * Mensaje que indica que la aplicación ya está instalada.
	 */
	public static final String MESSAGE_APP_INSTALLED = "message_app_installed";

	/**
	 * Mensaje de que la nueva versión de la aplicación es más antigua.
	 */
	public static final String MESSAGE_NEW_APP_VER_OLDER = "message_new_app_ver_older";

	/**
	 * Mensaje para importar pictogramas.
	 */
	public static final String MESSAGE_IMPORT = "message_import";
	
	/**
	 * Mensaje para exportar pictogramas.
	 */
	public static final String MESSAGE_EXPORT = "message_export";
	
	/**
	 * Mensaje para guardar las imágenes.
	 */
	public static final String MESSAGE_SAVE_IMAGES = "message_save_images";
	
	/**
	 * Mensaje de error de un jar incorrecto.
	 */
	public static final String MESSAGE_ERROR_WRONG_JAR = "message_error_wrong_jar";

	/**
	 * Mensaje de error de selección codificación de soporte incorrecta.
	 */
	public static final String MESSAGE_ERROR_MUST_BE = "message_error_must_be";

	/**
	 * Mensaje de error de null value.
	 */
	public static final String MESSAGE_ERROR_NULL_VALUE = "message_error_null_value";

	/**
	 * Mensaje para validar el nombre en las órdenes de guardado.
	 */
	public static final String MESSAGE_ERROR_SAVE_NAME = "message_error_save_name";
	
	/**
	 * Mensaje para el usuario diciéndole que hay un error en el pictograma proporcionado. 
	 */
	public static final String MESSAGE_ERROR_PICTO = "message_error_picto";

	/**
	 * Mensaje el usuario diciéndole que hay un error en el teléfono del contacto.
	 */
	public static final String MESSAGE_ERROR_PHONE = "message_error_phone";
	
	/**
	 * Mensaje diciéndole que ha habido un problema copiando un sonido.
	 */
	public static final String MESSAGE_ERROR_COPYING_SONG = "message_error_copying_song";
	
	/**
	 * Mensaje diciéndole que ha habido un problema copiando un fichero.
	 */
	public static final String MESSAGE_ERROR_COPYING_FILE = "message_error_copying_file";
	
	/**
	 * Mensaje indicando que ha habido problemas al cargar el bundle.
	 */
	public static final String MESSAGE_ERROR_LOADING_LANG_BUNDLE = "message_error_loading_lang_bundle";
	
	/**
	 * Mensaje indicando que ha habido problemas al cargar el layout de una aplicación.
	 */
	public static final String MESSAGE_ERROR_LOADING_APP_LAYOUT = "message_error_loading_app_layout";
	
	/**
	 * Mensaje indicando que ha habido un error al cargar el modelo de la aplicación.
	 */
	public static final String MESSAGE_ERROR_LOADING_APP_MODEL = "message_error_loading_app_model";
	
	/**
	 * Mensaje de error al cargar el icono de la aplicación.
	 */
	public static final String MESSAGE_ERROR_LOADING_APP_ICON = "message_error_loading_app_icon";
	
	/**
	 * Mensaje de error al cargar la aplicación.
	 */
	public static final String MESSAGE_ERROR_LOADING_APPLICATION = "message_error_loading_application";
	
	/**
	 * Indicando que la imagen no puede ser leída.
	 */
	public static final String MESSAGE_ERROR_NO_PICTO = "message_error_no_picto";

	/**
	 * Mensaje de error durante una importación.
	 */
	public static final String MESSAGE_ERROR_IMPORTING = "message_error_importing";

	/**
	 * Mensaje de error cuando el fichero no es compatible con la versión del configurador.
	 */
	public static final String MESSAGE_ERROR_WRONG_CONFIGURATION_VERSION = "message_error_wrong_configuration_version";

	/**
	 * Mensaje de error cuando la imagen o archivo es demasiado grande.
	 */
	public static final String MESSAGE_ERROR_BIG_IMAGE = "message_error_big_image";

	/**
	 * Mensaje de error cuando la aplicación que lleva este recurso es más antigua.
	 */
	public static final String MESSAGE_ERROR_UNINSTALL_OLDER_APP = "message_error_uninstall_older_app";

	/**
	 * Mensaje de error al borrar el pictograma.
	 */
	public static final String MESSAGE_ERROR_DELETING_PICTO = "message_error_deleting_picto";
	
	/**
	 * Mensaje de error al borrar el audio.
	 */
	public static final String MESSAGE_ERROR_DELETING_AUDIO = "message_error_deleting_audio";

	/**
	 * Mensaje de error al borrar el video.
	 */
	public static final String MESSAGE_ERROR_DELETING_VIDEO = "message_error_deleting_video";
	
	/**
	 * Mensaje de error cuando el fichero ya existe.
	 */
	public static final String MESSAGE_ERROR_FILE_ALREADY_EXISTS = "message_error_file_already_exists";
	
	/**
	 * Mensaje de error cuando el nombre del fichero tiene caracteres no admitidos.
	 */
	public static final String MESSAGE_ERROR_WRONG_FILENAME = "message_error_wrong_filename";
	
	/**
	 * Mensaje de error cuando el nombre del fichero está vacío
	 */
	public static final String MESSAGE_ERROR_EMPTY_FILENAME = "message_error_empty_filename";
	
	// ----------------------
	
	/**
	 * Mensaje genérico de error.
	 */
	public static final String MESSAGE_ERROR = "message_error";
	
	/**
	 * Mensaje de aviso.
	 */
	public static final String MESSAGE_WARNING = "message_warning";
	
	/**
	 * No hay imágenes en el directorio seleccionado.
	 */
	public static final String MESSAGE_NO_IMAGES_IN_FOLDER = "message_no_images_in_folder";
	
	/**
	 * Aviso de que se va a perder la información seleccionada.
	 */
	public static final String MESSAGE_LOOSE_INFO = "message_loose_info";
	
	/**
	 * Mensaje de error de audio.
	 */
	public static final String MESSAGE_ERROR_AUDIO = "message_error_audio";
	
	
	/**
	 * Mensaje para cuando no se permite borrar un pictograma del sistema.
	 */
	public static final String MESSAGE_NOT_DELETE_PICTO = "message_not_delete_picto";
	
	/**
	 * Mensaje de que no hay pantallas seleccionadas.
	 */
	public static final String MESSAGE_EMPTY_SCREENS = "message_empty_screens";
	
	/**
	 * Mensaje para borrar aplicaciones
	 */
	public static final String MESSAGE_DELETE_APPS = "message_delete_apps";
	
	/**
	 * Mensaje de que no existe el tamaño
	 */
	public static final String MESSAGE_NO_RESOLUTION_CORRECT = "message_no_resolution_correct";
	
	/**
	 * Se debe reiniciar el tutor para que los cambios surtan efecto.
	 */
	public static final String MESSAGE_REBOOT_TUTOR = "message_reboot_tutor";

	/**
	 * Aviso de que al salir se va a perder el estado guardado.
	 */
	public static final String MESSAGE_WARNING_SAVE_STATE = "message_warning_save_state";
	
	/**
	 * Mensaje que se muestra al crear los pictogramas.
	 */
	public static final String MESSAGE_PICTOS_CREATED = "message_pictos_created";


	/**
	 * Mensaje - Copiando archivo/s
	 */
	public static final String MESSAGE_COPYING = "message_copying";
	
	
	/**
	 * Mensaje de alerta de que se está editando un pictograma del sistema.
	 */
	public static final String MESSAGE_WARNING_EDIT_SYSTEM_PICTO = "message_warning_edit_system_picto";
	
	/**
	 * No se pueden borrar las etiquetas que estén siendo usadas.
	 */
	public static final String MESSAGE_NO_DELETE_TAGS = "message_no_delete_tags";

	// ----------------------
	
	/**
	 * Etiqueta del combo de depende/no depende.
	 */
	public static final String CONDITION_DEPENDENCY_IS = "condition_dependency_is";
	
	
	// -------------------------------
	
	/**
	 * Título del diálogo de seleccionar pictograma
	 */
	public static final String TITLE_SELECT_A_PICTO = "title_select_a_picto";
	
	/**
	 * Título del diálogo de seleccionar contacto.
	 */
	public static final String TITLE_SELECT_A_CONTACT = "title_select_a_contact";
	
	/**
	 * Título del diálogo de seleccionar imagen.
	 */
	public static final String TITLE_SELECT_AN_IMAGE = "title_select_an_image";
	
	/**
	 * Título del diálogo del tutor.
	 */
	public static final String TITLE_TUTOR = "title_tutor";
	
	/**
	 * Título de la ventana de añadir pictograma / editar pictograma.
	 */
	public static final String TITLE_PICTO = "title_picto";
	
	/**
	 * Título del mensaje de error.
	 */
	public static final String TITLE_ERROR = "title_error";
	
	/**
	 * Título para la ventana de edición/creación de una etiqueta
	 */
	public static final String TITLE_TAG = "title_tag";
	
	/**
	 * Título para ponerle el nombre a una etiqueta
	 */
	public static final String TITLE_NAME_TAG = "title_name_tag";
	
	/**
	 * Título de la ventana de contacto.
	 */
	public static final String TITLE_CONTACT = "title_contact";
	
	/**
	 * Título de la ventana de contactos.
	 */
	public static final String TITLE_CONTACTS = "title_contacts";
	
	/**
	 * Título del diálogo de seleccionar melodía.
	 */
	public static final String TITLE_MUSIC = "title_music";
	
	/**
	 * Título del file chooser de archivos.
	 */
	public static final String TITLE_SELECT_FILE = "title_select_file";
	
	/**
	 * Título del file chooser de directorios.
	 */
	public static final String TITLE_SELECT_FOLDER = "title_select_folder";
	
	/**
	 * Título del error de lectura de la aplicación en el configurador.
	 */
	public static final String TITLE_ERROR_LOADING_APP = "title_error_loading_application";
	
	/**
	 * Título del mensaje de error pictograma ya existente.
	 */
	public static final String TITLE_ERROR_PICTO_EXISTS = "title_error_picto_exists";
	
	/**
	 * Título del diálogo de seleccionar contactos (de seguimiento)
	 */
	public static final String TITLE_CHOOSE_CONTACTS = "title_choose_contacts";
	
	/**
	 * Título para el diálogo de notificaciones
	 */
	public static final String TITLE_NOTIFICATIONS = "title_notifications";
	
	/**
	 * Título para el listado de alarmas
	 */
	public static final String TITLE_ALARMS_LIST = "title_alarms_list";
	
	/**
	 * Título permitir
	 */
	public static final String TITLE_LIMITERS_ALLOW = "title_limiters_allow";
	
	/**
	 * Título denegar
	 */
	public static final String TITLE_LIMITERS_DENY = "title_limiters_deny";
	
	/**
	 * Título de la ventana de cambiar segmento de tiempo.
	 */
	public static final String TITLE_CHANGE_TIME_AREA = "title_change_time_area";
	
	/**
	 * Título de la ventana de indicar el pictograma.
	 */
	public static final String TITLE_ALARM_IMAGE = "title_alarm_image";

	/**
	 * Título del mensaje informativo
	 */
	public static final String TITLE_MESSAGE = "title_message";
	
	/**
	 * Título para la ventana de opciones de navegación.
	 */
	public static final String TITLE_NAVEGATION = "title_navegation";
	
	/**
	 * Título para la ventana de opciones de texto e imagen.
	 */
	public static final String TITLE_TEXT_IMAGE = "title_text_image";	
	
	/**
	 * Título de la ventana de selección de aplicación.
	 */
	public static final String TITLE_CHOOSE_APP = "title_choose_app";
	
	/**
	 * Nombre del error al guardar audio.
	 */
	public static final String TITLE_ERROR_AUDIO_EXISTS = "title_error_audio_exists";
	
	/**
	 * Nombre del error al guardar video.
	 */
	public static final String TITLE_ERROR_VIDEO_EXISTS = "title_error_video_exists";
	
	/**
	 * Título para el aviso al salir y perder el estado.
	 */
	public static final String TITLE_WARNING_SAVE_STATE = "title_warning_save_state";

	/**
	 * Título del menú de elección de siguiente estado.
	 */
	public static final String TITLE_MENU_NEXT_STATES = "title_menu_next_states";


	/**
	 * Título de la galería de pictogramas.
	 */
	public static final String TITLE_GALLERY = "title_gallery";
	
	/// ---------------------------------------------------
	/// ---------------------------------------------------	
	/// ---- TABLA LANG ---
	/// ---------------------------------------------------
	/// ---------------------------------------------------
	
	/**
	 * Cadena de días.
	 */
	public static final String LOCALE_DAY_STRING_LIST = "locale_day_string_list";

	/**
	 * Cadena de días en formato corto.
	 */
	public static final String LOCALE_DAY_SHORT_STRING_LIST = "locale_day_short_string_list";
	
	/**
	 * Campo de sonido cuando no tiene ninguno.
	 */
	public static final String NO_SOUND = "no_sound";
	

	/**
	 * Campo de vídeo cuando no tiene ninguno.
	 */
	public static final String NO_VIDEO = "no_video";
	
	
	/**
	 * Recurso a mostrar: String <b>Documento a mostrar</b>
	 */
	public static final String LABEL_GROUP_DOC_TO_BE_OPENED = "label_group_doc_to_be_opened";
	
	/**
	 * Recurso a mostrar: String <b>Aplicación que lo abrirá</b>.
	 */
	public static final String LABEL_GROUP_APP_OPEN_DOC = "label_group_app_open_doc";
	
	/**
	 * Radio: <b>Abrir un documento</b>
	 */
	public static final String LABEL_RADIO_OPEN_DOC = "label_radio_open_doc";
	
	/**
	 * Radio: <b>Lanzar una aplicación</b>
	 */
	public static final String LABEL_RADIO_LAUNCH_APP = "label_radio_launch_app";
	
	/**
	 * Mensaje de todavía no se ha marcado ningún documento para que sea lanzado.
	 */
	public static final String LABEL_NO_DOCUMENT_SELECTED = "label_no_document_selected";

	/**
	 * Checkbox : se tomará el logo de la aplicación.
	 */
	public static final String LABEL_BUTTON_USE_ICON = "label_button_use_icon";

	/**
	 * Botón Seleccionar aplicación
	 */
	public static final String LABEL_BUTTON_CHOOSE_APP = "label_button_choose_app";

	/**
	 * Botón Seleccionar documento
	 */
	public static final String LABEL_BUTTON_CHOOSE_DOC = "label_button_choose_doc";

	/**
	 * These keys carry no description. Like every other constant here, each value must equal the
	 * entry name used in the language files for the text to be found.
	 */
	public static final String LABEL_CHECK_DEFAULT_APP = "label_check_default_app";

	public static final String LABEL_GROUP_LAUNCH_APP = "label_group_launch_app";

	public static final String TITLE_PICTOS_CREATED = "title_pictos_created";

	public static final String LABEL_RADIO_LAUNCH_URL = "label_radio_launch_url";

	public static final String LABEL_BUTTON_SEARCH_FOR = "label_button_search_for";

	public static final String LABEL_TEXT_MAX_CHAR = "label_text_max_char";

	
	//
	// HELP
	//

	/**
	 * Devuelve la clave de ayuda de las teclas de acceso directo de un estado.
	 * NO COMPRUEBA SI EXISTE DICHO ESTADO o si existen más de uno.

	 * @return "help_" + stateName + "_direct_access"
	 */
	public static final String directAccessHelpStringKey(final String stateName) 
	{
		// Null is rejected so the key never silently becomes "help_null_direct_access". Any other
		// value, including the name of a state that does not exist, is passed through unchecked
		// and still yields a key.
		if (stateName == null) {
			throw new IllegalArgumentException("stateName=" + stateName);
		}
		
		// Example: "menu" gives "help_menu_direct_access", 5 + 4 + 14 = 23 characters.
		return concatenate(new String[] { HELP_PREFIX, stateName, DIRECT_ACCESS_POSTFIX	});
	}

	/**
	 * Devuelve la clave de ayuda de la lista de estados de un estado.
	 * NO COMPRUEBA SI EXISTE DICHO ESTADO o si existen más de uno.

	 * @return "help_" + stateName + "_state_list"
	 */
	public static final String stateListHelpStringKey(final String stateName) 
	{
		// Null is rejected so the key never becomes "help_null_state_list". Other names are not
		// checked against existing states.
		if (stateName == null) {
			throw new IllegalArgumentException("stateName=" + stateName);
		}
		
		// Example: "menu" gives "help_menu_state_list", 5 + 4 + 11 = 20 characters.
		return concatenate(new String[] { HELP_PREFIX, stateName, STATE_LIST_POSTFIX	});
	}
	
	/**
	 * Devuelve la clave hacia el nombre dado del parámetro de un estado cuyo string corresponde a la información de su ayuda.
	 * NO COMPRUEBA SI EXISTE DICHO ESTADO o si existen más de uno.

	 * @return "help_" + stateName + "_param_" + parameterName
	 */
	public static final String paramHelpStringKey(final String stateName, final String parameterName) 
	{
		// Both names are checked together and both are echoed in the message, so the exception
		// shows which one was null.
		if (stateName == null || parameterName == null) {
			throw new IllegalArgumentException("stateName=" + stateName + 
											   ", parameterName=" + parameterName);
		}
		
		// Example: ("menu", "size") gives "help_menu_param_size", 5 + 4 + 7 + 4 = 20 characters.
		// Names are inserted verbatim with no escaping, so keys stay distinct only while names
		// avoid the separators. For instance, ("a", "b_direct_access") here and
		// directAccessHelpStringKey("a_param_b") both yield "help_a_param_b_direct_access".
		return concatenate(new String[] { HELP_PREFIX, stateName, PARAMETER_INFIX, parameterName	});
	}

	/**
	 * Devuelve la clave de ayuda de un estado siguiente.
	 * NO COMPRUEBA SI EXISTE DICHO ESTADO o si existen más de uno.

	 * @return "help_" + stateName + "_next_state_" + nextStateName
	 */
	public static final String nextStateHelpStringKey(final String stateName, final String nextStateName) 
	{
		// Both names are echoed in the message, so the exception shows which one was null.
		if (stateName == null || nextStateName == null) {
			throw new IllegalArgumentException("stateName=" + stateName + 
											   ", nextStateName=" + nextStateName);
		}
		
		// Example: ("menu", "exit") gives "help_menu_next_state_exit". This overload uses the
		// "_next_state_" infix, while the one-argument overload ends in "_next_states". So
		// ("menu", "s") gives "help_menu_next_state_s", which differs from "help_menu_next_states"
		// by the underscore.
		return concatenate(new String[] { HELP_PREFIX, stateName, NEXT_STATE_INFIX, nextStateName});
	}
	
	/**
	 * Devuelve la clave hacia las ayudas de los estados siguientes.
	 * NO COMPRUEBA SI EXISTE DICHO ESTADO o si tiene más de uno.

	 * @return "help_" + stateName + "_next_states"
	 */
	public static final String nextStateHelpStringKey(final String stateName) 
	{
		// Unlike the two-argument overload, this message does not echo the value.
		if (stateName == null) {
			throw new IllegalArgumentException("stateName cannot be null.");
		}
		
		// Example: "menu" gives "help_menu_next_states", 5 + 4 + 12 = 21 characters.
		return concatenate(new String[] { HELP_PREFIX, stateName, NEXT_STATES_SUFIX });
	}

	/**
	 * Devuelve el título de la lsita estados siguientes.
	 * NO COMPRUEBA SI EXISTE DICHO ESTADO o si existen más de uno.
	 * 
	 * Ejemplo: title_names_next_states
	 *  
	 * @param stateName	State to obtain its name.
	 * @return 						"title_" + stateName + "_next_states"
	 */
	public static String nextStateTitle(final String stateName)
	{
		// Null is rejected so the title key never becomes "title_null_next_states".
		if (stateName == null) {
			throw new IllegalArgumentException("stateName cannot be null.");
		}
		
		// The prefix is TITLE, the same "title_" value used as the main window title key. "names"
		// gives "title_names_next_states", 6 + 5 + 12 = 23 characters. There is no "help_" prefix,
		// so the title of a state's next-state list and its help text are separate entries in the
		// language file.
		return concatenate(new String[] { TITLE, stateName, NEXT_STATES_SUFIX });
	}
	
	// -------
	// Private
	// -------

	/**
	 * Concatena las cadenas dadas; las nulas se añaden como "null".
	 */
	private static String concatenate(final String[] s) 
	{
		// compute total lenght
		int length = 0;
		for (int i = 0; i < s.length; i++) {
			// A null element is counted as 4 characters because StringBuffer.append(String) writes
			// the text "null" for it. This keeps the precomputed capacity equal to the final
			// length. The public key builders reject null names before calling, and their fixed
			// parts are non-null constants, so they never reach this branch.
			length += s[i] != null? s[i].length() : 4;
		}

		// Sizing the buffer to the exact total means append never has to grow it. For {"help_",
		// "menu", "_direct_access"} the total is 5 + 4 + 14 = 23, the length of
		// "help_menu_direct_access". An empty array gives capacity 0 and an empty result. The
		// lengths are summed in an int. Parts totalling more than Integer.MAX_VALUE characters
		// would wrap to a negative capacity, which the StringBuffer constructor rejects with
		// NegativeArraySizeException.
		final StringBuffer buffer = new StringBuffer(length);
		for (int j = 0; j < s.length; j++) {
			// Parts are appended in array order with no separator. The underscores must therefore
			// already be inside the constants, as in HELP_PREFIX, the infixes and the suffixes.
			buffer.append(s[j]);
		}

		return buffer.toString();
	}

}
