/*
 * Checks the IDE options pane against Java user preferences. Choices for look and feel and splash
 * are saved, then read back by a freshly built Application and shown by a new pane. Picking an
 * entry on the language and look-and-feel combo models fires list data events. A static block
 * points the preferences root at a temp folder before any test runs. Applications are made through
 * a non-public constructor, and the pane's private combo and check box fields are read by name
 * through reflection, so renaming those fields breaks these tests.
 */
package com.norsanor.ibo.ide.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.norsanor.ibo.ide.Application;
import com.norsanor.ibo.ide.ApplicationConfiguration;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Locale;
import java.util.prefs.Preferences;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.UIManager;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.junit.jupiter.api.Test;

/**
 * Extras &gt; IDE options: the look and feel and the splash setting are kept for the next start
 * (runs headless; the settings go to a private preferences folder).
 */
class IDESettingsPaneTest {

    static {
        // The block runs when the class loads, before any Preferences access, and only sets the
        // root when none was given, so a value from the command line wins.
        try {
            if (System.getProperty("java.util.prefs.userRoot") == null)
                System.setProperty("java.util.prefs.userRoot", Files.createTempDirectory("ide-prefs").toString());
        } catch (Exception e) {
            // A static initializer cannot throw the checked IOException of createTempDirectory, so
            // it is wrapped.
            throw new ExceptionInInitializerError(e);
        }
    }

    private static final String NIMBUS = "javax.swing.plaf.nimbus.NimbusLookAndFeel";

    @Test
    void lookAndFeelAndSplashAreKeptForTheNextStart() throws Exception {
        // Clearing the UI node first keeps values stored by an earlier run from satisfying the
        // assertions below.
        Preferences.userRoot().node(ApplicationConfiguration.ROOT_NODE + ApplicationConfiguration.UI_NODE).clear();
        IDESettingsPane pane = new IDESettingsPane(newApplication());
        JComboBox cboLaf = (JComboBox) field(pane, "cboLaf");
        // If no Nimbus entry is in the combo, the selection is left as it was and the later
        // assertEquals fails.
        for (int i = 0; i < cboLaf.getItemCount(); i++) {
            Object item = cboLaf.getItemAt(i);
            if (item instanceof UIManager.LookAndFeelInfo && ((UIManager.LookAndFeelInfo) item).getClassName().equals(NIMBUS))
                cboLaf.setSelectedItem(item);
        }
        ((JCheckBox) field(pane, "chkShowSplash")).setSelected(false);
        pane.savePane();
        // the dialog confirmed a second time in the same session keeps the look and feel
        pane.savePane();

        // The second application is built after saving, so it can only get these values from the
        // stored preferences.
        Application next = newApplication();
        assertEquals(NIMBUS, next.getConfiguration().getLookAndFeelClassName());
        assertFalse(next.getConfiguration().getShowSplash());
        IDESettingsPane shown = new IDESettingsPane(next);
        Object selected = ((JComboBox) field(shown, "cboLaf")).getSelectedItem();
        assertEquals(NIMBUS, ((UIManager.LookAndFeelInfo) selected).getClassName());
        assertFalse(((JCheckBox) field(shown, "chkShowSplash")).isSelected());
    }

    @Test
    void pickingALanguageOrALookAndFeelTellsTheModelsListeners() throws Exception {
        IDESettingsPane pane = new IDESettingsPane(newApplication());
        JComboBox cboLang = (JComboBox) field(pane, "cboLang");
        JComboBox cboLaf = (JComboBox) field(pane, "cboLaf");
        // A one-element array serves as a counter that the anonymous listener can increment.
        int[] events = new int[1];
        ListDataListener counter = new ListDataListener() {
            public void intervalAdded(ListDataEvent e) { }
            public void intervalRemoved(ListDataEvent e) { }
            public void contentsChanged(ListDataEvent e) { events[0]++; }
        };
        cboLang.getModel().addListDataListener(counter);
        cboLaf.getModel().addListDataListener(counter);
        cboLang.getModel().setSelectedItem(Locale.GERMAN);
        cboLaf.getModel().setSelectedItem(cboLaf.getItemAt(1));
        // Two events means exactly one contentsChanged per setSelectedItem call; a call that fired
        // none or several would change the count.
        assertEquals(2, events[0]);
    }

    /** An application as a start makes it, reading the stored settings; no window is built. */
    private static Application newApplication() throws Exception {
        // The boolean constructor is not public, so it has to be made accessible before
        // newInstance; the TRUE argument is the one the start would pass.
        Constructor c = Application.class.getDeclaredConstructor(new Class[] { boolean.class });
        c.setAccessible(true);
        return (Application) c.newInstance(new Object[] { Boolean.TRUE });
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField only finds fields declared on the runtime class itself, not inherited
        // ones.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }
}
