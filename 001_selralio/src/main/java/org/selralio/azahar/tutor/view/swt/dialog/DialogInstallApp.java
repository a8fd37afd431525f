/*
 * Lets the user install application jars and uninstall installed ones, and tracks which
 * applications changed while the dialog was open. onDialogCreate sets up the change record and
 * registers the dialog with the ApplicationManager as an observer; onDialogClosed unregisters it
 * and hands the recorded class identifiers back as the dialog result. createOptions builds one
 * check button per application. The button handlers call the manager, and the manager's
 * onAppInstall and onAppUninstall callbacks keep that list of check buttons in step with it.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.internal.ApplicationInfo;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.ApplicationInfoEx;
import org.selralio.azahar.tutor.ApplicationManager;
import org.selralio.azahar.tutor.view.swt.SWTMessageBox;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * 
 * Permite instalar aplicaciones.
 * 
 */
public class DialogInstallApp 
  extends TutorDialog implements ApplicationManager.AppModelObserver, SelectionListener {
  /**
   * Registro de apps modificadas.
   */
  private Set modified;
  /**
   * Gestor de aplicaciones.
   */
  private final ApplicationManager appManager;
  
  
  private Composite contentComposite;
  private Button installButton;
  private Button uninstallButton;
  private Button cancelButton;
  
  
 
  /**
   * Constructor.
   * 
   * @param shell Shell.
   * @param lang LanguageBundle.
   * @param applicationManager ApplicationManager.
   */
  DialogInstallApp(final Shell shell, final LanguageBundle lang, final ApplicationManager applicationManager) {
    // A null manager is rejected here because every later step, from building the list to
    // observing it, calls it.
    super(shell, lang);
    if (applicationManager == null) {
        throw new IllegalArgumentException("applicationManager cannot be null"); 
    }
    this.appManager = applicationManager;
  }
 
  /**
   * The set is created before the observer is added, so a callback can never find it null while
   * the dialog is open.
   */
  protected boolean onDialogCreate() {
	  this.modified = new HashSet();  
	  this.appManager.addObserver(this);
	  return super.onDialogCreate();
  }
  
  /**
   * The result holds each changed class identifier once, because it comes from a Set. For example,
   * installing and then uninstalling the same app gives a one-element array, and closing with no
   * changes gives an empty array rather than null.
   */
  protected void onDialogClosed() {
	  String[] res = new String[this.modified.size()];
	  this.modified.toArray(res);
	  this.modified.clear();
	  this.appManager.removeObserver(this);
	  this.result = res;
	  super.onDialogClosed();
  }
    
  protected void createOptions(final Composite panel) {
	panel.setLayout(createGridLayout(1, false)); 
    // Crea grupo.
	final Group group = new Group(panel, 0);
	group.setText(lang.getString("label_group_available_apps"));
	final GridData gd = new GridData(4,4,true,true);
	group.setLayoutData(gd);
	group.setLayout(new FillLayout());
	
	// Secundario.
	this.contentComposite = new Composite(group, 0);
	this.contentComposite.setLayout(this.createGridLayout(2, false));
	
	// Procesa las aplicaciones instaladas.
	final ApplicationInfo [] applications = this.appManager.getApplications();
	// Each button is sorted right after it is appended, because sortLastCheckButton works on the
	// composite's last child. The list therefore stays ordered as it grows, and the install
	// callback relies on the same rule.
	for (int i=0; i < applications.length; i++) {
	    createCheckButton(this.contentComposite, applications[i]);
	    SWTUtilities.sortLastCheckButton(this.contentComposite); // sort.
	}	  
  }

  /**
   * Each check button keeps its ApplicationInfo as widget data, which the uninstall handler and
   * callback read back. Buttons start unchecked, so nothing is selected for removal by default.
   */
  private Button createCheckButton(Composite parent, ApplicationInfo appInfo) {
      final Button button = new Button(parent, SWT.CHECK);
      button.setText(appInfo.getLocalAppName());
      button.setSelection(false);
      button.setData(appInfo);
      return button;
  }

  /**
   * All three buttons share this dialog as their listener, and widgetSelected tells them apart by
   * widget identity.
   */
  protected void createButtons() {
      this.installButton = this.addButton(this.lang.getString("label_button_install"), this);
      this.uninstallButton = this.addButton(this.lang.getString("label_button_desintall"), this);
      this.cancelButton = this.addButton(this.lang.getString("label_button_close"), this);
  }
  
  public void widgetDefaultSelected(SelectionEvent e) {
      this.widgetSelected(e);
  }

  public void widgetSelected(SelectionEvent e) {
      if (e.widget == this.installButton) {
          this.onInstallButtonClick();
      }
      else if (e.widget == this.uninstallButton) {
          this.onUninstallButtonClick(); 
      }
      else if (e.widget == this.cancelButton) {
          this.onCancelButtonClick();
      }
  }

  /**
   * The file chooser allows several jars to be selected. Its returned names and getPaths() are
   * read as parallel arrays, so file i is joined with directory i. The wait cursor is shown only
   * while each installAppJar call runs, and a confirmation appears only for installs that return
   * non-null info.
   */
  private void onInstallButtonClick() {
      final DialogFactory factory = this.tutorView().dialogFactory(this.lang);
      final FileChooserDialog dialog = factory.createFileDialog(this.getShell(), true, true, new String[] {"jar"});
      dialog.setText(lang.getString("title_select_file"));
      final String[] files = (String[])dialog.open();
      if (files != null) {
          final String paths[] = dialog.getPaths();
          for (int i=0; i < files.length; i++) {
              final File src = new File(paths[i], files[i]);
              Log.logDebug("selected file: " + src + " path: " + paths[i]);
              this.getShell().setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
              final ApplicationInfo info = this.appManager.installAppJar(src.getAbsolutePath());
              this.getShell().setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
              if (info != null) {
                  final String title = "";
                  final String msg = lang.getStringWithParam("message_app_installed", info.getLocalAppName());
                  final SWTMessageBox mb = new SWTMessageBox(this.getShell(), 1, lang);
                  mb.setTitle(title);
                  mb.setMessage(msg);
                  mb.open();
              }
          }
      }
  }

  /**
   * Only when the confirmation box returns 4 does the loop go through every child of the content
   * composite. It casts each one to Button, which holds because createCheckButton is the only
   * thing that adds children, and it uninstalls each checked app by its class identifier.
   */
  private void onUninstallButtonClick() {
      final SWTMessageBox mb = new SWTMessageBox(this.getShell(), 12, lang);
      mb.setTitle(lang.getString("message_warning"));
      mb.setMessage(lang.getString("message_delete_apps"));
      if (mb.open() == 4) {
          final Control[] checks = this.contentComposite.getChildren();
          for (int i=0; i < checks.length; i++) {
              final Button check = (Button)checks[i];
              if (check.getSelection()) {
                  final ApplicationInfo appInfo = (ApplicationInfo)check.getData();
                  this.getShell().setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_WAIT));
                  this.appManager.uninstallAppJar(appInfo.getAppClass());
                  this.getShell().setCursor(this.getDisplay().getSystemCursor(SWT.CURSOR_ARROW));
              }
          }
      }
  }

  private void onCancelButtonClick() {
      this.closeDialog(null);
  }

  /**
   * The change is recorded at once, but the new button is created through asyncExec, because SWT
   * widgets may be changed only on the display's UI thread. The layout is then redone and the
   * dialog repacked so the shell fits the longer list.
   */
  public void onAppInstall(final ApplicationInfoEx appInfo) {
      this.modified.add(appInfo.getAppClass());
      final Display display = this.getDisplay();
      display.asyncExec(new Runnable() {
          public void run() {
              createCheckButton(DialogInstallApp.this.contentComposite, appInfo);
              SWTUtilities.sortLastCheckButton(DialogInstallApp.this.contentComposite); // sort.
              DialogInstallApp.this.contentComposite.layout(true);
              DialogInstallApp.this.pack();
          }
      });
  }

  /**
   * Buttons are matched by class identifier, and only the first match is disposed. The layout and
   * repack afterwards shrink the dialog to the shorter list. deleteConfig does not affect what
   * this dialog does.
   */
  public void onAppUninstall(final ApplicationInfoEx appInfo, boolean deleteConfig) {
      this.modified.add(appInfo.getAppClass());
      final Display display = this.getDisplay();
      display.asyncExec(new Runnable() {
          public void run() {
              final Control[] checks = DialogInstallApp.this.contentComposite.getChildren();
              for (int i=0; i < checks.length; i++) {
                  final Button button = (Button)checks[i];
                  final ApplicationInfo info = (ApplicationInfo)button.getData();
                  if (info.getAppClass().equals(appInfo.getAppClass())) {
                      button.dispose();
                      break;
                  }
              }
              DialogInstallApp.this.contentComposite.layout(true);
              DialogInstallApp.this.pack();
          }
      });
  }
}
