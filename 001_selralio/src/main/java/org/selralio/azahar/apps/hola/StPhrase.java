package org.selralio.azahar.apps.hola;

import org.selralio.azahar.apps.hola.gui.IconColumn;
import org.selralio.azahar.apps.hola.gui.IconRow;
import org.selralio.azahar.core.Application;
import org.selralio.azahar.core.Message;
import org.selralio.azahar.core.ScreenConfiguration;
import org.selralio.azahar.core.State;
import org.selralio.azahar.core.audio.AudioPlayer;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.core.ui.Component;
import org.selralio.azahar.core.ui.GridCenterData;
import org.selralio.azahar.core.ui.IDrawable;
import org.selralio.azahar.core.ui.Image;
import org.selralio.azahar.core.ui.Panel;
import org.selralio.azahar.core.ui.Point;
import org.selralio.azahar.core.ui.component.Icon;
import org.selralio.azahar.core.ui.component.Img;
import org.selralio.azahar.core.utilities.Log;
import org.selralio.azahar.core.utilities.Utils;
import org.selralio.azahar.ui.events.MouseEvent;
import org.selralio.azahar.ui.events.MouseListener;
import org.selralio.azahar.util.Strings;

/**
 * Estado para construir frases con los pictos de la aplicación y reproducirlas
 * posteriormente.
 * La frase se compone de un icono por cada una de las columnas especificadas.
 * Tras haber seleccionado un icono en una columna, la selección salta a la siguiente.
 * Se pulsa el panel de la frase para reproducirla.
 * Se pulsan las flechas para desplazar la columna activa arriba o abajo para
 * visualizar los otros iconos.
 * 
 * @see org.selralio.azahar.core.State
 */
public class StPhrase extends State implements IDrawable, MouseListener {

    /**
     * Config key whose value lists the column categories separated by ';'. For example, "a;b;c"
     * gives three columns.
     */
    private static final String COLUMNS = "columns";
    
    // nombres de iconos de uso interno
    private static final String UP_ARROW = "arrowUp.svg";
    private static final String DOWN_ARROW = "arrowDown.svg";
    private static final String SHADOWED_UP_ARROW = "arrowUpc.svg";
    private static final String SHADOWED_DOWN_ARROW = "arrowDownc.svg";
    
    //anotaciones para el teacch
    private static final Picto PICTO_LISTENTO = PictoBase.getInstance().getPicto("escuchar sistema");
    
    /**
     * Posted to the application by onMouseEvent and received back in processMsg, so playback runs
     * outside the mouse handler.
     */
    private static final int MSG_PHRASE_PUSHED = 51;
    
    private Panel columnsPanel;
    private IconRow phrasePanel;
    private IconColumn[] columnPanels;
    private Img upArrow;
    private Img downArrow;
    /**
     * Also the number of icons already in the phrase. It equals columnPanels.length once the
     * phrase is complete.
     */
    private int step = 0; // la columna de la frase donde construirla
    /**
     * Counted in icons, not pixels.
     */
    private int scrLoc = 0; // cuánto se ha desplazado el panel de iconos de una columna

    private Image upArrowImage;
    private Image downArrowImage;
    private Image shadowedUpArrow;
    private Image shadowedDownArrow;

    public StPhrase(Application app, Config cfg) {
        super(app, cfg);
    }

    public boolean isFinal() {
        return true;
    }

    public void initNewPanel(Panel panel, ScreenConfiguration config) {
        // Earlier TEACCH steps are cleared before this state adds its own.
        getApplication().removeStepTeacch();
        getApplication().addStepTeacch(getPicto(), false, this);
        PictoBase pb = PictoBase.getInstance();
        String[] columns = Strings.split(getConfig().getValue(COLUMNS), ";");

        // There is no layout manager; layoutPanel positions every child.
        panel.setLayout(null);
        // crear los componentes gráficos
        columnsPanel = createColumnsPanel(panel);
        phrasePanel = createPhrasePanel(panel, columns.length);
        createArrows(panel);
        // Must come after createColumnsPanel, because the columns are built inside columnsPanel.
        columnPanels = createColumnPanels(columnsPanel, config, columns.length);

        // añadir los iconos a cada columna por orden
        Log.logInfo("Buscando los pictos disponibles para construir frases...");
        for (int i = 0; i < columns.length; i++) {
            // Fallback order is the category's pictos, then the application's pictos, then the
            // whole picto list.
            Picto[] pic = pb.getPictos(columns[i]);
            if (pic.length == 0) {
                pic = pb.getAppPictos(columns[i]);
                if (pic.length == 0) { // si no hay pictos con esa categoría, todos!
                    pic = pb.getPictoList();
                }
            }
            for (int j = 0; j < pic.length; j++) {
                // Each icon joins column i through its constructor and reports clicks to this
                // state.
                Icon ic = new Icon(columnPanels[i], pic[j]);
                ic.addMouseListener(this);
            }
        }
        // Runs after the icons are added, because updateArrowsState reads each column's child
        // count. Layout comes last, since it needs the arrows and columns to exist.
        updateColumnsState();
        updateArrowsState();
        layoutPanel(panel, config);
        Log.logInfo("Fin del metodo initNewPanel");
    }

    public void updatePanel(Panel panel, ScreenConfiguration config) {
        // no hay que hacer nada!
    }

    public void destroyPanel(Panel panel, ScreenConfiguration config) {
        // no hay que hacer nada!
    }

    public void processMsg(Message msg) {
        switch (msg.getType()) {
            // Message 9 only reapplies which column is greyed and enabled.
            case 9: updateColumnsState(); break;                
            case MSG_PHRASE_PUSHED: onMsgPhrasePushed(msg); break;
            default: break;
        }

    }

 

    public void onMouseEvent(MouseEvent me) {
        Component component = me.component;
        // Disabling the arrow blocks a second animation while one is running; updateArrowsState
        // re-enables it when the animation ends. Both arrows are off once step reaches the column
        // count, so columnPanels[step] stays in range here.
        if (component == upArrow && upArrow.isEnabled()) {
            upArrow.setEnabled(false);
            upArrow.setImage(shadowedUpArrow);
            (new ScrollAnimation(this, columnPanels[step], false, 5)).start();
        } else if (component == downArrow && downArrow.isEnabled()) {
            downArrow.setEnabled(false);
            downArrow.setImage(shadowedDownArrow);
            (new ScrollAnimation(this, columnPanels[step], true, 5)).start();
        } else if (step < columnPanels.length  && // queda algún icono por rellenar
        component.getParent() == columnPanels[step]) { // se pulsa en la columna activa
            Icon ic = (Icon) me.component;
            ic.setFrame(true);
            iconSelected(ic);
            ic.setFrame(false);
        } else if (component == phrasePanel || component.getParent() == phrasePanel) { // se pulsa en el panel de la frase
            // An empty phrase has nothing to play.
            if (step == 0) { // la frase está vacía
                return;
            }
            // Disabled before posting, so further clicks don't queue another playback.
            phrasePanel.setEnabled(false);
            postMsgToApp(MSG_PHRASE_PUSHED);
        }
    }

    ///////// Primitivas internas /////////
    
    private void createArrows(Panel parent) {
        // All four images are loaded once, and the arrows switch between them as they are enabled
        // or disabled.
        upArrowImage = Image.loadImage(Utils.DIR_ICONS + UP_ARROW);
        downArrowImage = Image.loadImage(Utils.DIR_ICONS + DOWN_ARROW);
        shadowedUpArrow = Image.loadImage(Utils.DIR_ICONS + SHADOWED_UP_ARROW);
        shadowedDownArrow = Image.loadImage(Utils.DIR_ICONS + SHADOWED_DOWN_ARROW);
        upArrow = new Img(parent, null);
        upArrow.setKeepAspectRatio(false); // uno no es un icono normal
        upArrow.setBackground(parent.getBackground());
        upArrow.setImage(upArrowImage);
        upArrow.addMouseListener(this);
        downArrow = new Img(parent, null);
        downArrow.setKeepAspectRatio(false); // uno no es un icono normal
        downArrow.setBackground(parent.getBackground());
        downArrow.setImage(downArrowImage);
        downArrow.addMouseListener(this);
    }
    
     /**
     * Se ha seleccionado el panel de la frase. Hay que reproducirla. Al final,
     * se avisa a la aplicación.
     */
    private synchronized void onMsgPhrasePushed(Message msg) {
        // The columns are greyed and disabled so nothing can be picked during playback.
        phrasePanel.setFrame(true);
        columnsPanel.setEnabled(false);
        columnsPanel.setGreyed(true);
        
      if (getApplication().getContext().getScreenManager().getConfig().useTeacch()) {
            getApplication().addStepTeacch(PICTO_LISTENTO, true, this);
         }
            // Stays non-interruptable until every sound has played.
            setInterruptable(false);
            
       
        // Plays the first step icons in order. Each one waits for its sound to end, then 500 ms
        // more; an interruption is logged and the next sound still plays.
        for (int i = 0; i < step; i++) {
            String sound = ((Icon) phrasePanel.getChild(i)).getPicto().getSound();
            try {
                AudioPlayer.getInstance().syncPlay(Utils.DIR_AUDIO + sound);
                Thread.sleep(500L);
            } catch (InterruptedException ex) {
                Log.logThrowable(ex);
            }
        }
           setInterruptable(true);
           getApplication().removeStepTeacch();

        // Message 4 is posted only after the whole phrase has played.
        postMsgToApp(4);
    }
    
     /**
     * Se ha elegido un icono de la columna step. Pasar a la siguiente columna.
     * 
     * @param ic 
     */
    private void iconSelected(Icon ic) {
        ScreenConfiguration config = getApplication().getContext().getScreenManager().getConfig();
        // A new icon with the same picto goes into the phrase, and the column keeps its own. Its
        // listener lets a click on it also play the phrase.
        Icon iCopy = new Icon(phrasePanel, ic.getPicto());
        iCopy.addMouseListener(this);
        Point defaultSize = config.getDefaultIconSize();
        iCopy.setLayoutData(new GridCenterData(-1, defaultSize.y));
        phrasePanel.layout();
        // Advancing step moves the selection to the next column. The column and arrow states then
        // follow the new step.
        step++;
        scrLoc = 0; // siempre se vuelve arriba del todo
        updateColumnsState();
        updateArrowsState();
    }
    
     /**
     * Asigna las áreas para cada grupo de componentes.
     */
    private void layoutPanel(Panel panel, ScreenConfiguration config) {
        // Top to bottom: up arrow, columns, down arrow, phrase. With 90 px icons and a 600 px
        // panel: hArrow 30, hPhrasePanel 99, hColumnsPanel 441, y2 471, y3 501.
        Point pSize = panel.getSize();
        int defaultSize = config.getDefaultIconSize().y;
        int hArrow = defaultSize / 3;
        int hPhrasePanel = defaultSize * 110 / 100;
       int hColumnsPanel = pSize.y - hPhrasePanel - 2 * hArrow;
        int y2 = hArrow + hColumnsPanel;
       int y3 = pSize.y - hPhrasePanel;
        // Integer division leaves spare pixels on the right; for example, 800 / 3 gives 266 with 2
        // px unused. With no columns this throws ArithmeticException.
        int wColumn = pSize.x / columnPanels.length;

    
        upArrow.setBounds(0, 0, pSize.x, hArrow);
        columnsPanel.setBounds(0, hArrow, pSize.x, hColumnsPanel);
        downArrow.setBounds(0, y2, pSize.x, hArrow);
        for (int i = 0; i < columnPanels.length; i++) {
            // The wrapper gets the fixed slot. The column inside is sized to its full content
            // height, so ScrollAnimation can slide it.
            columnPanels[i].getParent().setBounds(i * wColumn, 0, wColumn, hColumnsPanel);
            columnPanels[i].setSize(columnPanels[i].computeSize(wColumn, -1));
        }
        phrasePanel.setBounds(0, y3, pSize.x, hPhrasePanel);
        }

    /**
     * Construye el panel que muestra los iconos de cada columna.
     */
    private Panel createColumnsPanel(Panel parent) {
        Panel res = new Panel(parent);
        res.setBackground(parent.getBackground());
        return res;
    }

     /**
     * Construye el panel que muestra la frase en formato icónico.
     */
    private IconRow createPhrasePanel(Panel parent, int length) {
        // Sized for one icon per column.
        IconRow res = new IconRow(parent, length);
        res.setBackground(parent.getBackground());
        res.addMouseListener(this); // para reproducir la frase
        return res;
    }
    
     /**
     * Instancia los componentes del panel.
     */
    private IconColumn[] createColumnPanels(Panel parent, ScreenConfiguration config, int length) {
        IconColumn[] res = new IconColumn[length];
        Point size = config.getDefaultIconSize();
        for (int i = 0; i < length; i++) {
            // Each IconColumn sits in its own wrapper panel, which is the one greyed by
            // updateColumnsState and placed by layoutPanel.
            Panel pnl = new Panel(parent);
            pnl.setBackground(parent.getBackground());
            res[i] = new IconColumn(pnl);
            res[i].setBackground(parent.getBackground());
            res[i].setIconSize(size);
        }
        return res;
    }
    
     /**
     * Actualiza los arrows up y down.
     */
    private void updateArrowsState() {
        boolean upState, downState;
        // Once the phrase is complete, both arrows go off and columnPanels[step] is never read.
        if (step >= columnPanels.length) {
            upState = false;
            downState = false;
        } else {
            upState = (step < columnPanels.length && scrLoc > 0);
            // For example, with 12 icons and 4 visible, down stays enabled while scrLoc is below
            // 8.
            int maxScroll = columnPanels[step].getNumberOfChildren() - columnPanels[step].getVisibleIcons();
            downState = (step < columnPanels.length && scrLoc < maxScroll);
        }
        // The image is swapped only when the state actually changes.
        if (upState != upArrow.isEnabled()) {
            upArrow.setEnabled(upState);
            upArrow.setImage(upState ? upArrowImage : shadowedUpArrow);
        }
        if (downState != downArrow.isEnabled()) {
            downArrow.setEnabled(downState);
            downArrow.setImage(downState ? downArrowImage : shadowedDownArrow);
        }
    }
    
     /**
     * Actualiza los colores del panel de columnas y sus interruptores para que
     * solamente esté disponible el que se va a utilizar.
     */
    private void updateColumnsState() {
        for (int i = 0; i < columnPanels.length; i++) {
            // Only the column at step is usable; once the phrase is full, all are greyed.
            columnPanels[i].getParent().setGreyed(i != step);
            columnPanels[i].getParent().setEnabled(i == step);
        }
    }
    
    /**
     * Slides one column by one icon, up or down, on its own thread.
     */
    private static class ScrollAnimation extends Thread {

        /**
         * Frame length
         */
        private static final int FRAME_LENGTH = 100; // milisegundos
        private final Panel panel;
        private final boolean down;
        private final int steps;
        private final int yStart;
        private final float scroll;
        private final StPhrase phrase;

        public ScrollAnimation(StPhrase phrase, Panel panel, boolean down, int steps) {
            this.phrase = phrase;
            // Daemon, so a running animation does not keep the JVM alive.
            this.setDaemon(true);
            this.panel = panel;
            this.down = down;
            this.steps = steps;
            this.yStart = panel.getLocation().y;
            // Computed here, before run changes scrLoc, from the gap between neighbouring icons.
            // For example, 100 px over 5 steps gives 20 px per step.
            this.scroll = ((float) getScroll()) / steps;
        }

        @Override
        public synchronized void run() {
            for (int n = 1; n <= steps; n++) {
                try {
                    // Timed wait on the thread's own monitor, about 100 ms; an interruption only
                    // ends it early.
                    wait(FRAME_LENGTH);
                } catch (InterruptedException ex) {
                }
                Point loc = panel.getLocation();
                // Computed from yStart rather than accumulated, so rounding does not build up. A
                // positive scroll (down) moves the column up.
                panel.setLocation(loc.x, yStart - (int)(n*scroll));
            }
            // scrLoc changes only after the slide, and only while this column is still the active one.
            boolean active = phrase.step < phrase.columnPanels.length && phrase.columnPanels[phrase.step] == panel;
            if (active && down) {
                phrase.scrLoc++;
            } else if (active) {
                phrase.scrLoc--;
            }
            phrase.updateArrowsState();
        }

        private int getScroll() {
            // Down needs child scrLoc + 1 and up needs scrLoc ≥ 1; updateArrowsState enables each
            // arrow only then. Up yields a negative gap, so the column moves down.
            if (down) { // vale para down o up
                return panel.getChild(phrase.scrLoc + 1).getLocation().y - panel.getChild(phrase.scrLoc).getLocation().y;
            } else {
                return panel.getChild(phrase.scrLoc-1).getLocation().y - panel.getChild(phrase.scrLoc).getLocation().y;
            }
        }
    }
}
