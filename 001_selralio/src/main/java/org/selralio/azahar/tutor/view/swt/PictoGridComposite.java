package org.selralio.azahar.tutor.view.swt;

import java.util.ArrayList;
import java.util.Iterator;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.tutor.swt.DefaultMetrics;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;

/**
 * Scrollable panel of picto views in wrapping rows. One composite at a time is selected, either a
 * single view or a bordered message group, and listeners are told of each change.
 */
public class PictoGridComposite extends ScrollPanel
{

    /**
     * An interface for notifying listeners when selection has been updated.
     * @see #addSelectionUpdatedListener
     * @see #removeSelectionUpdatedListener
     */
    public interface SelectionUpdatedListener {

        /**
         * Notify this listener that the selection has been updated.
         * @param userData the user data for the new selection or null if no selection.
         */
        public void updatedSelection(Object userData);
    }

    /** Event listener list */
    private final ArrayList selectionUpdatedListeners = new ArrayList(1);

    private static final int DEFAULT_MARGIN  = 5;
    private static final int DEFAULT_SPACING = 5;

      // The content composite containing the icons.
    private final Composite contentComposite;

     // The currently selected icon with text or null if no selection.
    private Composite selectedPicto = null;

    /**
     * Every cell is a picto wide plus room for four characters, so all cells line up.
     */
    private static final int CELL_WIDTH = SWTUtilities.PICTO_SIZE + SWTUtilities.FONT_SIZE * 4;

    /**
     * Used both as a data key and as a data value; getSelectionUserData compares by identity, so
     * this same constant must be stored.
     */
    private static final String MESSAGE_PICTO = "message_picto";

    public PictoGridComposite(Composite parent){
        super(parent, SWT.V_SCROLL | SWT.BORDER);
        // All views go into the content composite supplied by ScrollPanel, never into this panel
        // directly.
        contentComposite = (Composite) getContent();

        RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
        rowLayout.center = true;
        rowLayout.fill = true;
        rowLayout.justify = false;
        // With pack off, each cell keeps the fixed width from its RowData instead of its preferred
        // size.
        rowLayout.pack = false;
        rowLayout.marginWidth = DEFAULT_MARGIN;
        rowLayout.marginHeight = DEFAULT_MARGIN;
        rowLayout.spacing = DEFAULT_SPACING;
        contentComposite.setLayout(rowLayout);
        // Disposing the content drops all listeners and removes every view.
        contentComposite.addDisposeListener(new Cleaner());
    }
    
        /**
     * Add a selection update listener. The specified listener is notified when the
     * selection of this grid has been changed or if the selection is empty (null
     * data).
     *
     * @param listener the listener to be added.
     */

    public void addSelectionUpdatedListener(SelectionUpdatedListener listener)
    {
        synchronized(selectionUpdatedListeners)
        {
            selectionUpdatedListeners.add(listener);
        }
    }

    /**
     * Remove a selection update listener.
     *
     * @param listener the listener to be removed.
     */
    public void removeSelectionUpdatedListener(SelectionUpdatedListener listener)
    {
        synchronized(selectionUpdatedListeners)
        {
            selectionUpdatedListeners.remove(listener);
        }
    }

    /**
      * Add a picto to the  content.
      * @param picto the picto to be shown.
      * @param userData optional application-defined user data for the picto.
      */
     public void addPicto(Picto picto,Object userData){

         createPictoView(contentComposite, picto, userData);
         updateContentSize();
         contentComposite.layout();
     }

    /**
     * Each picto serves as its own user data.
     */
    public void addPictoArrays(Picto[] pictoArray){
        if (pictoArray==null)throw new IllegalArgumentException(
               "imagePath and userData cannot be null and lengths must be the same.");
        Object[] userDataArray = pictoArray;
        addPictoArrays(pictoArray,userDataArray);
    }
     /**
      * Add pictos to the container, creating a picto view for each one.
      * @param pictoArray an array of pictos.
      * @param userData   an array of application-defined user data, one entry per picto.
      */
     public void addPictoArrays(Picto[] pictoArray, Object[] userData){
         if (pictoArray==null || userData==null || pictoArray.length!=userData.length)
           throw new IllegalArgumentException("imagePath and userData cannot be null and lengths must be the same.");
        // Bar is centred over the client area at half its width, e.g. a 400x300 area gives x 100,
        // width 200, centred on y 150.
        ProgressBar progressBar = new ProgressBar(this, SWT.SMOOTH);
        Rectangle r = getClientArea();
        progressBar.setBounds(r.x+r.width/4,r.y+r.height/2-SWTUtilities.PICTO_SIZE/2,
                              r.width/2,SWTUtilities.PICTO_SIZE);
        progressBar.setMinimum(0);
        // The selection goes 0 to length-1 as views are created; the bar is disposed before the
        // final layout.
        progressBar.setMaximum(pictoArray.length);

        for(int i=0; i<pictoArray.length; i++) {
          createPictoView(contentComposite, pictoArray[i], userData[i]);
          progressBar.setSelection(i);
          progressBar.update();
        }
        progressBar.dispose();
        updateContentSize();
        layout();
     }

    /**
     * Crea una colección de pictos
     * @param pictos []
     * @param pictosNull int
     * @param isMessage boolean
     * @param color Color
     * @return Composite
     */
    public Composite addPictosMessage(Picto[] pictos,int pictosNull,boolean isMessage, Color color){
      Composite group = null;
      //si es un mensaje
      if (isMessage){
       group = new Composite(contentComposite,SWT.BORDER);
       group.setLayout(new RowLayout());
       //evento de click
       group.addMouseListener(this.selectionListener);
       group.setData("iconWithTextObject",group);
       group.setData(MESSAGE_PICTO,Boolean.TRUE);
       for(int i = 0; i < pictosNull; i++) {
         createPictoView(group, pictos[i], MESSAGE_PICTO,!isMessage,color);
       }
       if (isMessage){
         for(int i = pictosNull; i < pictos.length; i++) {
           createPictoView(group, pictos[i], null,false,null);
         }
       }
       group.layout();
      }
      else{
        for(int i=0; i<pictosNull; i++) {
          group = createPictoView(contentComposite, pictos[i],MESSAGE_PICTO,!isMessage,color);
        }
        if (color!=null){
          org.eclipse.swt.graphics.Color c = SWTUtilities.createColor(color);
          contentComposite.setBackground(c);
          c.dispose();
        }
        contentComposite.layout();
      }

      if (color!=null && group!=null){
        org.eclipse.swt.graphics.Color c = SWTUtilities.createColor(color);
        group.setBackground(c);
        c.dispose();
      }
      updateContentSize();
      return group;
    }

    /**
     * Remove the image with the current selection from the grid.
     * You must check if the selection is not empty.
     * @return the picto of the removed image or null if no picto is removed.
     */
    public Picto removeSelectedPicto(){
       Picto picto = getSelectedPicto();
       if (picto != null) {
           selectedPicto.dispose();
           setSelectedIcon(null);
           updateContentSize();
       }
       return picto;
   }

    public void removeAllImages()
    {
      Control[] children = contentComposite.getChildren();
      for(int i = 0; i < children.length; i++) {
         children[i].dispose();
      }
      setSelectedIcon(null);
      updateContentSize();
      System.gc();
    }


    /**
     * Matches the child by identity; the selection is cleared in every case, so listeners are told
     * of null.
     */
    public void removeStatePreview(Composite group){

      Control[] children = contentComposite.getChildren();
      for(int i = 0; i < children.length; i++) {
        if ((Composite)children[i] == group) {
          children[i].dispose();
          break;
        }
      }
      contentComposite.layout();
      setSelectedIcon(null);
      updateContentSize();
      System.gc();
    }
   /**
    * Check if there is a selection.
    * A selection can be obtained by a mouse click on a icon with text or a call
    * to {@link #setSelectionByIndex}.
    * @return true if there is a selection.
    */
    public final boolean existSelection(){
      if (selectedPicto!=null) return true;
      return false;
    }

    public Picto getSelectedPicto()
    {
        Picto result = null;
        if(existSelection())
        {
          if (selectedPicto instanceof PictoView)
            result = ((PictoView)selectedPicto).getPicto();
        }
        return result;
    }

    /**
     * A message group or a tagged view yields the group stored under "iconWithTextObject"; any
     * other view yields its picto.
     */
    public Object getSelectionUserData()
    {
        if(selectedPicto != null){
          if (selectedPicto.getData()==MESSAGE_PICTO)
            return selectedPicto.getData("iconWithTextObject");
          if (selectedPicto.getData(MESSAGE_PICTO)==Boolean.TRUE)
            return selectedPicto.getData("iconWithTextObject");
          return ((PictoView)selectedPicto.getData("iconWithTextObject")).getPicto();
        }
        return null;
    }

    /**
     * Select the child of the content at the given index.
     * Indexes out of range are ignored.
     *
     * @param childIndex the index of the child to be selected.
     */

    public void setSelectionByIndex(int childIndex)
    {
      Control[] children = contentComposite.getChildren();
     if (childIndex>=0 && childIndex < children.length)
       changeSelectedIcon((Composite)children[childIndex]);

    }

    public void scrollToSelection()
    {
       if(selectedPicto != null)
           showControl(selectedPicto);
    }

    /**
     * A null picto selects the default widget background. If the first child is a PictoView, every
     * child is taken as a plain view; otherwise each child is taken as a message group and its
     * children are coloured. Views whose picto has the given picto's name get that picto instance.
     */
    public void setBackgroundColor(Picto picto){
     org.eclipse.swt.graphics.Color swtColor;
     if (picto!=null){
      Color color = picto.getColor();
      swtColor = SWTUtilities.createColor(color);
     }
     else
       swtColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);

     Control[] children = contentComposite.getChildren();
     if (children.length>0){
       if (children[0] instanceof PictoView){
         contentComposite.setBackground(swtColor);
         for (int i=0;i<children.length;i++){
           PictoView pictoViewMsg = (PictoView)children[i];

           Picto pictoMsg = pictoViewMsg.getPicto();
           if (pictoMsg!=null && picto!=null && pictoMsg.getName().equals(picto.getName()))
             pictoViewMsg.setPicto(picto);
           pictoViewMsg.setBackground(swtColor);
         }
       }
       else{
         for (int i=0;i<children.length;i++){
           Control[] children2 = ((Composite)children[i]).getChildren();
           for (int j=0;j<children2.length;j++){
             children2[j].setBackground(swtColor);
             PictoView pictoViewMsg = (PictoView)children2[j];
             Picto pictoMsg = pictoViewMsg.getPicto();
             if (pictoMsg!=null && picto!=null && pictoMsg.getName().equals(picto.getName()))
               pictoViewMsg.setPicto(picto);
             pictoViewMsg.setBackground(swtColor);

           }
           children[i].setBackground(swtColor);
         }
       }
         contentComposite.layout();
    }
     else{
       SWTUtilities.disposeResource(swtColor);
       swtColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
       contentComposite.setBackground(swtColor);
     }
    SWTUtilities.disposeResource(swtColor);
  }

    /**
     * Listeners run while the lock is held.
     */
    private void notifySelectionUpdatedListeners(Object userData)
    {
        synchronized(selectionUpdatedListeners)
        {
            Iterator itr = selectionUpdatedListeners.iterator();
            while(itr.hasNext())
            {
                SelectionUpdatedListener listener = (SelectionUpdatedListener) itr.next();
                listener.updatedSelection(userData);
            }
        }
    }
    /**
    * Create a picto view.
    * @param composite   the parent widget.
    * @param picto      the picture used for creating the pictoView instance.
    * @param userData    optional user data
    */

    private PictoView createPictoView(Composite composite, Picto picto, Object userData){
        return createPictoView(composite, picto, userData, true,null);
    }

    /**
     * Views inside a message group are created without a mouse listener. A view for a null picto
     * is hidden, yet RowLayout still gives it a cell, so the slots keep their places.
     */
    private PictoView createPictoView(Composite composite, Picto picto, Object userData, boolean listener,Color color){

        PictoView pictoView = new PictoView(composite, picto);
        pictoView.setData(userData);
        if (color!=null){
          org.eclipse.swt.graphics.Color c = SWTUtilities.createColor(color);
          pictoView.setBackground(c);
          c.dispose();
        }
        if (listener)
          pictoView.addMouseListener(selectionListener);
        pictoView.setLayoutData(new RowData(CELL_WIDTH, SWT.DEFAULT));
        pictoView.setVisible((picto!= null));
        return pictoView;
    }

    /**
     * Listeners get the composite's plain data, not the value from getSelectionUserData.
     */
    private void setSelectedIcon(Composite newSelection)
    {
        selectedPicto = newSelection;
        if(selectedPicto != null)
            notifySelectionUpdatedListeners(selectedPicto.getData());
        else
            notifySelectionUpdatedListeners(null);
    }

    /**
     * The old selection gets the new one's background captured before highlighting; selecting the
     * same composite again reapplies its current background.
     */
    final void changeSelectedIcon(Composite newSelection){

        Composite oldSelectedIcon = selectedPicto;
        if(newSelection != selectedPicto){
            setSelectedIcon(newSelection);
            org.eclipse.swt.graphics.Color swtColor = newSelection.getBackground();
            Control[] children = newSelection.getChildren();
            updateCompositeSelection(newSelection, true,null);
            selectedPicto.redraw();
            if(oldSelectedIcon != null){
                updateCompositeSelection(oldSelectedIcon, false,swtColor);
                oldSelectedIcon.redraw();
            }
        }else{
          updateCompositeSelection(newSelection, true,newSelection.getBackground());
        }
    }

     private final MouseListener selectionListener = new IconSelectionListener(this);


    /**
     * Update the specified icon appearance to represent selected or not selected.
     */
    private void updateCompositeSelection(Composite composite, boolean selected,org.eclipse.swt.graphics.Color color)
    {
        // Selection uses the orange colour; deselection takes the parent's background, and an
        // explicit colour overrides either.
        org.eclipse.swt.graphics.RGB rgb = DefaultMetrics.COLOR_ORANGE;
        final Color bgSelectionColor = new Color(rgb.red,rgb.green,rgb.blue);
        org.eclipse.swt.graphics.Color bgColor;
        if(selected)
            bgColor = SWTUtilities.createColor(bgSelectionColor);
        else
            bgColor = composite.getParent().getBackground();
         if (color!=null)
            bgColor = color;

        Control[] children = composite.getChildren();
        for(int i=0;i<children.length;i++){
          children[i].setBackground(bgColor);
        }
        composite.setBackground(bgColor);

        SWTUtilities.disposeResource(bgColor);

    }
    /**
     * An internal class for self-cleaning when this panel is disposed.
     */
    private final class Cleaner implements DisposeListener
    {
        public void widgetDisposed(DisposeEvent e)
        {
            synchronized(selectionUpdatedListeners){
                selectionUpdatedListeners.clear();
            }
            removeAllImages();
        }
    }
}
