package com.norsanor.provider.help.impl.ibo;

import com.norsanor.util.Strings;

import java.awt.Component;
import java.awt.Dialog;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * Shows the help pages in one window of its own. Each help set is a folder of HTML pages under
 * PAGES_PATH: index.html for the help set itself and &lt;section&gt;.html for each topic, where the
 * section is the part of the topic id after "_htm_" (the whole id if it has none).
 */
public class IboHelpServiceProviderImpl extends AbstractHelpServiceProvider {

	public static final String PAGES_PATH = "com/norsanor/provider/help/impl/ibo/pages/";

	private JFrame helpFrame;

	private JEditorPane helpPane;

	/**
	 * A null topic shows the index page of the help set. Returns false and shows nothing when
	 * there is no page for the help set and topic.
	 */
	public boolean showHelp(final Component parent, final String helpset, final String topic) {
		URL page = getClass().getClassLoader().getResource(PAGES_PATH + helpset + "/" + (topic == null ? "index" : topic.substring(topic.indexOf("_htm_") < 0 ? 0 : topic.indexOf("_htm_") + 5)) + ".html");
		if (page == null) {
			return false;
		}
		if (helpFrame == null) {
			createHelpFrame();
			helpFrame.setLocationRelativeTo(parent);
		}
		try {
			helpPane.setPage(page);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		helpFrame.setVisible(true);
		helpFrame.toFront();
		return true;
	}

	private void createHelpFrame() {
		helpPane = new JEditorPane();
		helpPane.setEditable(false);
		// Links between the pages are followed in the same window.
		helpPane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
					try {
						helpPane.setPage(e.getURL());
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			}
		});
		helpFrame = new JFrame(Strings.getString(getClass(), "title"));
		// Help is asked for from modal dialogs too, so the window must not be blocked by them.
		helpFrame.setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		helpFrame.getContentPane().add(new JScrollPane(helpPane));
		helpFrame.setSize(600, 500);
	}
}
