/*
 * Edits a parameter whose value is a semicolon-separated list of picto names, shown as a grid of
 * pictograms with Import, Add and Remove buttons. setValue splits the string, looks each name up
 * in the shared PictoBase and rebuilds both the set and the grid. getValue joins the set's names
 * back into a string in set order. Each button handler changes the set and then calls
 * controller.updateModel. Import copies image files into the icons directory and registers each
 * new picto with the application name and the tag taken from the PICTOSET condition.
 */
package org.selralio.azahar.tutor.view.swt.param;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.swt.WaitDialog;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.ConfigCrawler;
import org.selralio.azahar.tutor.model.parameter.Bound;
import org.selralio.azahar.tutor.model.parameter.Parameter;
import org.selralio.azahar.tutor.view.AbstractMessageBox;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.PictoGridComposite;
import org.selralio.azahar.tutor.view.swt.SWTMessageBox;
import org.selralio.azahar.tutor.view.swt.SWTTutorView;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.dialog.DialogFactory;
import org.selralio.azahar.tutor.view.swt.dialog.PictoDialog2;
import org.selralio.azahar.util.Files;
import org.selralio.azahar.util.Strings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.DirectoryDialog;

public class PictoSetComposite extends ParamComposite {
   private final PictoGridComposite pictoGrid;
   private final Button btnAdd, btnRemove, btnImport;
   /**
    * Ordered by Picto.CompareByText, so two pictos whose text compares equal count as one and only
    * the first is kept. This order also fixes the order of names that getValue writes out.
    */
   final Set pictoSet = new TreeSet(new Picto.CompareByText());
   final String applicationName, tag;

   public PictoSetComposite(SWTTutorView tutorView, Composite parent, Parameter param, LanguageBundle lang, String applicationName) {
      super(tutorView, parent, param, lang);
      this.applicationName = applicationName;
      // The constructor requires the PICTOSET condition to be a Bound, since its referent is cast
      // without a check. checkParameter only tests that the condition exists.
      tag = localizeString(((Bound) param.getCondition("PICTOSET")).getReferent());

      // Create pictograms composite
      composite.setLayout(new GridLayout(3, false));
      pictoGrid = new PictoGridComposite(composite);
      pictoGrid.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true, 3, 1));
      // Keeps the Remove button enabled only while the grid has a selection.
      pictoGrid.addSelectionUpdatedListener(new RemoveButtonEnabler());

      btnImport = new Button(composite, SWT.PUSH);
      btnImport.setText(localizeString("label_button_import"));
      btnImport.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
      btnImport.addSelectionListener(new DirectoryImporter());

      btnAdd = new Button(composite, SWT.PUSH);
      btnAdd.setText(localizeString("label_button_add"));
      btnAdd.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
      btnAdd.addSelectionListener(new PictoDialogLauncher());

      btnRemove = new Button(composite, SWT.PUSH);
      btnRemove.setText(localizeString("label_button_remove"));
      btnRemove.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
      btnRemove.addSelectionListener(new PictoRemover());
   }

   public void refresh() {
      setValue(param.getValue());
   }

   public String getValue() {
      // For pictos named "a.png" and "b.png" the loop builds "a.png;b.png;" and the trailing
      // separator is then cut off. An empty set gives "".
      Picto[] pictos = new Picto[pictoSet.size()];
      pictoSet.toArray(pictos);
      StringBuffer sb = new StringBuffer();
      for(int i = 0; i < pictos.length; i++)
         sb.append(pictos[i].getName()).append(';');
      if(sb.length() > 0)
         sb.setLength(sb.length() - 1);
      return sb.toString();
   }

   public void setValue(String value) {
      PictoBase pictoBase = PictoBase.getInstance();
      String pictoNames[] = Strings.split(value, ";");

      // Both the set and the grid are emptied first, so after the reload they hold exactly the
      // pictos named in value.
      pictoSet.clear();
      pictoGrid.removeAllImages();
      for(int i = 0; i < pictoNames.length; i++)
         addPicto(pictoBase.getPicto(pictoNames[i]));
      // addPicto drops names that PictoBase does not resolve, and names whose picto's text
      // compares equal to one already in the set. For example, "x;y;x" leaves two pictos, so the
      // model is updated with the shorter list.
      if(pictoSet.size() < pictoNames.length) // inconsistency detected -> fix
         controller.updateModel();
      updateButtonsState();
   }

   /**
    * Tall enough for seven picto rows.
    */
   public int getDesiredHeight() { return 7 * SWTUtilities.PICTO_SIZE; }

   protected boolean checkParameter(Parameter p) {
      if(p.getCondition("PICTOSET") != null)
         return true;
      return false;
   }

   // ======================================================
   private boolean addPicto(Picto picto) {
      // A null picto, or one the set already holds, is not added to the grid, so the grid never
      // shows duplicates.
      boolean added = (picto != null) && pictoSet.add(picto);
      if(added) {
         pictoGrid.addPicto(picto, null);
      }
      return added;
   }

   private void updateButtonsState() {
      PictoBase pictoBase = PictoBase.getInstance();
      // Add is enabled only while PictoBase holds at least one picto outside the current set.
      // Otherwise the dialog would have nothing to offer.
      Set availablePictos = new HashSet();
      availablePictos.addAll(Arrays.asList(pictoBase.getPictoList()));
      availablePictos.removeAll(pictoSet);
      btnAdd.setEnabled(availablePictos.size() > 0);
      btnRemove.setEnabled(pictoGrid.existSelection());
   }

   class DirectoryImporter extends ButtonSelectionAdapter {
      private DirectoryImporter() {
      }

      public void widgetSelected(SelectionEvent e) {
         DirectoryDialog dialog = new DirectoryDialog(composite.getShell());
         dialog.setMessage(localizeString("title_select_folder"));
         // open returns null when the user cancels, and then nothing is copied.
         String dirPath = dialog.open();
         if(dirPath != null) {
            final File[] files = Files.listImageFiles(new File(dirPath));
            final WaitDialog waitDialog = new WaitDialog(composite.getShell(), lang.getString("message_copying"));
            // The dialog receives the file count before copying starts. updateProgressBar is then
            // called once per file actually copied.
            waitDialog.setProgressValue(files.length);
            Thread threadScale = new Thread(new Runnable() {
               public void run() {
                  // The worker thread only hands the copy loop to the display thread with
                  // syncExec. So the loop runs on the UI thread, where it may touch the wait
                  // dialog and PictoBase.
                  Display.getDefault().syncExec(new Runnable() {
                     public void run() {
                        PictoBase pictoBase = PictoBase.getInstance();
                        boolean pictobaseModified = false;
                        try {
                           for(int i = 0; i < files.length; i++) {
                              File copy = new File(Utils.DIR_ICONS, files[i].getName());
                              // A file whose name already exists in the icons directory is skipped
                              // entirely. It is not copied, does not advance the progress bar, and
                              // is not added to the set.
                              if(!copy.isFile()) {
                                 Files.copyFile(files[i], copy, false, false);
                                 waitDialog.updateProgressBar();
                                 // The copied file's name serves as the picto's name, text and
                                 // image.
                                 Picto picto = pictoBase.createPicto(copy.getName(), copy.getName(), null, copy.getName());
                                 if(picto != null) {
                                    pictobaseModified = true;
                                    pictoBase.pictoSetAppTags(picto, new String[] { applicationName });
                                    pictoBase.pictoAddTag(picto, tag);
                                    pictoSet.add(picto);
                                 }
                              }
                           }
                           waitDialog.close();
                        }
                        catch(IOException ioe) {
                           waitDialog.close();
                           Log.logThrowable(ioe);
                           getTutorView().showMessageBox(localizeString("title_error"),
                                                         localizeString("message_error_copying_file"));
                        }
                        finally {
                           // Runs after an error too. Pictos created before the failure are
                           // therefore saved and reported to the model.
                           if(pictobaseModified) {
                              pictoBase.save();
                              controller.updateModel();
                           }
                        }
                     }
                  });
               }
            });
            // As a daemon, the thread cannot keep the JVM alive on exit.
            threadScale.setDaemon(true);
            threadScale.start();
            waitDialog.open();
         }
      }
   }

   private class PictoDialogLauncher extends ButtonSelectionAdapter {
      public void widgetSelected(SelectionEvent e) {
         DialogFactory factory = getTutorView().dialogFactory(lang);
         PictoDialog2 dialog = factory.createPictoDialog(composite.getShell(), 1, applicationName);
         dialog.setEnableCombo(false);
         dialog.setPictoTag(tag);
         Picto excluded[] = new Picto[pictoSet.size()];
         pictoSet.toArray(excluded);
         dialog.exclude(excluded);
         Picto picto = (Picto) dialog.open();
         // add returns false for a picto already present, and in that case the model is left
         // alone.
         if(picto != null && pictoSet.add(picto)) {
            controller.updateModel();
         }
      }
   }

   private class PictoRemover extends ButtonSelectionAdapter {
      public void widgetSelected(SelectionEvent e) {
         // Relies on a selection existing; the Remove button is enabled only while the grid has
         // one.
         Picto picto = pictoGrid.getSelectedPicto();
         // Delete the picto from the picto base
         int options = 12;
         AbstractMessageBox msgBox = new SWTMessageBox(composite.getShell(), options, lang);
         msgBox.setMessage(localizeString("message_want_to_delete", picto.getName()));
         // Only when the box returns 4 is the picto also deleted from PictoBase and disk. Any
         // other answer just removes it from this parameter.
         if(msgBox.open() == 4) {
            // Comprueba que no está asociado a una unidad
            ConfigCrawler configCrawler = getTutorView().getTutor().getConfigCrawler();
            // Deletes the picto only when the crawler counts at most one use of it. With more
            // uses, an error is shown and the picto stays in PictoBase.
            if(configCrawler.getPictoUses(picto) <= 1) {
               PictoBase pictoBase = PictoBase.getInstance();
               pictoBase.removePicto(picto);
               pictoBase.save();
               // The image file is removed after the base is saved, so the base no longer refers
               // to the file.
               File file = new File(Utils.DIR_ICONS, picto.getImage());
               file.delete();
            }
            else {
               msgBox = getTutorView().createMessageBox(localizeString("title_error_picto_exists"),
                                                        localizeString("message_error_deleting_picto", picto.getName()));
               msgBox.open();
            }
         }
         // Remove the picto from the grid and the parameter
         pictoGrid.removeSelectedPicto();
         pictoSet.remove(picto);
         controller.updateModel();
      }
   }

   private class RemoveButtonEnabler implements PictoGridComposite.SelectionUpdatedListener {
      public void updatedSelection(Object userData) {
         btnRemove.setEnabled(pictoGrid.existSelection());
      }
   }
}
