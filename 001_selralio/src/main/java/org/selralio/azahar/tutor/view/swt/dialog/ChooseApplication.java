/*
 * Shows a modal tree from which the user picks a Windows program, returning its AppInfo (name,
 * command line, icon) when the dialog closes, or null on cancel. createOptions fills one branch
 * from the registry and another from the programs the user browsed to earlier. With no extension,
 * candidates come from the App Paths key under HKEY_LOCAL_MACHINE. With an extension, they come
 * from that extension's default, OpenWithList and OpenWithProgids entries under HKEY_CLASSES_ROOT.
 * Every lookup funnels into getAppInfo or getAppInfoFromProgId, and both call getExecutable and
 * getExeImage, which in turn rely on Display.getCurrent and so must run on the SWT UI thread.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import static org.selralio.azahar.jna.win.Utils.getString;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.jna.win.WinReg;
import org.selralio.azahar.jna.win.Windef.HICON;
import org.selralio.azahar.jna.win.Windef.HKEY;
import org.selralio.azahar.jna.win.Windef.HKEYByReference;
import org.selralio.azahar.jna.win.Windef.LONG;
import org.selralio.azahar.jna.win.win32.Advapi32;
import org.selralio.azahar.jna.win.win32.Shell32;
import org.selralio.azahar.jna.win.win32.Shlwapi;
import org.selralio.azahar.jna.win.win32.User32;
import org.selralio.azahar.jna.win.win32.Userenv;
import org.selralio.azahar.jna.win.win32.Version;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.param.ExternAppComposite.AppInfo;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class ChooseApplication extends TutorDialog implements SelectionListener {

  /* Constants
  ========================================================================== */
  private static final Advapi32 advapi32 = Advapi32.INSTANCE;
  private static final Shell32 shell32 = Shell32.INSTANCE;
  private static final Userenv userenv = Userenv.INSTANCE;
  private static final Version version = Version.INSTANCE;

  /**
   * Length in characters used to size registry name and value buffers; byte arrays are twice this
   * because the text is read as two-byte characters.
   */
  private static final int MAX_KEY_SIZE = 256;
  private static final int MAX_PATH = 260;

  // Valores de la API Win32
  private static final int KEY_READ = 0x20019;
  private static final int ERROR_SUCCESS = 0;
  private static final int ERROR_NO_MORE_ITEMS = 259;
  private static final int REG_EXPAND_SZ = 2;

  private static final String DATA_KEY_APPINFO = "appInfo";

  /**
   * Command subkeys tried in this order by getAppInfoFromProgId; the first one that resolves
   * supplies the command line.
   */
  private static final String REG_SUBKEY_SHELL_OPEN_COMMAND =
          "shell\\open\\command";
  private static final String REG_SUBKEY_SHELL_READ_COMMAND =
          "shell\\read\\command";
  private static final String REG_SUBKEY_SHELL_EDIT_COMMAND =
          "shell\\edit\\command";

  private static final String REG_SUBKEY_OPEN_WITH_PROGIDS = "OpenWithProgids";
  private static final String REG_SUBKEY_OPEN_WITH_LIST = "OpenWithList";

  private static final String REG_SUBKEY_APP_PATHS =
          "Software\\Microsoft\\Windows\\CurrentVersion\\App Paths";

  private static final String RUNDLL32_EXE = "rundll32.exe";

  /**
   * Shell placeholders in registry command lines; createProgidCommand rewrites them so that %1
   * appears at most once.
   */
  private static final String PARAM_ALL = "%*";
  private static final String PARAM_1 = "%1";

  /* Local attributes
  ========================================================================== */
  private static final ArrayList recentApps = new ArrayList();
  /**
   * One shared listener frees the Image kept as each tree item's default data when that item is
   * disposed.
   */
  private static final DisposeImage disposeImage = new DisposeImage();

  private Tree tree;
  private TreeItem systemItem;
  private TreeItem userItem;
  private Button btnAccept;
  private Button btnCancel;
  private Button btnSearch;
  private AppInfo selectedApp;
  private String extension;

  /* Constructors and operations
  ========================================================================== */
  /**
   * Constructor
   */
  public ChooseApplication(Shell parent, LanguageBundle lang) {
    this(parent, lang, null);
  }

  /**
   * Constructor
   */
  public ChooseApplication(Shell parent, LanguageBundle lang, String extension) {
    super(parent, lang);
    setScrollable(false);
    setButtonPanelAlign(SWT.RIGHT);

    setText(lang.getString("title_choose_app"));
    this.extension = extension;
  }

  /**
   * Builds two root items: system programs, expanded, and recent programs, seeded from recentApps.
   * Each root keeps its own copy of the shell32.dll icon at index 36, so each can free its copy on
   * dispose.
   */
  protected void createOptions(Composite panel) {
    panel.setLayout(createGridLayout(1, false));

    tree = new Tree(panel, SWT.SINGLE | SWT.BORDER);
    tree.addSelectionListener(this);
    tree.setLayoutData(new GridData(300,500));

    List appList;

    String shell32dll = expandString("%systemroot%\\system32\\shell32.dll");

    // Incorporamos los programas del sistema
    systemItem = new TreeItem(tree, SWT.NONE);
    systemItem.setText(lang.getString("label_system_apps"));

    // Imagen de la carpeta del arbol
    Image image = new Image(getDisplay(), getExeImage(shell32dll, 36));
    systemItem.setImage(image);
    systemItem.setData(image);
    systemItem.addDisposeListener(disposeImage);

    if (extension == null)
      appList = getAppList();
    else
      appList = getOpenWithCmdsList(extension);

    // ordenamos la lista
    Collections.sort(appList, new Comparator() {
      public int compare(Object object1, Object object2) {
        AppInfo a = (AppInfo) object1;
        AppInfo b = (AppInfo) object2;
        return a.name.compareTo(b.name);
      }
    });

    // Añadimos las aplicaciones al arbol
    for (Iterator itr = appList.iterator(); itr.hasNext();) {
      createItem(systemItem, (AppInfo) itr.next());
    }
    systemItem.setExpanded(true);

    // Incorporamos los programas del usuario
    userItem = new TreeItem(tree, SWT.NONE);
    userItem.setText(lang.getString("label_recent_apps"));
    userItem.setExpanded(true);
    image = new Image(getDisplay(), getExeImage(shell32dll, 36));
    userItem.setImage(image);
    userItem.setData(image);
    userItem.addDisposeListener(disposeImage);

    for (Iterator itr = recentApps.iterator(); itr.hasNext();) {
      createItem(userItem, (AppInfo) itr.next());
    }
    userItem.setExpanded(true);
  }

  /**
   * The Image goes in the item's default data slot, where DisposeImage looks for it, and the
   * AppInfo goes under DATA_KEY_APPINFO, so the two never overwrite each other.
   */
  private TreeItem createItem(TreeItem parent, AppInfo appInfo) {
    TreeItem item = new TreeItem(parent, SWT.NONE);

    if (appInfo.icon != null) {
      Image image = new Image(getDisplay(), appInfo.icon);
      item.setImage(image);
      item.setData(image);
      item.addDisposeListener(disposeImage);
    }
    item.setText(appInfo.name);
    item.setData(DATA_KEY_APPINFO, appInfo);

    return item;
  }

  protected void createButtons() {
    btnAccept = addButton(lang.getString("label_button_accept"), this);
    btnCancel = addButton(lang.getString("label_button_cancel"), this);
    btnSearch = addButton(lang.getString("label_button_search"), this);
  }

  /**
   * Invoked when the user select an action.
   */
  public void widgetSelected(SelectionEvent e) {
    // Accept returns whatever the last tree selection left in selectedApp, which is null if
    // nothing, or only a root, was chosen.
    if (e.widget == btnAccept)
      closeDialog(selectedApp);

    else if (e.widget == btnCancel)
      closeDialog(null);

    else if (e.widget == btnSearch) {
      FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
      String[] filterExtensions = {"*.exe;*.bat"};
      dialog.setFilterExtensions(filterExtensions);
      String exeFile = dialog.open();
      System.out.println(exeFile);
      // A browsed file becomes an AppInfo whose name and command are both the full path, with the
      // file's first icon.
      if (exeFile != null) {
        AppInfo info = new AppInfo();
        info.name = exeFile;
        info.cmd = exeFile;
        info.icon = getExeImage(exeFile);

        TreeItem item = createItem(userItem, info);
        tree.select(item);

        // Added to the static list as well, so the entry shows up again the next time a dialog
        // opens.
        recentApps.add(info);
      }

    } else if (e.widget == tree) {
      TreeItem[] selection = tree.getSelection();

      // Selecting a root clears both the visible selection and selectedApp, so Accept can never
      // return a category heading.
      if (selection[0] == systemItem || selection[0] == userItem) {
        tree.setSelection(new TreeItem[0]);
        selectedApp = null;

      } else
        selectedApp = (AppInfo) selection[0].getData(DATA_KEY_APPINFO);
    }
  }

  /**
   * Invoked when a default action is performed.
   */
  public void widgetDefaultSelected(SelectionEvent e) {
    widgetSelected(e);
  }

  /**
   * Busca las aplicaciones instaladas en la registry de Windows
   */
  private List getAppList() {
    List res = new ArrayList();
    HKEYByReference hKey = new HKEYByReference();
    LONG lRet = advapi32.RegOpenKeyEx(WinReg.HKEY_LOCAL_MACHINE,
            REG_SUBKEY_APP_PATHS, 0, KEY_READ, hKey);
    if (lRet.intValue() != ERROR_SUCCESS)
      return res;

    int dwIndex = 0;
    // RegEnumKeyEx writes the name length back into cbName, so it is renewed with the full buffer
    // size after every call.
    IntByReference cbName = new IntByReference(MAX_KEY_SIZE);
    byte[] szSubKeyName = new byte[2 * MAX_KEY_SIZE];

    // Enumeramos BUCLE
    while ((lRet = advapi32.RegEnumKeyEx(hKey.getValue(), dwIndex, szSubKeyName, cbName,
            null, null, null, null)).intValue() !=
            ERROR_NO_MORE_ITEMS) {

      if (lRet.intValue() == ERROR_SUCCESS) {

        // Abrimos la subclave
        HKEYByReference hItem = new HKEYByReference();
        String szSubKey = getString(szSubKeyName);
        lRet = advapi32.RegOpenKeyEx(hKey.getValue(), szSubKey, 0,
                KEY_READ, hItem);
        if (lRet.intValue() == ERROR_SUCCESS) {
          byte[] pszOut = new byte[2 * MAX_PATH];
          // A null subkey and value name make SHRegGetPath read the subkey's default value, which
          // holds the program path, with environment strings expanded.
          int iRet = Shlwapi.INSTANCE.SHRegGetPath(hItem.getValue(), null, null, pszOut, 0);
          if (iRet == 0) {
            String cmd = getString(pszOut);
            AppInfo appInfo = getAppInfo(cmd);
            // If version info and executable gave no icon, the file name, for example app.exe, is
            // retried as a ProgId under HKEY_CLASSES_ROOT, and the result of that lookup, which
            // may be null, replaces the first.
            if (appInfo.icon == null) {
              // La cadena en este caso puede contener parametros con porcentaje
              cmd = getExecutable(cmd);
              String progId = new File(cmd).getName();
              if (progId != null)
                appInfo = getAppInfoFromProgId(progId);
            }
            if (appInfo != null)
              res.add(appInfo);
          } else {
            System.err.println("subkey=" + szSubKey + ", iRet=" + iRet +
                    " (" + Integer.toHexString(iRet) + ")");
          }

          advapi32.RegCloseKey(hItem.getValue());
          hItem = null;
        }
      }

      dwIndex++;
      cbName = new IntByReference(MAX_KEY_SIZE);
    }

    advapi32.RegCloseKey(hKey.getValue());
    hKey = null;

    return res;
  }

  /**
   * Expands %name% variables into a 512-byte buffer sized for 256 two-byte characters; longer
   * results are not handled here.
   */
  private static String expandString(String str) {
    byte[] expStr = new byte[MAX_KEY_SIZE * 2];
    int size = MAX_KEY_SIZE;
    userenv.ExpandEnvironmentStringsForUser(null,	str, expStr, size);
    return getString(expStr);
  }

  private static ImageData getExeImage(String command) {
    return getExeImage(command, 0);
  }

  /**
   * index selects which icon in the file to extract. The HICON is turned into an SWT Image only
   * long enough to copy its ImageData; then the Image and the icon are both released, so the
   * caller owns nothing native. Returns null when ExtractIcon gives no icon.
   */
  private static ImageData getExeImage(
      String command,
      int index) {

    ImageData res = null;
    HICON hIcon = shell32.ExtractIcon(null, command, index);

    if (hIcon != null) {
      // Creamos una Image SWT a partir del HICON
      Display display = Display.getCurrent();

      PointerByReference ref = new PointerByReference(hIcon.getPointer());

      // obtenemos el handle del icono
      int handle =  ref.getPointer().getInt(0);

      Image img = SWTUtilities.win32_new(display, SWT.ICON, handle);
      res = img.getImageData();
      img.dispose();
      User32.INSTANCE.DestroyIcon(hIcon);
    }

    return res;
  }

  /**
   * A command containing a NUL after position 0 was built by createProgidCommand, so the text
   * after the NUL is looked up as a ProgId instead. Otherwise the executable's version resource
   * supplies the FileDescription for the name; failing that, fallbackAppInfo derives the name from
   * the file name.
   */
  public static AppInfo getAppInfo(String command) {
    AppInfo appInfo = null;
    IntByReference lpdwHandle = new IntByReference();
    int idx  = command.indexOf('\0');
    // Parametro de progid?
    if (idx > 0) {
      String progId = command.substring(idx+1);
      return getAppInfoFromProgId(progId);
    }

    // buscamos el nombre
    String exefile = getExecutable(command);
    int dwLen = version.GetFileVersionInfoSize(exefile, lpdwHandle);
    if (dwLen > 0) {
      IntByReference uVersionLen = new IntByReference();
      PointerByReference lpVersion = new PointerByReference();
      byte data[] = new byte[dwLen];
      if (version.GetFileVersionInfo(exefile,	lpdwHandle.getValue(), dwLen,	data)) {
        String fileVersion = "\\VarFileInfo\\Translation";
        if (version.VerQueryValue(data, fileVersion, lpVersion, uVersionLen)) {
          int len = uVersionLen.getValue();
          Pointer translations = lpVersion.getValue();
          // The Translation value is a list of 4-byte entries; the first one with a
          // FileDescription string wins, and the loop stops there.
          for (int i = 0; i + 4 <= len; i += 4) {
            int langD = translations.getInt(i);
            // solicitamos la propiedad de FileDescription
            fileVersion = new StringBuffer("\\StringFileInfo\\").
                    append(toHexString((langD & 0xff00) >> 8)).
                    append(toHexString(langD & 0xff)).
                    append(toHexString((langD & 0xff000000) >> 24)).
                    append(toHexString((langD & 0xff0000) >> 16)).
                    append("\\FileDescription").toString();
            if (version.VerQueryValue(data, fileVersion, lpVersion, uVersionLen)) {
              appInfo = new AppInfo();
              appInfo.cmd = exefile;
              appInfo.name =  lpVersion.getValue().getWideString(0L);
              appInfo.icon = getExeImage(exefile);
              break;
            }
          }
        }
      }
    }
    if (appInfo == null) {
      appInfo = fallbackAppInfo(exefile);
    }

    return appInfo;
  }

  /**
   * Names the program after its file without the extension, for example notepad.exe gives notepad.
   * Because the check is idx > 0, a name beginning with a dot keeps its full text. The unstripped
   * command is kept as cmd.
   */
  private static AppInfo fallbackAppInfo(String command) {
    AppInfo appInfo = new AppInfo();
    String exe = getExecutable(command);
    // buscamos el nombre
    String exefile = new File(exe).getName();
    int idx = exefile.lastIndexOf('.');
    if (idx > 0)
      appInfo.name = exefile.substring(0,idx);
    else
      appInfo.name = exefile;
    appInfo.cmd = command;
    appInfo.icon = getExeImage(exe);

    return appInfo;
  }

  /**
   * Pads to two hex digits, so 9 becomes "09" and 0xb0 stays "b0".
   */
  private static String toHexString(int value) {
    String res = Integer.toHexString(value);
    if (res.length() == 1)
      res = new StringBuffer("0").append(res).toString();
    return res;
  }

  /**
   * Collects candidates in order: the extension's default ProgId, then OpenWithList, then
   * OpenWithProgids; the same program can appear more than once.
   */
  private List getOpenWithCmdsList(String extension) {
    List res = new ArrayList();

    // Comprobamos las claves 'shell\(open command|read command|edit command)
    AppInfo defaultApp = getDefaultCmd(extension);
    if (defaultApp != null)
      res.add(defaultApp);

    // Obtenemos la lista de aplicaciones abiertos con esa
    List openWith = getOpenWithCmds(extension, REG_SUBKEY_OPEN_WITH_LIST);
    if (openWith.size() > 0)
      res.addAll(openWith);

    // obtenemos la lista de asociaciones
    List openWithProgIds = getOpenWithCmds(extension, REG_SUBKEY_OPEN_WITH_PROGIDS);
    if (openWithProgIds.size() > 0)
      res.addAll(openWithProgIds);

    for (Iterator itr = res.iterator(); itr.hasNext();) {
      AppInfo appInfo = (AppInfo) itr.next();
      System.out.println("cmd: '"+appInfo.cmd+"'");
    }

    return res;
  }

  /**
   * Opens "<extension>\<subKey>" under HKEY_CLASSES_ROOT and treats each child key name as a
   * ProgId; names that don't resolve are dropped. Unlike getAppList, the first enumeration error
   * other than ERROR_NO_MORE_ITEMS ends the loop.
   */
  private List getOpenWithCmds(String extension, String subKey) {
    List res = new ArrayList();
    HKEYByReference hKey = new HKEYByReference();
    if (advapi32.RegOpenKeyEx(WinReg.HKEY_CLASSES_ROOT,
            new StringBuffer(String.valueOf(extension)).append("\\").append(subKey).toString(), 0,
            KEY_READ, hKey).
            intValue() != ERROR_SUCCESS)
      return res;

    int dwIndex = 0;
    LONG lRet;
    IntByReference cbName = new IntByReference(MAX_KEY_SIZE);
    byte[] szSubKeyName = new byte[2 * MAX_KEY_SIZE];

    while ((lRet = advapi32.RegEnumKeyEx(hKey.getValue(), dwIndex, szSubKeyName, cbName,
            null, null, null, null)).intValue() !=
            ERROR_NO_MORE_ITEMS) {
      if (lRet.intValue() == ERROR_SUCCESS) {
        String progId = getString(szSubKeyName);
        AppInfo appInfo = getAppInfoFromProgId(progId);
        if (appInfo != null)
          res.add(appInfo);
      } else
        break;

      dwIndex++;
      cbName = new IntByReference(MAX_KEY_SIZE);
    }

    advapi32.RegCloseKey(hKey.getValue());

    return res;
  }

  /**
   * The default value of the extension key names the ProgId, for example .txt pointing to a class
   * key, which getAppInfoFromProgId then resolves; null if either step fails.
   */
  private AppInfo getDefaultCmd(String extension) {
    AppInfo res = null;
    HKEYByReference hKey = new HKEYByReference();
    if (advapi32.RegOpenKeyEx(WinReg.HKEY_CLASSES_ROOT, extension, 0,
            KEY_READ, hKey).
            intValue() == ERROR_SUCCESS) {

      byte[] szAppName = new byte[MAX_KEY_SIZE * 2];

      IntByReference dwSize = new IntByReference(MAX_KEY_SIZE * 2);
      IntByReference dwType = new IntByReference();
      LONG lRet = advapi32.RegQueryValueEx(hKey.getValue(), null, null, dwType, szAppName, dwSize);
      if (lRet.intValue() == ERROR_SUCCESS) {
        String progId = getString(szAppName);
        res = getAppInfoFromProgId(progId);
      }
      advapi32.RegCloseKey(hKey.getValue());
    }

    return res;
  }

  /**
   * Returns null unless the ProgId key opens and one of its open, read or edit commands resolves.
   * The icon is taken, in order, from DefaultIcon read as an image file, then from DefaultIcon
   * split into "file,index", then from the first icon of the command's executable. The name comes
   * from the key's default value, or else from the executable with its extension removed.
   */
  private static AppInfo getAppInfoFromProgId(String progId) {
    HKEYByReference hKey = new HKEYByReference();

    AppInfo res = null;
    String cmd = null;
    ImageData image = null;
    String name = null;

    if (advapi32.RegOpenKeyEx(WinReg.HKEY_CLASSES_ROOT, progId, 0, KEY_READ, hKey).intValue() == ERROR_SUCCESS) {

      byte[] szCommand = new byte[2 * MAX_PATH];
      IntByReference dwSize = new IntByReference(MAX_KEY_SIZE * 2);
      IntByReference dwType = new IntByReference();

      // Con SHRegGetPath es posible resolver valores REG_EXPAND_SZ
      int iRet = Shlwapi.INSTANCE.SHRegGetPath(hKey.getValue(),
              REG_SUBKEY_SHELL_OPEN_COMMAND, null, szCommand, 0);
      if (iRet != 0) {
        iRet = Shlwapi.INSTANCE.SHRegGetPath(hKey.getValue(),
                REG_SUBKEY_SHELL_READ_COMMAND, null, szCommand, 0);
        if (iRet != 0)
          iRet = Shlwapi.INSTANCE.SHRegGetPath(hKey.getValue(),
                  REG_SUBKEY_SHELL_EDIT_COMMAND, null, szCommand, 0);
      }
      if (iRet == 0) {
        cmd = createProgidCommand(getString(szCommand), progId);

        String iconPath = readRegString(hKey.getValue(), "DefaultIcon", null);
        if (iconPath != null) {
          try {
            image = new ImageData(iconPath);
          } catch (Throwable e) {
            // DefaultIcon often has the form path,index. The split is at the last comma, so a path
            // that itself contains commas still works, and a non-numeric index leaves image null.
            int idx = iconPath.lastIndexOf(',');
            if (idx > 0) {
              String file = iconPath.substring(0,idx);
              String number = iconPath.substring(idx+1,iconPath.length());
              Log.logDebug("file: "+file);
              Log.logDebug("number: "+number);
              try {
                int index = Integer.parseInt(number);
                image = getExeImage(file, index);
              } catch (Throwable e1) {
              }
            }
          }
        }
        if (image == null) {
          // Obtenemos el icono a partir del ejecutable
          String executable = getExecutable(cmd);
          image = getExeImage(executable);
        }

        byte[] szDisplayName = new byte[MAX_KEY_SIZE * 2];
        dwSize = new IntByReference(MAX_KEY_SIZE * 2);
        dwType = new IntByReference();
        LONG lRet = advapi32.RegQueryValueEx(hKey.getValue(), null, null, dwType, szDisplayName, dwSize);
        if (lRet.intValue() == ERROR_SUCCESS) {
          name = getString(szDisplayName);
        } else {
          name = getExecutable(cmd);
          int idx = name.lastIndexOf('.');
          if (idx > 0)
            name = name.substring(0,idx);
        }
        res = new AppInfo();
        res.name = name;
        res.cmd = cmd;
        res.icon = image;
      }

      advapi32.RegCloseKey(hKey.getValue());
    }

    return res;
  }

  /**
   * Normalises placeholders. With "app.exe %*", the %* becomes %1. With "app.exe %1 %*", the %* is
   * removed. A %* at position 0 is left alone. A command starting with rundll32.exe gets the
   * system32 directory in front. The ProgId is then appended after a NUL, which getAppInfo and
   * getExecutable use as a separator.
   */
  private static String createProgidCommand(String command, String progId) {
    StringBuffer buf = new StringBuffer(command);
    int idx = buf.indexOf(PARAM_ALL);
    if (idx > 0) {
      if (buf.indexOf(PARAM_1) < 0) {
        buf.replace(idx, idx + PARAM_1.length(), PARAM_1);
      } else {
        buf.delete(idx, idx + PARAM_ALL.length());
      }
    }
    if (buf.indexOf(RUNDLL32_EXE) == 0)
      buf.insert(0, expandString("%systemroot%\\system32\\"));

    // añadimos el progId
    buf.append('\0');
    buf.append(progId);

    return buf.toString();
  }

  /**
   * Reads a value of the DefaultIcon subkey and expands it when it is stored as REG_EXPAND_SZ;
   * returns null if the key or value can't be read.
   */
  private static String readRegString(HKEY hKey, String subkey, String valueName) {
    String res = null;

    HKEYByReference hSubkey = new HKEYByReference();
    LONG lRet = advapi32.RegOpenKeyEx(hKey, "DefaultIcon", 0, KEY_READ, hSubkey);
    if (lRet.intValue() == ERROR_SUCCESS) {
      byte[] szValue = new byte[MAX_KEY_SIZE * 2];
      IntByReference dwSize = new IntByReference(MAX_KEY_SIZE * 2);
      IntByReference dwType = new IntByReference();
      lRet = advapi32.RegQueryValueEx(hSubkey.getValue(), valueName, null, dwType, szValue, dwSize);
      if (lRet.intValue() == ERROR_SUCCESS) {
        res = getString(szValue);
        if (dwType.getValue() == REG_EXPAND_SZ) {
          res = expandString(res);
        }
      }
      advapi32.RegCloseKey(hSubkey.getValue());
    }

    return res;
  }

  /**
   * Obtiene el nombre del ejecutable eliminando los parametros de la cadena
   */
  public static String getExecutable(String command) {
    // Anything after a NUL is the ProgId suffix added by createProgidCommand and is not part of
    // the command.
    int nul = command.indexOf('\0');
    if (nul >= 0)
      command = command.substring(0, nul);
    String res = command;
    // For a quoted command the executable is the text between the first pair of quotes, for
    // example "C:\A B\x.exe" "%1" gives C:\A B\x.exe. An unclosed quote returns the command
    // unchanged.
    if (command.startsWith("\"")) {
      int idx = command.indexOf('"',1);
      if (idx > 0)
        res = command.substring(1,idx);
    } else {
      // Any unquoted command that mentions rundll32.exe, wherever it appears, reduces to the bare
      // name rundll32.exe.
      int idx = command.indexOf(RUNDLL32_EXE);
      if (idx >= 0)
        res = RUNDLL32_EXE;
      else
        res = stripParams(command);
    }
    return res;
  }

  /**
   * Grows the prefix one space at a time and returns the first prefix that ends in .exe (case
   * ignored) or names an existing file. For example, C:\Program Files\App\app.exe /x skips
   * C:\Program and returns the path up to app.exe. If no prefix matches, or the command starts
   * with a space, the whole string is returned.
   */
  private static String stripParams(String command) {
    int idx = command.indexOf(' ');
    while (idx > 0) {
      String prefix = command.substring(0, idx);
      if (prefix.toLowerCase().endsWith(".exe") || new File(prefix).isFile())
        return prefix;
      idx = command.indexOf(' ', idx + 1);
    }
    return command;
  }

  /* Nested classes
  ========================================================================== */
  /**
   * Elimina el objeto imagen SWT cuando destruímos el treeItem
   */
  private static class DisposeImage implements DisposeListener {
    public void widgetDisposed(DisposeEvent e) {
      // Reads the item's default data, where the tree item's own Image is stored; the AppInfo
      // under DATA_KEY_APPINFO is left untouched.
      Image image = (Image) e.widget.getData();
      if (image != null && !image.isDisposed())
        image.dispose();
    }
  }
}
