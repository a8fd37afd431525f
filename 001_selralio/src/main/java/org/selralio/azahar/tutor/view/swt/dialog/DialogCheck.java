/*
 * Builds a tag dialog for one pictogram, or for none, from the shared PictoBase. createOptions
 * fills two check-box groups: one for application tags and one for user tags. Boxes for tags the
 * picto already has start checked. CheckBoxListener keeps checkedSystemBtn and checkedUserBtn in
 * step with the boxes, and the button listeners act on those lists. Save writes both lists to the
 * picto, New adds a user-tag box, and Remove deletes the checked user tags from the base.
 * createOptions reads allowNewRemoveTags to preselect user boxes, so the setter changes that only
 * if called before it runs.
 */
package org.selralio.azahar.tutor.view.swt.dialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.selralio.azahar.core.picto.Picto;
import org.selralio.azahar.core.picto.PictoBase;
import org.selralio.azahar.lang.LanguageBundle;
import org.selralio.azahar.tutor.view.swt.ButtonSelectionAdapter;
import org.selralio.azahar.tutor.view.swt.SWTMessageBox;
import org.selralio.azahar.tutor.view.swt.SWTUtilities;
import org.selralio.azahar.tutor.view.swt.ScrollPanel;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Shell;

/**
 * The dialog for checking the application and user tags of a pictogram.
 *
 */
public final class DialogCheck extends TutorDialog {

    /**
     * All tag reads, writes, deletions and saves go through this shared instance.
     */
    private final PictoBase pictobase = PictoBase.getInstance();

    /*** Selected checkbox */
    private List checkedSystemBtn = new ArrayList();

    /**
     * User-tag boxes currently checked; Save writes their texts as the picto's tags and Remove
     * deletes them from the base.
     */
    private List checkedUserBtn = new ArrayList();

    /**
     * Holds every application-tag box; CheckBoxListener treats a box as a user tag exactly when it
     * is absent here, which includes boxes added by New.
     */
    private List listSystemBtn = new ArrayList();

    /**
     * If the picto exists shows all the tags associated with the picto, otherwise the application
     * shows all system tags.
     */
    private Picto picto;

    /**
     * In case you want to change or assign tags (true) or require to select a set of tags (false),
     * new tags may be added or removed (true) or may not be removed (false).
     */
    private boolean allowNewRemoveTags;

    /**
     * It acts as a dictionary from the text shown for each application tag to the tag name.
     */
    private Hashtable nameSystem = new Hashtable();

    private Button cancelButton;

    /**
     * Its enabled state is only updated by CheckBoxListener while allowNewRemoveTags is true.
     */
    private Button removeButton;

    private Composite applicationTagsComposite;

    /**
     * Content of a ScrollPanel; New and Remove cast its parent to ScrollPanel to refresh the
     * scroll size after boxes change.
     */
    private Composite userTagsComposite;

    /**
     * Constructor for checking tags.
     * <p>For example: creating a new exercise, assign a group to a pictogram ...</p>
     *
     * @param parent parent window
     * @param lang   language
     */
    DialogCheck(Shell parent, LanguageBundle lang, Picto picto) {
        super(parent, lang);
        this.picto = picto;
        setText(lang.getString("title_tag"));
    }

    /**
     * Indicates if there have been changes in the tags allowed or not
     *
     * @param value can not save new tags (false) or can (true).
     */
    public void setAllowNewRemoveTags(boolean value) {
        allowNewRemoveTags = value;
    }

    /**
     * Without a picto, each picto list is the full list, so every application box starts checked;
     * user boxes follow the same rule when allowNewRemoveTags is false.
     */
    protected void createOptions(Composite parent) {
        String[] pictoApplicationTags;

        if (picto != null) {
            pictoApplicationTags = pictobase.pictoGetAppTags(picto);
        }
        else {
            pictoApplicationTags = pictobase.getAppTagList();
        }

        // The sort is required by the binarySearch calls in the application-tag loop below.
        Arrays.sort(pictoApplicationTags);

        String[] applicationTags = pictobase.getAppTagList();
        Arrays.sort(applicationTags);

        // Tags associated with the pictogram or the tags.
        String[] pictoTags;
        RowLayout layout;

        if (picto != null) {
            pictoTags = pictobase.pictoGetTags(picto);
        }
        else {
            pictoTags = pictobase.getTagList();
        }

        // Sorted for the binarySearch in the user-tag loop; unlike application tags, user tags are
        // matched without lowercasing.
        Arrays.sort(pictoTags);

        String[] userTags = pictobase.getTagList();
        Arrays.sort(userTags);

        parent.setLayout(createGridLayout(1, false));

        applicationTagsComposite = createCheckBoxGroup(parent, lang
                .getString("label_group_choose_tag"));

        layout = new RowLayout(SWT.HORIZONTAL);
        layout.fill = true;
        layout.justify = false;
        layout.pack = false;

        applicationTagsComposite.setLayout(layout);

        for (int i = 0; i < applicationTags.length; i++) {
            String text = applicationTags[i];
            // Key and value are the same string here, since each box shows the tag name unchanged.
            nameSystem.put(text, applicationTags[i]);

            Button btn = createCheckButton(applicationTagsComposite, text);

            // binarySearch needs pictoApplicationTags sorted, which the sort above ensures. A
            // picto's application tags are stored lowercased, so for a picto the lowercased tag is
            // searched; without a picto the list itself is searched.
            boolean chck = (Arrays.binarySearch(pictoApplicationTags, (picto != null)
                    ? applicationTags[i].toLowerCase() : applicationTags[i]) >= 0);

            btn.setSelection(chck);
            // Registering the box here marks it as an application tag for CheckBoxListener; user
            // boxes are never added.
            this.listSystemBtn.add(btn);
            if (chck) {
                checkedSystemBtn.add(btn);
            }
        }

        // User tags group
        userTagsComposite = createCheckBoxGroup(parent, lang.getString("label_group_tag_user"));

        layout = new RowLayout(SWT.HORIZONTAL);
        layout.fill = true;
        layout.justify = false;
        layout.pack = false;

        userTagsComposite.setLayout(layout);

        for (int i = 0; i < userTags.length; i++) {
            Button btn = createCheckButton(userTagsComposite, userTags[i]);
            // When tags may be changed, no user box starts checked, so Remove acts only on boxes
            // the user ticks.
            boolean chck = (!allowNewRemoveTags)
                    ? (Arrays.binarySearch(pictoTags, userTags[i]) >= 0)
                    : false;

            btn.setSelection(chck);

            if (chck) {
                checkedUserBtn.add(btn);
            }
        }
    }

    protected void createButtons() {
        // New and Save get fresh listeners; only Remove and Cancel are kept in fields.
        addButton(lang.getString("label_button_save"), new SaveButtonListener());
        addButton(lang.getString("label_button_new"), new NewButtonListener());

        this.removeButton = addButton(lang.getString("label_button_remove"),
                new RemoveButtonListener());

        String text = lang.getString("label_button_cancel");
        this.cancelButton = addButton(text, new CancelButtonListener());

        // Cancel is the default button, so the default action closes without saving.
        getShell().setDefaultButton(cancelButton);
    }

    /**
     * Create the checkbox group
     *
     * @param parent parent window
     * @param text   text the group.
     * @return the checkbox group created
     */
    private Composite createCheckBoxGroup(Composite parent, String text) {

        Group group = new Group(parent, SWT.NONE);
        group.setText(text);

        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        // Width is one and a half combo widths plus half a picto size; the minimum height is three
        // quarters of a combo width.
        gd.widthHint = Math.round(SWTUtilities.COMBO_WIDTH * 1.5f + (SWTUtilities.PICTO_SIZE / 2));
        gd.minimumHeight = Math.round(SWTUtilities.COMBO_WIDTH * 0.75f);

        group.setLayoutData(gd);
        group.setLayout(new FillLayout());

        return (Composite) new ScrollPanel(group).getContent();
    }

    private Button createCheckButton(Composite parent, String text) {

        Button button = new Button(parent, SWT.CHECK);
        button.setText(text);
        // Each box gets its own CheckBoxListener, which keeps the checked lists current.
        button.addSelectionListener(new CheckBoxListener());

        return button;
    }

    private String[] getAppsButtons() {
        return getButtonsText(checkedSystemBtn);
    }

    private String[] getTagsButtons() {
        return getButtonsText(checkedUserBtn);
    }

    /**
     * Texts come out in list order, that is, the order boxes were checked; initial boxes were
     * added in sorted order.
     */
    private static final String[] getButtonsText(List buttons) {
        String[] res = new String[buttons.size()];

        int i = 0;
        for (Iterator itr = buttons.iterator(); itr.hasNext(); i++) {
            Button button = (Button) itr.next();
            res[i] = button.getText();
        }

        return res;
    }
    final private class SaveButtonListener extends ButtonSelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            pictobase.pictoSetAppTags(picto, getAppsButtons());
            pictobase.pictoSetTags(picto, getTagsButtons());

            // Both tag sets are stored before this save, and the dialog closes only after saving.
            pictobase.save();
            Shell shell = ((Button) e.widget).getShell();
            shell.close();
        }
    }

    final private class CancelButtonListener extends ButtonSelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            Shell shell = ((Button) e.widget).getShell();
            shell.close();
        }
    }

    final private class NewButtonListener extends ButtonSelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            DialogFactory factory = tutorView().dialogFactory(lang);
            DialogNameTag name = factory.createTagNameDialog(getParent());

            // A null result from the name dialog adds nothing.
            String nameTag = (String) name.open();

            //button checkbox of userTagsComposite
            if (nameTag != null) {
                // The new box starts unchecked and is not in listSystemBtn, so checking it later
                // counts as a user tag.
                Button button = createCheckButton(userTagsComposite, nameTag);
                SWTUtilities.sortLastCheckButton(userTagsComposite);

                ScrollPanel scroll = (ScrollPanel) userTagsComposite.getParent();
                // Refreshing the content size before laying out lets showControl scroll to the new
                // box.
                scroll.updateContentSize();
                userTagsComposite.layout(true, true);
                scroll.showControl(button);
            }
        }
    }

    final private class RemoveButtonListener extends ButtonSelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            Shell shell = ((Button) e.widget).getShell();
            SWTMessageBox mb = new SWTMessageBox(shell, 12, lang);
            mb.setTitle(lang.getString("message_warning"));
            mb.setMessage(lang.getString("message_delete_tags"));

            // Deletion runs only when the message box returns 4; any other answer leaves the tags
            // untouched.
            if (mb.open() == 4) {
                for (Iterator itList = checkedUserBtn.iterator(); itList.hasNext();) {

                    Button btn = (Button) itList.next();
                    pictobase.deleteTag(btn.getText());
                    // Saving happens after each deleted tag rather than once at the end.
                    pictobase.save();
                    // Disposing the box removes it from the group, but the list still holds it
                    // until the clear below.
                    btn.dispose();
                }

                // The deletion loop does not change the list, so this test sees the same set that
                // was deleted.
                if (checkedUserBtn.isEmpty()) {
                    mb = new SWTMessageBox(shell, 1, lang);
                    mb.setTitle(lang.getString("message_warning"));
                    mb.setMessage(lang.getString("message_no_delete_tags"));
                    mb.open();
                }

                if (!checkedUserBtn.isEmpty()) {
                    ((ScrollPanel) userTagsComposite.getParent()).updateContentSize();
                    userTagsComposite.layout(true, true);
                }

                // Cleared because every listed button has just been disposed.
                checkedUserBtn.clear();
            }
        }
    }

    final private class CheckBoxListener extends ButtonSelectionAdapter {
        public void widgetSelected(SelectionEvent e) {
            Button button = (Button) e.widget;

            if (button.getSelection()) {
                // The list a toggled box goes to depends only on listSystemBtn membership, not on
                // which group contains it.
                if (listSystemBtn.contains(button)) {
                    checkedSystemBtn.add(button);
                }
                else {
                    checkedUserBtn.add(button);
                }
            }
            else {
                if (listSystemBtn.contains(button)) {
                    checkedSystemBtn.remove(button);
                }
                else {
                    checkedUserBtn.remove(button);
                }
            }

            // While tags may be changed, Remove is enabled only when at least one user box is
            // checked.
            if (allowNewRemoveTags) {
                removeButton.setEnabled(!checkedUserBtn.isEmpty());
            }
        }
    }
}
