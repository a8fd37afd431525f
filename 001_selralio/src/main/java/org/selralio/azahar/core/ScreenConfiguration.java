/*
 * Loads frontend settings from an XML configuration document and derives every pictogram, spacing
 * and section measurement from the screen size. loadConfig stores the screen size first and then
 * passes the loaded Config to configure, which reads the flags, names, timings and colors and
 * computes all sizes in one pass. The getters return what that pass stored, or simple combinations
 * of it, so they must not be relied on before loadConfig has run. The no-argument icon size
 * getters choose the with-text or plain variant from the global picto text flag. setTeacch is the
 * only setter.
 */
package org.selralio.azahar.core;

import org.selralio.azahar.Platform;
import org.selralio.azahar.core.config.Config;
import org.selralio.azahar.core.config.XMLConfig;
import org.selralio.azahar.core.ui.Color;
import org.selralio.azahar.core.ui.Point;

/**
 * Esta clase carga la configuracion del frontend desde un documento XML.
 */
public class ScreenConfiguration {

    /**
     * Codes shared by screenLayout and iconLayout.
     */
    public static final int HORIZONTAL_LAYOUT = 0x01;
    public static final int VERTICAL_LAYOUT = 0x02;

    /**
     * Keys passed to Config by configure; changing one changes which setting is read.
     */
    public static final String TEACCH = "useTEACCH";
    public static final String TEACCH_HAND = "useTeacchHand";

    public static final String ROWS = "numRows";
    public static final String COLS = "numColumns";

    public static final String AUTOSELECT = "useAutoSelect";
    public static final String SLIDESHOW = "slideShow";
    public static final String SCROLL = "useScroll";

    public static final String SCANNER_WAIT_TIME = "scannerWaitTime";

    public static final String FRAME_COLOR = "frameColor";
    /**
     * Fallback passed along with FRAME_COLOR when reading the frame color, then parsed by
     * Color.parseColor.
     */
    public static final String DEFAULT_FRAME_COLOR = "243;153;15";

    /*ADAPTED STANDARD*/
    public static final String START_BUTTON = "start_button";
    /**
     * The _GLOBAL keys configure text on pictograms in general, the _NAVIGATION keys text on
     * navigation pictograms.
     */
    public static final String BACK_BUTTON = "back_button";
    public static final String TRANSITIONS = "transitions";
    public static final String START_PICTO = "start_picto";
    public static final String BACK_PICTO = "back_picto";
    public static final String TEXT_IMAGE_GLOBAL = "text_image_global";
    public static final String UP_TEXT_GLOBAL = "up_text_global";
    public static final String TYPE_TEXT_GLOBAL = "type_text_global";
    public static final String TEXT_IMAGE_NAVIGATION = "text_image_navigation";
    public static final String UP_TEXT_NAVIGATION = "up_text_navigation";
    public static final String TYPE_TEXT_NAVIGATION = "type_text_navigation";
    public static final String STEPS_TEACCH_NAVIGATION = "steps_teacch_navigation";
    public static final String TOUCH_NAVIGATION = "touch_navigation";
    /**
     * Compared with the TYPE_TEXT_GLOBAL and TYPE_TEXT_NAVIGATION settings; only 1 and 2 make the
     * lower or upper case checks return true, so 3 or any other value selects neither.
     */
    public static final int TYPE_TEXT_UPPERCASE = 1;
    public static final int TYPE_TEXT_LOWERCASE = 2;
    public static final int TYPE_TEXT_FREECASE = 3;
    public static final int TEXT_BOX_BORDER_SEP = 2;

    /**
     * Keys read only inside configure; the ICON_LAYOUT value is upper-cased before it is matched
     * against the two names below, so any letter case is accepted.
     */
    private static final String HAND_IMAGE = "handImage";
    private static final String ICON_LAYOUT = "iconLayout";
    private static final String ICON_LAYOUT_HORIZONTAL = "HORIZONTAL";
    private static final String ICON_LAYOUT_VERTICAL = "VERTICAL";

    private static final String GROW_ANIM_TIME = "growAnimationTime";
    private static final String SHRINK_ANIM_TIME = "shrinkAnimationTime";
    private static final String TRANSITION_WAIT_TIME = "transitionWaitTime";
    private static final String SHUFFLE_ANIM_TIME = "shuffleAnimationTime";
    private static final String WAIT_TIME_BEFORE_SHUFFLE = "waitTimeBeforeShuffle";

    private static final String BACKGROUNG_COLOR_GUIDE = "backgroundcolorTeacch";
    /**
     * Fallbacks for the only two timings configure reads with a default; the other animation times
     * are read without one.
     */
    private static final int DEFAULT_TRANSITION_WAIT_TIME = 2000;
    private static final int DEFAULT_WAIT_TIME_BEFORE_SHUFFLE = 1000;

    /**
     * Set from the loadConfig argument and read by every derived size.
     */
    private Point screenSize;
    /**
     * HORIZONTAL_LAYOUT only when width is strictly greater than height; a square screen is
     * VERTICAL_LAYOUT.
     */
    private int screenLayout;
    /**
     * Keeps its previous value, 0 on a fresh instance, when the iconLayout setting is neither
     * HORIZONTAL nor VERTICAL.
     */
    private int iconLayout;
    private boolean useScroll;
    private boolean useTeacch;
    private boolean useTeacchHand;
    private String handImage;

    /**
     * Five columns by four rows on a landscape screen, four by five otherwise.
     */
    private int numColumns;
    private int numRows;
    /**
     * Plain pictogram sizes are 75, 100 and 125 percent of one square base side.
     */
    private Point smallPictoSize;

    private Point defaultPictoSize;
    private Point bigPictoSize;

    /**
     * With-text sizes keep the plain width and add a quarter of the plain height for the text box.
     */
    private Point smallPictoWithTextSize;
    private Point defaultPictoWithTextSize;
    private Point bigPictoWithTextSize;
    /**
     * Six percent of the base pictogram side.
     */
    private int defaultGradientSize;

    /**
     * defaultSpacing is ten percent of the default pictogram side; teacchSpacing centres a default
     * pictogram in a quarter of the screen width.
     */
    private int defaultSpacing;
    private int teacchSpacing;

    /* Tamaños a utilizar para precargar las imagenes en la cache */
    private Point[] cacheSizes;

    /**
     * Side of the big pictogram, with text when either text flag is on, plus twice defaultSpacing.
     */
    private int topBottomSectionsHeight;

    private Color backgroundcolorTeacch;

    private Color frameColor;

    /**
     * autoSelect is reported through useAutoSelect together with slideShow.
     */
    private boolean autoSelect;
    private boolean slideShow;

    private int growAnimationTime;
    private int shrinkAnimationTime;
    private int transitionWaitTime;
    private int shuffleAnimationTime;
    private int waitTimeBeforeShuffle;

    private int scannerWaitTime;

    /*ADAPTED STANDARD*/
    private boolean useGlobalPictoText;
    /**
     * Navigation pictograms have their own text flag, position and case, separate from the global
     * set.
     */
    private boolean useNavPictoText;
    private boolean globalPictoTextAtTop;
    private boolean navPictoTextAtTop;
    private int globalPictoTextType;
    private int navPictoTextType;
    private boolean useNavStepsTeacch;
    private boolean useTouchNavigation;
    private boolean useTransitions;
    private boolean useStartIcon;
    private boolean useBackIcon;
    private String startButtonName;
    private String backButtonName;

    /**
     * screenSize must be non-null and is stored before configure runs because every computed size
     * reads it; the file name goes straight to XMLConfig.load. Calling again reloads every
     * setting, except that iconLayout keeps its old value when the new setting is not recognised.
     */
    public void loadConfig(String configFilename, Point screenSize, Platform platform) {
        if (screenSize == null) {
            throw new IllegalArgumentException("screenSize cannot be null");
        }

        this.screenSize = screenSize.copy();

        Config config = XMLConfig.load(configFilename);

        configure(config, platform);
    }

    public int getScreenLayout() {
        return screenLayout;
    }

    public int getIconLayout() {
        return iconLayout;
    }

    public boolean useScroll() {
        return useScroll;
    }

    public boolean useTeacch() {
        return useTeacch;
    }

    /**
     * Changes only the TEACCH flag; spacings and section heights computed by configure are left as
     * they were.
     */
    public void setTeacch(boolean teacch) {
        this.useTeacch = teacch;
    }

    public boolean useTeacchHand() {
        return useTeacchHand;
    }

    public String handImagePath() {
        return handImage;
    }

    public int getNumColumns() {
        return numColumns;
    }

    public int getNumRows() {
        return numRows;
    }

    public int getDefaultSpacing() {
        return defaultSpacing;
    }

    public int getTeacchSpacing() {
        return teacchSpacing;
    }

    /**
     * These three choose by usePictoWithText, the global text flag; the navigation text flag has
     * no effect here.
     */
    public Point getSmallIconSize() {
        return getSmallIconSize(usePictoWithText());
    }

    public Point getDefaultIconSize() {
        return getDefaultIconSize(usePictoWithText());
    }

    public Point getBigIconSize() {
        return getBigIconSize(usePictoWithText());
    }

    /**
     * Picks the with-text or plain small size by the argument; for an 800x600 screen, true gives
     * 67x83 and false 67x67.
     */
    public Point getSmallIconSize(boolean withText) {
        if (withText) {
            return smallPictoWithTextSize.copy();
        } else {
            return smallPictoSize.copy();
        }
    }

    /**
     * For an 800x600 screen, true gives 90x112 and false 90x90.
     */
    public Point getDefaultIconSize(boolean withText) {
        if (withText) {
            return defaultPictoWithTextSize.copy();
        } else {
            return defaultPictoSize.copy();
        }
    }

    /**
     * For an 800x600 screen, true gives 112x140 and false 112x112.
     */
    public Point getBigIconSize(boolean withText) {
        if (withText) {
            return bigPictoWithTextSize.copy();
        } else {
            return bigPictoSize.copy();
        }
    }

    public Point getScreenSize() {
        return screenSize.copy();
    }

    public int getGrowAnimationTime() {
        return growAnimationTime;
    }

    public int getShrinkAnimationTime() {
        return shrinkAnimationTime;
    }

    public int getTransitionWaitTime() {
        return transitionWaitTime;
    }

    public int getShuffleAnimationTime() {
        return shuffleAnimationTime;
    }

    public int getWaitTimeBeforeShuffle() {
        return waitTimeBeforeShuffle;
    }

    public int getTopBottomSectionsHeight() {
        return topBottomSectionsHeight;
    }

    public Color getBackgroundcolorTeacch() {
        return backgroundcolorTeacch;
    }

    public Color getFrameColor() {
        return frameColor;
    }

    public int getDefaultGradientSize() {
        return defaultGradientSize;
    }

    /**
     * True when either autoSelect or slideShow is set, so enabling the slideshow also turns on
     * auto selection.
     */
    public boolean useAutoSelect() {


        if(!autoSelect && !useSlideShow())
            return false;
        else
            return true;
    }

    public boolean useSlideShow() {
        return slideShow;
    }

    public int getScannerWaitTime() {
        return scannerWaitTime;
    }

    public Point[] getCacheSizes() {
        return cacheSizes;
    }

    /*ADAPTED STANDARD*/
    public boolean usePictoWithText() {
        return useGlobalPictoText;
    }

    public boolean useNavPictoWithText() {
        return useNavPictoText;
    }

    public boolean useNavStepsTeacch() {
        return useNavStepsTeacch;
    }

    /**
     * True only for TYPE_TEXT_LOWERCASE (2); free case (3) or any other value gives false here and
     * in useUpperCaseText.
     */
    public boolean useLowerCaseText() {
        if (globalPictoTextType == TYPE_TEXT_LOWERCASE) {
            return true;
        }
        return false;
    }

    public boolean useUpperCaseText() {
        if (globalPictoTextType == TYPE_TEXT_UPPERCASE) {
            return true;
        }
        return false;
    }

    public boolean pictoTextAtTop() {
        return globalPictoTextAtTop;
    }

    /**
     * Same rule as the global checks, applied to the navigation text type.
     */
    public boolean useNavLowerCaseText() {
        if (navPictoTextType == TYPE_TEXT_LOWERCASE) {
            return true;
        }
        return false;
    }

    public boolean useNavUpperCaseText() {
        if (navPictoTextType == TYPE_TEXT_UPPERCASE) {
            return true;
        }
        return false;
    }

    public boolean navPictoTextAtTop() {
        return navPictoTextAtTop;
    }

    public boolean useNavTouch() {
        return useTouchNavigation;
    }

    public boolean useTransitions() {
        return useTransitions;
    }

    public boolean useStartIcon() {
        return useStartIcon;
    }

    public boolean useBackIcon() {
        return useBackIcon;
    }

    public String getStartBtnName() {
        return startButtonName;
    }

    public String getBackBtnName() {
        return backButtonName;
    }

    /**
     * A fifth of the given height. Given a with-text height built by configure it returns exactly
     * the text box added there, since (h + h/4)/5 equals h/4 for non-negative h: 112/5 = 22 =
     * 90/4.
     */
    public int getTextBoxHeight(int totalHeight) {
        return totalHeight / 5;
    }

    /**
     * Width fits four cells across the screen minus a gradient on each side; height is the big
     * icon size, with text when the global text flag is on. For 800x600 that is (800 - 2*5)/4 =
     * 197 wide and 112 high, or 140 with text.
     */
    public Point getMaxCellSize() {
        int width = (screenSize.x - (defaultGradientSize * 2)) / 4;
        int height = getBigIconSize().y;

        return new Point(width, height);
    }

    /**
     * Multi-line, tab-indented dump of every setting; an iconLayout other than HORIZONTAL_LAYOUT,
     * including the unset 0, prints as VERTICAL_LAYOUT.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("\tscreenSize=").append(screenSize);
        sb.append("\n\tscreenLayout=");
        if (screenLayout == HORIZONTAL_LAYOUT) {
            sb.append("HORIZONTAL_LAYOUT");
        } else {
            sb.append("VERTICAL_LAYOUT");
        }
        sb.append("\n\ticonLayout=");
        if (iconLayout == HORIZONTAL_LAYOUT) {
            sb.append("HORIZONTAL_LAYOUT");
        } else {
            sb.append("VERTICAL_LAYOUT");
        }
        sb.append("\n\tnumRows=").append(numRows);
        sb.append("\n\tnumColumns=").append(numColumns);
        sb.append("\n\tdefaultPictoSize=").append(defaultPictoSize);
        sb.append("\n\tsmallPictoSize=").append(smallPictoSize);
        sb.append("\n\tbigPictoSize=").append(bigPictoSize);
        sb.append("\n\tdefaultPictoWithTextSize=").append(defaultPictoWithTextSize);
        sb.append("\n\tsmallPictoWithTextSize=").append(smallPictoWithTextSize);
        sb.append("\n\tbigPictoWithTextSize=").append(bigPictoWithTextSize);
        //ADAPTED STANDARD
        sb.append("\n\tuseTransitions=").append(useTransitions);
        sb.append("\n\tuseTeacch=").append(useTeacch);
        sb.append("\n\tuseNavStepsTeacch=").append(useNavStepsTeacch);
        sb.append("\n\tuseStartIcon=").append(useStartIcon);
        // Button and hand image names are printed only when their feature is enabled.
        if (useStartIcon) {
            sb.append(" (").append(startButtonName).append(')');
        }

        sb.append("\n\tuseBackIcon=").append(useBackIcon);
        if (useBackIcon) {
            sb.append(" (").append(backButtonName).append(')');
        }


        sb.append("\n\tuseTouchNavigation=").append(useTouchNavigation);
        sb.append("\n\tuseTeacchHand=").append(useTeacchHand);
        if (useTeacchHand) {
            sb.append(" (").append(handImage).append(')');
        }
        sb.append("\n\tuseScroll=").append(useScroll);
        sb.append("\n\tuseGlobalPictoText=").append(useGlobalPictoText);
        sb.append("\n\tglobalPictoTextAtTop=").append(globalPictoTextAtTop);
        sb.append("\n\tglobalPictoTextType=").append(globalPictoTextType);

        sb.append("\n\tuseNavPictoText=").append(useNavPictoText);

        sb.append("\n\tnavPictoTextAtTop=").append(navPictoTextAtTop);

        sb.append("\n\tnavPictoTextType=").append(navPictoTextType);

        sb.append("\n\tdefaultSpacing=").append(defaultSpacing);
        sb.append("\n\tdefaultGradientSize=").append(defaultGradientSize);
        sb.append("\n\tteacchSpacing=").append(teacchSpacing);
        sb.append("\n\ttopBottomSectionsHeight=").append(topBottomSectionsHeight);
        sb.append("\n\tcacheSizes={");
        for (int i = 0; i < cacheSizes.length; i++) {
            sb.append(cacheSizes[i]).append(',');
        }
        // Drops the comma after the last size before closing the brace.
        sb.setLength(sb.length() - 1);
        sb.append('}');
        sb.append("\n\tbackgroundcolorTeacch=").append(backgroundcolorTeacch);
        sb.append("\n\tframeColor=").append(frameColor);
        sb.append("\n\tautoSelect=").append(autoSelect);
        sb.append("\n\tslideShow=").append(slideShow);
        sb.append("\n\tgrowAnimationTime=").append(growAnimationTime);
        sb.append("\n\tshrinkAnimationTime=").append(shrinkAnimationTime);
        sb.append("\n\ttransitionWaitTime=").append(transitionWaitTime);
        sb.append("\n\tshuffleAnimationTime=").append(shuffleAnimationTime);
        sb.append("\n\twaitTimeBeforeShuffle=").append(waitTimeBeforeShuffle);
        sb.append("\n\tscannerWaitTime=").append(scannerWaitTime);

        return sb.toString();
    }

    /**
     * Runs only after screenSize is set, which loadConfig ensures. Flags are read before the size
     * arithmetic because topBottomSectionsHeight depends on the two text flags.
     */
    private void configure(Config config, Platform platform) {
        /* Definicion del tipo de layout */
        screenLayout = ((screenSize.x > screenSize.y) ? HORIZONTAL_LAYOUT
                : VERTICAL_LAYOUT);

        useScroll = config.getBoolValue(SCROLL);
        useTeacch = config.getBoolValue(TEACCH);
        useTeacchHand = config.getBoolValue(TEACCH_HAND);
        handImage = config.getValue(HAND_IMAGE);

        /*ADAPTED STANDARD*/
        useGlobalPictoText = config.getBoolValue(TEXT_IMAGE_GLOBAL);
        useNavPictoText = config.getBoolValue(TEXT_IMAGE_NAVIGATION);
        globalPictoTextAtTop = config.getBoolValue(UP_TEXT_GLOBAL);
        navPictoTextAtTop = config.getBoolValue(UP_TEXT_NAVIGATION);
        globalPictoTextType = config.getIntValue(TYPE_TEXT_GLOBAL);
        navPictoTextType = config.getIntValue(TYPE_TEXT_NAVIGATION);
        useNavStepsTeacch = config.getBoolValue(STEPS_TEACCH_NAVIGATION);

        /*ADAPTED STANDARD*/
        useTouchNavigation = config.getBoolValue(TOUCH_NAVIGATION);
        useStartIcon = config.getBoolValue(START_BUTTON);
        useBackIcon = config.getBoolValue(BACK_BUTTON);
        startButtonName = config.getValue(START_PICTO);
        backButtonName = config.getValue(BACK_PICTO);
        useTransitions = config.getBoolValue(TRANSITIONS);

        // Upper-casing makes the match case-insensitive; a value matching neither name leaves
        // iconLayout unchanged.
        String aux = config.getValue(ICON_LAYOUT).toUpperCase();
        if (ICON_LAYOUT_HORIZONTAL.equals(aux)) {
            iconLayout = HORIZONTAL_LAYOUT;
        } else if (ICON_LAYOUT_VERTICAL.equals(aux)) {
            iconLayout = VERTICAL_LAYOUT;
        }

        // Every size derives from one base side. For 800x600 the screen is landscape, giving 5
        // columns and 4 rows, h = 800 and w = 600, so the base is min(600*75/100/5, 800*75/100/4)
        // = min(90, 150) = 90.
        int iconSizePercentage = 75;
        if (screenSize.x > screenSize.y) {
            numColumns = 5;
            numRows = 4;
        } else {
            numColumns = 4;
            numRows = 5;
        }

        // h is always the longer side and w the shorter, whatever the orientation, while columns
        // and rows swap with it; the shorter side is always divided by the column count.
        int h = Math.max(screenSize.x, screenSize.y);
        int w = Math.min(screenSize.x, screenSize.y);

        /* Se asume que no hay pictogramas de tamaño fijo */
        int iconsize = Math.min(((w * iconSizePercentage) / 100) / numColumns
                , ((h * iconSizePercentage) / 100) / numRows);
        // With base 90: default 90, small 6750/100 = 67, big 11250/100 = 112, all square.
        defaultPictoSize = new Point(iconsize, iconsize);
        smallPictoSize = new Point((iconsize * 75) / 100, (iconsize * 75) / 100);
        bigPictoSize = new Point((iconsize * 125) / 100, (iconsize * 125) / 100);

        // Each with-text size adds a quarter of its plain height: 90 + 22 = 112, 67 + 16 = 83, 112
        // + 28 = 140.
        defaultPictoWithTextSize = new Point(defaultPictoSize.x,
                defaultPictoSize.y + calcTextBoxHeight(defaultPictoSize.y));
        smallPictoWithTextSize = new Point(smallPictoSize.x,
                smallPictoSize.y + calcTextBoxHeight(smallPictoSize.y));
        bigPictoWithTextSize = new Point(bigPictoSize.x,
                bigPictoSize.y + calcTextBoxHeight(bigPictoSize.y));

        // With base 90: spacing 9 and gradient 540/100 = 5; teacchSpacing, computed next, is
        // (800/4 - 90)/2 = 55 on an 800x600 screen.
        defaultSpacing = ((Math.min(defaultPictoSize.x, defaultPictoSize.y)
                * 10) / 100);
        defaultGradientSize = ((iconsize * 6) / 100);

        /* TEACCH */
        /*
         * lo mejor seria obtener desde las layer data el ancho del TEACCH, por ahora uso 1/4
         */
        teacchSpacing = ((screenSize.x / 4) - defaultPictoSize.x) / 2;

        /* Calcula el tamaño alto de las areas de arriba y abajo */
        if (usePictoWithText() || useNavPictoWithText()) {
            // Uses the with-text big size when either the global or navigation text flag is on;
            // with base 90 that gives 140 + 18 = 158 after the spacing is added, otherwise 112 +
            // 18 = 130.
            topBottomSectionsHeight = Math.max(bigPictoWithTextSize.x,
                    bigPictoWithTextSize.y);
        } else {
            topBottomSectionsHeight = Math.max(bigPictoSize.x, bigPictoSize.y);
        }
        topBottomSectionsHeight += (defaultSpacing * 2);


        // Partir los tamaños de cache en pocos valores
        // se supone que no hay imágenes con un size random
        // así que no tiene sentido una cache de muchos tamaños diferentes

        this.cacheSizes = new Point[2];
        // The first cache size is the base pictogram side, 90x90 for 800x600.
        cacheSizes[0] = new Point(iconsize, iconsize);

        // The second is the shorter screen side, halved on mobile platforms: 600x600, or 300x300
        // on mobile.
        int min = Math.min(screenSize.x, screenSize.y);
        if (platform.isMobile()) {
            min = min / 2;
        }

        cacheSizes[1] = new Point(min, min);

        String cacheSizeStr = "Cache sizes:";

        for (int i = 0; i < cacheSizes.length; i++) {
            cacheSizeStr += "  " + cacheSizes[i];
        }

        // Only transitionWaitTime and waitTimeBeforeShuffle pass a fallback, 2000 and 1000.
        growAnimationTime = config.getIntValue(GROW_ANIM_TIME);
        shrinkAnimationTime = config.getIntValue(SHRINK_ANIM_TIME);
        transitionWaitTime = config.getIntValue(TRANSITION_WAIT_TIME,
                DEFAULT_TRANSITION_WAIT_TIME);
        shuffleAnimationTime = config.getIntValue(SHUFFLE_ANIM_TIME);
        waitTimeBeforeShuffle = config.getIntValue(WAIT_TIME_BEFORE_SHUFFLE,
                DEFAULT_WAIT_TIME_BEFORE_SHUFFLE);

        // The TEACCH background color is parsed from the setting as read, with no fallback; the
        // frame color falls back to DEFAULT_FRAME_COLOR.
        backgroundcolorTeacch = Color.parseColor(config
                .getValue(BACKGROUNG_COLOR_GUIDE));

        frameColor = Color.parseColor(config.getValue(FRAME_COLOR,
                DEFAULT_FRAME_COLOR));

        autoSelect = config.getBoolValue(AUTOSELECT);
        slideShow = config.getBoolValue(SLIDESHOW);


        scannerWaitTime = config.getIntValue(SCANNER_WAIT_TIME);

    }

    /**
     * A quarter of the pictogram height; getTextBoxHeight recovers the same value from the
     * resulting with-text height.
     */
    private int calcTextBoxHeight(int heightHint) {
        return heightHint / 4;
    }

}
