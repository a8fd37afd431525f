package org.selralio.azahar.core;

import java.io.IOException;
import java.io.InputStream;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.ui.AnimationManager;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.IRunningTaskDialog;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.Rectangle;
import org.selralio.azahar.core.ui.Screen;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.panel.GroupPanel;
import org.selralio.azahar.core.ui.panel.ManagedPanel;
import org.selralio.azahar.core.ui.swt.RunningTaskDialog;
import org.selralio.azahar.core.ui.teacch.StepsTeacchPanel;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.tutor.TutorMode;
import org.selralio.azahar.tutor.swt.DefaultMetrics;
import org.selralio.azahar.tutor.swt.FactoryParamManager;
import org.selralio.azahar.tutor.swt.SWTParamGroup;
import org.selralio.azahar.ui.anim.Animation;
import org.selralio.azahar.ui.anim.DefaultAnimation;
import org.selralio.azahar.ui.swt.ShellWrapper;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Maneja la pantalla (SWT Screen) y la visualizacion de los subcomponentes de Azahar.
 */
public final class ScreenManager {
    /**
     * Loaded through the class loader, so the path is relative to the classpath root rather than
     * the working directory. If it is not found, the shell simply has no icon.
     */
    private static final String AZAHAR_ICON = "res/azahar.ico";

    /** Configuración de pantalla */
    private ScreenConfiguration config;

    /** El gestor global de Azahar. */
    private final Manager manager;

    /**
     * Created in initGUI on the display thread, so it is null until start() has returned true.
     */
    private AnimationManager animationManager;

    /** See {@link org.selralio.azahar.core.ui.Screen} */
    private Screen screen;

    /** Tamaño de pantalla */
    private Point screenSize;

    /** Shell principal de la aplicación */
    private Shell shell;

    /** ManagedPanel de la aplicación gestionada por Azahar */
    private ManagedPanel managedPanel;

    /**
     * @param manager El gestor de Azahar.
     */
    ScreenManager(Manager manager) {
        // Nothing else is created here. The shell, screen, config and panels all come into being
        // on the display thread started by start().
        this.manager = manager;
    }

    /**
     * Arranca un nuevo hilo para gestionar la pantalla.
     * 
     * @return true si el hilo se arrancó correctamente, false en caso contrario.
     */
    boolean start() {
        // Stays false if the wait is interrupted, even though the display thread keeps running.
        boolean res = false;

        // The lock is held across thread.start() and released only by wait(). The display thread's
        // notify therefore cannot happen before this thread is waiting, and the wake-up is not
        // lost.
        synchronized (this) {
            Thread thread = new Thread(displayLoop, "Display");
            try {
                thread.start();
                // Blocks until displayLoop has finished initGUI. Because of this, the fields it
                // sets are visible to callers once this returns true.
                wait();
                res = true;
            } catch (InterruptedException e) {
                Log.logThrowable(e);
            }
        }

        return res;
    }

    /**
     * @return the ScreenConfiguration object.
     */
    public ScreenConfiguration getConfig() {
        return config;
    }

    /**
     * Captura el aspecto del panel de la aplicación.
     * 
     * @return la imagen capturada.
     */
    public Image captureAppPanel() {
        // Valid only after start(), since screen and managedPanel are set on the display thread.
        return screen.getComponentCapturer().capture(managedPanel);
    }

    /**
     * Muestra un cuadro de dialogo con un mensaje.
     * 
     * @param title El titulo del cuadro de mensaje.
     * @param message El mensaje mostrado en el cuadro de mensaje.
     */
    public void showMessageBox(String title, String message) {
        Display display = Display.getDefault();
        if (display != null && !display.isDisposed()) {
            // syncExec blocks the calling thread until the user dismisses the box. If the default
            // display is missing or disposed, nothing is shown and the call returns at once.
            display.syncExec(new MessageBox(title, message));
        }
    }

    public IRunningTaskDialog createTaskDialog(IRunningTaskDialog.ITask task, int style) {
        // The dialog's parent is the main shell, which is null until start() has run.
        return new RunningTaskDialog(shell, task, style);
    }

    /**
     * Runs on the UI thread through syncExec. A null title or message leaves the SWT default in
     * place.
     */
    private final class MessageBox implements Runnable {
        private final String title;
        private final String message;

        public MessageBox(String title, String message) {
            this.title = title;
            this.message = message;
        }

        public void run() {
            org.eclipse.swt.widgets.MessageBox msgBox = new org.eclipse.swt.widgets.MessageBox(shell, SWT.OK);
            if (title != null) {
                msgBox.setText(title);
            }
            if (message != null) {
                msgBox.setMessage(message);
            }
            msgBox.open();
        }
    }

    /**
     * Arranca el manager de animaciones.
     */
    public void startAnimationManager() {
        animationManager.start();
    }

    /**
     * Detiene el manager de animaciones.
     */
    public void stopAnimationManager() {
        animationManager.stop();
    }

    /**
     * Añade una animación a la cola de animaciones.
     * 
     * @param animation La animación para agregar.
     * @param isBlocking TRUE si el manager podría permanecer bloqueado hasta que termine de reproducirse la
     *        animación, FALSE en caso contrario.
     * @see #execAnimation(Animation, boolean)
     */
    public void enqueueAnimation(Animation animation, boolean isBlocking) {
        animationManager.enqueueAnimation(animation, isBlocking);
    }

    /**
     * Añade una animación a la cola de animaciones y la ejecuta.
     * 
     * @param animation La animación para agregar.
     * @param isBlocking TRUE si el manager podría permanecer bloqueado hasta que termine de reproducirse la
     *        animación, FALSE en caso contrario.
     * @see #enqueueAnimation(Animation, boolean)
     */
    public void execAnimation(Animation animation, boolean isBlocking) {
        animationManager.execAnimation(animation, isBlocking);
    }

    /**
     * Crear una animación para pasar a pantalla completa desde un picto normal.
     * 
     * @param icon El Icon involucrado en la transición.
     * @return La animación creada.
     */
    public Animation createGrowTransition(Icon icon) {
        // For example, on a 1024x768 screen with a top/bottom section height of 80, the target is
        // x=0, y=80, width 1024, height 688.
        Rectangle finalRectangle = new Rectangle(0, 0, config.getScreenSize().x, config.getScreenSize().y);

        // Ajustar el tamaño final si hay panel teacch, botón de inicio o de volver.
        if (config.useTeacch() || config.useStartIcon() || config.useBackIcon()) {
            // Only the top offset is applied and the height is reduced by the same single amount.
            // The three transition methods must stay in step so that grow and shrink meet the same
            // rectangle.
            finalRectangle.y += config.getTopBottomSectionsHeight();
            finalRectangle.height -= config.getTopBottomSectionsHeight();
        }

        return createTransition(icon, icon.getScreenBounds(), finalRectangle);
    }

    /**
     * Creates an animation to stay in the same position, not growing or shrinking.
     * 
     * @param icon the icon involved in the transition.
     * @return a new animation.
     */
    public Animation createStaticTransition(Icon icon) {
        Rectangle rectangle = new Rectangle(0, 0, config.getScreenSize().x, config.getScreenSize().y);

        // Ajustar el tamaño rectangle si hay panel teacch, botón de inicio o de volver.
        if (config.useTeacch() || config.useStartIcon() || config.useBackIcon()) {
            rectangle.y += config.getTopBottomSectionsHeight();
            rectangle.height -= config.getTopBottomSectionsHeight();
        }

        // The start and end rectangles are identical, so the icon holds the content area for 500
        // units. This duration is fixed here instead of using config.getGrowAnimationTime().
        return new DefaultAnimation(500, icon, rectangle, rectangle);
    }

    /**
     * Crear una animación para reducir la pantalla completa a un picto normal.
     * 
     * @param icon El Icon involucrado en la transición.
     * @return La animación creada.
     */
    public Animation createShrinkTransition(Icon icon) {
        Rectangle initialRectangle = new Rectangle(0, 0, config.getScreenSize().x, config.getScreenSize().y);

        // Ajustar el tamaño inicial si hay panel teacch, botón de inicio o de volver.
        if (config.useTeacch() || config.useStartIcon() || config.useBackIcon()) {
            initialRectangle.y += config.getTopBottomSectionsHeight();
            initialRectangle.height -= config.getTopBottomSectionsHeight();
        }

        return createTransition(icon, initialRectangle, icon.getScreenBounds());
    }

    /**
     * Crear una animación de tipo genérico.
     * 
     * @param component El componente involucrado en la transición.
     * @param initialRectangle El rectangulo inicial.
     * @param finalRectangle El rectangulo final.
     * @return La animación creada.
     */
    public Animation createTransition(Component component, Rectangle initialRectangle, Rectangle finalRectangle) {
        return new DefaultAnimation(config.getGrowAnimationTime(), component, initialRectangle, finalRectangle);
    }

    /**
     * Libera los recursos utilizados.
     */
    void destroy() {
        // The animation manager is destroyed before the screen it draws on is disposed.
        animationManager.destroy();
        screen.dispose();
    }

    private final Runnable displayLoop = new Runnable() {
        public void run() {
            // Creating the Display inside initGUI makes this thread the SWT UI thread. All widget
            // access must then go through it.
            initGUI();
            synchronized (ScreenManager.this) {
                // Called only after initGUI completes. If initGUI throws, start() is never woken.
                ScreenManager.this.notify();
            }
            // Runs after start() has been released, on the same thread that owns the Display.
            screen.open();
        }
    };

    /**
     * Inicialización del GUI y del screen manager
     */
    private void initGUI() {
        // This must be the first Display, so that later Display.getDefault() calls elsewhere
        // return this one.
        Display display = new Display();

        // Leer el tamaño de pantalla forzado, si lo hay
        Point forceShellSize = null;
        // An optional size, parsed by Point.parseString. When it is absent, the window covers the
        // whole monitor.
        String displaySize = System.getProperty("org.selralio.azahar.screenSize");

        if (displaySize != null) {
            forceShellSize = Point.parseString(displaySize);
            Log.logInfo("Forcing a shell size of " + forceShellSize);
        }

        int shellStyle;

        // The style has to be chosen before the Shell is built, because SWT styles can only be
        // passed to the constructor.
        if (forceShellSize == null) {
            // Crear la ventana principal de la aplicacion
            shellStyle = 786440;
        } else {
            // Usamos un tamanio forzado.
            shellStyle = 787696;
        }
        if (Platform.getInstance().isLinux()) {
            // A GTK shell with NO_FOCUS never gets the keyboard, so ExitKeys and the key filters
            // of the services would never see a key.
            shellStyle &= ~SWT.NO_FOCUS;
        }

        shell = new Shell(display, shellStyle);
        shell.setText("Azahar");
        shell.setBackground(display.getSystemColor(SWT.COLOR_BLACK));

        if (forceShellSize == null) {
            ShellWrapper wrapper = ShellWrapper.createWrapper(shell);
            wrapper.setFullScreen(true);
            shell.setBounds(shell.getMonitor().getBounds());
        } else {
            // Shell.computeSize treats the hints as client-area size and adds the window trim. As
            // a result, the client area read below matches the forced size.
            org.eclipse.swt.graphics.Point shellSize = shell.computeSize(forceShellSize.x, forceShellSize.y);
            shell.setSize(shellSize);
        }

        // Icono de la ventana de Azahar
        InputStream is = getClass().getClassLoader().getResourceAsStream(AZAHAR_ICON);
        if (is != null) {
            // The Image holds native resources, so it is disposed together with the shell rather
            // than by the garbage collector.
            final Image largeIcon = new Image(display, is);

            shell.setImages(new Image[] {largeIcon});
            shell.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    largeIcon.dispose();
                }
            });

            try {
                // The stream can be closed here because the Image constructor has already read it.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        Log.logInfo("Create screen and load screen configuration");
        // Read after the shell has been sized, so that the configuration and every panel use the
        // real drawable area, not the monitor size.
        org.eclipse.swt.graphics.Rectangle ca = shell.getClientArea();
        screenSize = new Point(ca.width, ca.height);
        config = new ScreenConfiguration();
        config.loadConfig("ScreenManager", screenSize, Platform.getInstance());
        Log.logDebug(new StringBuffer("SCREEN CONFIGURATION:\n").append(config).toString());
        // The order matters: Screen needs config, AnimationManager needs screen, and ManagedPanel
        // needs both.
        screen = new Screen(shell, config);

        // Inicializa manager de animaciones
        animationManager = new AnimationManager(this, screen);

        // Capturar teclas de salida y clicks de salida
        display.addFilter(SWT.KeyDown, new ExitKeys(manager));
        // Display filters see these events for every widget before the widgets' own listeners do,
        // including events in dialogs.
        display.addFilter(SWT.MouseUp, new ExitClicks(manager));

        // Panel de la aplicación gestionada
        managedPanel = new ManagedPanel(screen, config);
        managedPanel.setSize(screenSize);
    }

    ManagedPanel getManagedPanel() {
        return managedPanel;
    }

    Screen getScreen() {
        return screen;
    }

    /**
     * Only meaningful after start(), because shell is null before then.
     */
    public int getNativeHandle() {
        return (int) shell.handle;
    }

    void activeAppPanel(boolean active) {
        // Does nothing once the panel is disposed, so it can still be called during shutdown.
        if (!managedPanel.isDisposed()) {
            managedPanel.setGreyed(!active);
        }
    }

    public GroupPanel getBottomPanel() {
        return managedPanel.getBottomPanel();
    }

    public Icon getBottomIcon() {
        // Relies on the bottom panel keeping an Icon as its third child. Any other layout fails
        // with an exception here.
        return (Icon) getBottomPanel().getChild(2);
    }

    public void showBottomPanel(boolean visible) {
        managedPanel.showBottomPanel(visible);
    }

    public final void addStepTeacch(Picto picto, boolean finalStep, State state) {
        // Steps are added only when TEACCH is enabled in the configuration and the panel exists.
        // Removal and reading below check only that the panel exists.
        if (config.useTeacch()) {
            StepsTeacchPanel teacchPanel = managedPanel.getTeacchPanel();

            if (teacchPanel != null) {
                teacchPanel.addTeacchStep(picto, finalStep, state);
            }
        }
    }

    public void removeStepTeacch() {
        if (managedPanel.getTeacchPanel() != null) {
            managedPanel.getTeacchPanel().removeTeacchStep();
        }
    }

    public int getCurrentStepTeacch() {
        if (managedPanel.getTeacchPanel() != null) {
            return managedPanel.getTeacchPanel().getCurrentStep();
        }

        // Reports step 0 when there is no TEACCH panel.
        return 0;
    }

    protected void removeCenterPanel() {
        managedPanel.destroyCenterPanel();
    }

    protected Icon updateBottomIcon(Picto picto) {
        // This changes the shared bottom icon in place and returns that same instance.
        Icon appIcon = getBottomIcon();
        appIcon.setPicto(picto);

        return appIcon;
    }

    /**
     * Crea un dialogo con las opciones especificas de la aplicacion.
     */
    Shell createTutorDialog(final State state) {
        Log.logDebug(new StringBuffer("shelly ").append(Display.getDefault()).toString());
        // A one-element array lets the anonymous Runnable hand the Shell back, since captured
        // locals must be final.
        final Shell[] tutorDialog = new Shell[1];
        // Blocks the caller until the dialog is closed, because the Runnable runs its own event
        // loop below. By the time this returns, the shell is already disposed.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                // Parented to the first shell of the display, which assumes at least one shell
                // exists.
                tutorDialog[0] = new Shell(Display.getDefault().getShells()[0], SWT.APPLICATION_MODAL | SWT.TITLE);
                tutorDialog[0].setText(manager.getLanguageBundle().getString("title_tutor"));
                tutorDialog[0].setLayout(createGridLayout(1, false));

                // Boton exit
                createExitButton(tutorDialog[0]);
                // Panel con las opciones de las aplicaciones.
                createPanel(tutorDialog[0], state);
                // Botones Aceptar y Cancelar.
                createButtons(tutorDialog[0], state);

                tutorDialog[0].open();
                // Children are laid out top to bottom in a single column: exit button, options
                // panel, then the accept and cancel buttons.
                tutorDialog[0].pack();

                // Mientras continue el bucle de mensajes de la ventana de configuracion se debe seguir haciendo el bucle
                // de la ventana principal
                Display display = Display.getDefault();
                while (!tutorDialog[0].isDisposed()) {
                    if (!display.readAndDispatch()) {
                        display.sleep();
                    }
                }
            }
        });
        return tutorDialog[0];
    }

    private void createExitButton(Shell tutorDialog) {
        final Composite group = new Composite(tutorDialog, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        group.setLayoutData(gd);
        group.setLayout(createGridLayout(1, true));
        // This already runs on the UI thread, so SWT runs the Runnable immediately and in order.
        tutorDialog.getDisplay().syncExec(new Runnable() {
            public void run() {
                GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
                final Button buttonExit = new Button(group, SWT.PUSH);
                buttonExit.setLayoutData(gridData);
                buttonExit.setText(manager.getLanguageBundle().getString("tutor_mode_btn_exit"));
                buttonExit.addSelectionListener(new SelectionListener() {

                    public void widgetDefaultSelected(SelectionEvent e) {
                        widgetSelected(e);
                    }

                    public void widgetSelected(SelectionEvent e) {
                        // Se cierra la ventana.
                        Shell shell = ((Button) e.widget).getShell();
                        shell.close();
                        // Closing the shell ends the nested loop in createTutorDialog before the
                        // manager is asked to stop.
                        manager.stopThread();
                    }
                });
            }
        });
    }

    /**
     * Añade un panel con la información de la aplicación específica.
     */
    private void createPanel(Shell tutorDialog, State state) {
        // Opciones especificas de la aplicacion a partir del tutormode
        if (state instanceof TutorMode) {
            // Only TutorMode states get an options group. Its title is a language bundle key
            // supplied by the state.
            SWTParamGroup groupSpecific = new SWTParamGroup(tutorDialog, manager.getLanguageBundle().getString(((TutorMode) state).getTitleTutorMode()), 1, false);
            ((TutorMode) state).createOptions(new FactoryParamManager(manager.getLanguageBundle()), groupSpecific);
        }
    }

    /**
     * Añade los botones para aceptar y cancelar las opciones.
     */
    private void createButtons(final Shell tutorDialog, final State state) {
        // Saber si tiene opciones especificas de la aplicacion
        final boolean appTutorMode = state instanceof TutorMode;
        final Composite group = new Composite(tutorDialog, SWT.NONE);
        GridData gd = new GridData(GridData.FILL_BOTH);
        group.setLayoutData(gd);
        group.setLayout(createGridLayout(2, true));
        tutorDialog.getDisplay().syncExec(new Runnable() {
            public void run() {
                final Button buttonAccept = new Button(group, SWT.PUSH);
                GridData gridData = new GridData(SWT.CENTER, SWT.CENTER, true, false);
                buttonAccept.setLayoutData(gridData);
                buttonAccept.setText(manager.getLanguageBundle().getString("tutor_mode_btn_accept"));
                // The cast in the accept handler depends on this: the button is enabled only when
                // state is a TutorMode.
                buttonAccept.setEnabled(appTutorMode);
                buttonAccept.addSelectionListener(new SelectionListener() {

                    public void widgetDefaultSelected(SelectionEvent e) {
                        widgetSelected(e);
                    }

                    public void widgetSelected(SelectionEvent e) {
                        // Se guardan los cambios realizados en las opciones.
                        ((TutorMode) state).applyChanges(false);
                        // Se cierra la ventana.
                        Shell shell = ((Button) e.widget).getShell();
                        shell.close();
                    }
                });

                Button buttonCancel = new Button(group, SWT.PUSH);
                buttonCancel.setLayoutData(gridData);
                buttonCancel.setText(manager.getLanguageBundle().getString("tutor_mode_btn_cancel"));
                buttonCancel.addSelectionListener(new SelectionListener() {

                    public void widgetDefaultSelected(SelectionEvent e) {
                        widgetSelected(e);
                    }

                    public void widgetSelected(SelectionEvent e) {
                        // Cancel can be clicked for any state, so the cast is guarded here.
                        if (appTutorMode) {
                            // Se deshacen los cambios realizados en las opciones.
                            ((TutorMode) state).cancelChanges();
                        }
                        // Se cierra la ventana.
                        Shell shell = ((Button) e.widget).getShell();
                        shell.close();
                    }
                });
            }
        });
    }

    private GridLayout createGridLayout(int numColumns, boolean makeColumnsEqualWidth) {
        GridLayout layout = new GridLayout(numColumns, makeColumnsEqualWidth);
        // Horizontal spacing is left at the GridLayout default. Only the margins and vertical
        // spacing follow DefaultMetrics.
        layout.marginWidth = DefaultMetrics.MARGIN_WIDTH;
        layout.marginHeight = DefaultMetrics.MARGIN_HEIGHT;
        layout.verticalSpacing = DefaultMetrics.SPACING_VERTICAL;
        return layout;
    }
}
