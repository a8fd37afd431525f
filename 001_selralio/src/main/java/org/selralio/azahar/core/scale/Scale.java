package org.selralio.azahar.core.scale;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.selralio.azahar.core.Manager;
import org.selralio.azahar.core.scale.win.ScaleNative;
import org.selralio.azahar.core.ui.IRunningTaskDialogImpl;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.swt.WaitDialog;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.util.Files;
import org.eclipse.swt.widgets.Display;

public class Scale implements Runnable {

	private static final String PNG = "png";
	private static final String FILESEPARATOR = System.getProperty("file.separator");
	private static final String MESSAGE_CREATING_CACHE = "message_creating_cache";
	/**
	 * Holds "WxH" directory names built by setResolution; entries are appended on each call and
	 * are not cleared anywhere here, and deleteScaledImage reads them.
	 */
	private static final List listDirResolution = new ArrayList();
	private static boolean isInitialized = false;

	private boolean createAll;
	private List listFilename;
	private IRunningTaskDialogImpl waitTaskDialog;
	private WaitDialog waitDialog;
	private boolean waitDialogFlag;
	private int percentage;

	private static final ScaleNative ntv = ScaleNative.getInstance();
	/**
	 * Set by setResolution and used by init, existsCachedDir, deleteCachedDir and getCacheDirFile,
	 * so it must be set before any of them run or they throw NullPointerException.
	 */
	private static Point[] cacheSize;

	/**
	 * Initializes the native scaler at most once successfully; a false result or a logged
	 * exception leaves isInitialized false, so the next call tries again.
	 */
	private static boolean init() {
		if (isInitialized) {
			return true;
		}
		boolean res = false;
		try {
			res = ntv.init("native_cache.log", cacheSize);
		} catch (Exception e) {
			Log.logThrowable(e);
		}
		isInitialized = res;
		return res;
	}

	/**
	 * Returns true only if the directory exists under every cache resolution; an empty cacheSize
	 * array yields true.
	 */
	public static boolean existsCachedDir(String dir) {
		for (int i = 0; i < cacheSize.length; i++) {
			File file = getCacheDirFile(i, dir);
			if (!file.exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns true whatever Files.deletes actually achieved.
	 */
	public static boolean deleteCachedDir(String dir) {
		for (int i = 0; i < cacheSize.length; i++) {
			File file = getCacheDirFile(i, dir);
			Files.deletes(file, null);
		}
		return true;
	}

	/**
	 * For a cache size of 64x48 and dir "foo", this builds Utils.DIR_CACHE + "64x48/foo".
	 */
	private static File getCacheDirFile(int cacheSizeIdx, String dir) {
		return new File(new StringBuffer()
				.append(Utils.DIR_CACHE)
				.append(cacheSize[cacheSizeIdx].x)
				.append("x")
				.append(cacheSize[cacheSizeIdx].y)
				.append('/')
				.append(dir)
				.toString());
	}

	public boolean cacheImage(String imagePath) {
		init();
		Log.logDebug(new StringBuffer().append("cacheImage: ").append(imagePath).toString());
		return ntv.cacheImage(imagePath);
	}

	public boolean cacheTempImage(String path, String imageFilename) {
		init();
		Log.logDebug(new StringBuffer().append("cacheTempImage: path=").append(path).append(", imageFilename=").append(
				imageFilename).toString());
		return ntv.cacheTempImage(path, imageFilename);
	}

	public void finalize() {
	}

	/**
	 * Leaves waitDialogFlag false, so createAllScaled reports progress to waitTaskDialog, scaled
	 * to the share given by percentage.
	 */
	public Scale(boolean createAll, IRunningTaskDialogImpl waitTaskDialog, int percentage) {
		this.createAll = createAll;
		this.waitTaskDialog = waitTaskDialog;
		listFilename = new ArrayList();
		waitDialogFlag = false;
		this.percentage = percentage;

	}

	/**
	 * A non-null dialog makes run block on the dialog's monitor before building the cache, and
	 * close the dialog when done.
	 */
	public Scale(boolean createAll, WaitDialog waitDialog) {
		this.createAll = createAll;
		this.waitDialog = waitDialog;
		listFilename = new ArrayList();
		waitDialogFlag = waitDialog != null;
	}

	public Scale() {
		this(false, null);
	}

	/**
	 * Each file found under Utils.DIR_ICONS is cached as "icons/<relative path>" with backslashes
	 * turned into '/'. With 50 files and percentage 40, i=25 gives progress 20 and text "50 %";
	 * since i stops at size-1, the bar never quite reaches percentage.
	 */
	private void createAllScaled() throws OutOfMemoryError {

		Log.logInfo("se invoca a createdAllScaled");
		List fileTree = new ArrayList();

		File currentDir = new File(Utils.DIR_ICONS);
		Files.listFileTree(currentDir, fileTree);
		// now we read all filenames from fileTree
		for (int i = 0; i < fileTree.size(); i++) {
			String imagePath = new StringBuffer().append("icons/").append(fileTree.get(i)).toString();
			imagePath = imagePath.replace('\\', '/');
			cacheImage(imagePath);
			if (waitDialogFlag) {
				waitDialog.updateProgressBar();
			} else if (waitTaskDialog != null) {
				waitTaskDialog.setProgressValue((i * percentage) / fileTree.size());
				waitTaskDialog.setText(Manager.getLangBundle().getString(MESSAGE_CREATING_CACHE) + " "
						+ ((i * 100) / fileTree.size()) + " %");
			}
		}
	}

	/**
	 * Keeps the text before the first dot: "a.b.gif" becomes "a.png" in each resolution directory.
	 * A name without a dot makes substring throw StringIndexOutOfBoundsException.
	 */
	public void deleteScaledImage(String name) {
		Iterator it = listDirResolution.iterator();
		while (it.hasNext()) {
			String path = (String) it.next();
			File file = new File(new StringBuffer().append(Utils.DIR_CACHE).append(path).append(FILESEPARATOR).append(
					name.substring(0, name.indexOf("."))).append(".").append(PNG).toString());
			file.delete();
		}
	}

	public void run() {
		try {
			if (createAll) {
				// Wait until the dialog notifies that it is ready
				if (waitDialogFlag) {
					synchronized (waitDialog) {
						try {
							// wait() requires holding the monitor, hence the synchronized block;
							// an interrupt is only logged and caching goes ahead.
							waitDialog.wait();
						} catch (InterruptedException e1) {
							Log.logThrowable(e1);
						}
					}
				}
				long start = System.currentTimeMillis();
				createAllScaled();
				Log.logInfo(new StringBuffer("creadas las caches ").append(System.currentTimeMillis() - start)
						.toString());
			} else {
				if (listFilename != null) {
					Iterator it = listFilename.iterator();
					while (it.hasNext()) {
						// Caches the names given through setFilenames one by one, ignoring each
						// result.
						Scale.this.cacheImage((String) it.next());
					}
				}
			}
		} catch (OutOfMemoryError e) {
			Log.logThrowable(e);
			e.printStackTrace();
		}
		if (waitDialogFlag) {
			try {
				// syncExec runs the close on the SWT UI thread and blocks until it finishes, since
				// widgets must be touched from that thread.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						waitDialog.close();
					}
				});
			} catch (Exception e) {
				Log.logThrowable(e);
			}
		}
	}

	public void setFilenames(List listFilename) {
		this.listFilename = listFilename;
	}

	public static void setResolution(Point[] cacheSize) {
		Scale.cacheSize = cacheSize;
		// Only the first two points are used, so cacheSize needs at least two entries or this
		// throws ArrayIndexOutOfBoundsException.
		int[] resolution = { cacheSize[0].x, cacheSize[0].y, cacheSize[1].x, cacheSize[1].y };
		if (resolution == null || (resolution.length % 2 != 0)) {
			try {
				throw new Exception("imageSizes null or length not even");
			} catch (Exception e) {
				Log.logThrowable(e);
			}
		}
		// i advances twice per pass, pairing width and height: {64,48,128,96} adds "64x48" and
		// "128x96".
		for (int i = 0; i < resolution.length; i++) {
			listDirResolution.add(new StringBuffer().append(resolution[i]).append("x").append(resolution[++i])
					.toString());
		}
	}
}
