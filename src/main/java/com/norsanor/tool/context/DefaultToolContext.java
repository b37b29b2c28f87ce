package com.norsanor.tool.context;

import com.norsanor.message.ToolMessage;
import com.norsanor.ui.logging.io.LoggingOutputStream;
import com.norsanor.ui.swing.dialog.BasicDialog;
import com.norsanor.ui.swing.dialog.DialogPane;

import java.awt.Component;
import java.awt.Image;
import java.io.PrintStream;
import java.util.ResourceBundle;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class DefaultToolContext extends AbstractToolContext {
    private static final String MSG_HINT="messagePrefix.hint";
    private static final String MSG_WARNING="messagePrefix.warning";
    private static final String MSG_ERROR="messagePrefix.error";
    private static final String MSG_UNKNOWN="messagePrefix.unknown";
    private static final String MSG_DEBUG="messagePrefix.debug";
    private static ResourceBundle resBundle;
    private Logger logger;
    
    /**
     * Constructor
     */
    public DefaultToolContext(Appender appender) {
    	this(appender, false);
    }
    /**
     * Constructor
     */
    public DefaultToolContext(Appender appender, boolean forwardStreams) {

    	super();
    	// The root logger is shared by the whole JVM, so level ALL and the added appender apply to
    	// every logger that inherits from it.
    	logger=LogManager.getRootLogger();
    	logger.setLevel(Level.ALL);
    	// When enabled, System.out and System.err both go to the logger at INFO, with autoflush
    	// on.
    	if (forwardStreams) {
		    PrintStream ps=new PrintStream(new LoggingOutputStream(logger, Level.INFO), true);
		    System.setOut(ps);
		    System.setErr(ps);
    	}
        logger.addAppender(appender);
    }

    /**
     * The given logger is used as it is: its level is not changed and no appender is added.
     */
    public DefaultToolContext(Logger console) {
    	this.logger=console;
    }
    
    /**
     * Constructor
     */
    public DefaultToolContext() {

    	// This uses the root logger at level ALL but attaches no appender of its own.
    	this(LogManager.getRootLogger());
    	logger.setLevel(Level.ALL);
    }

    /* (non-Javadoc)
     * @see com.norsanor.tool.ToolContext#sendMessage(com.norsanor.message.ToolMessage)
     */
    public void sendMessage(ToolMessage msg)
    {
        // The filter is checked first, so rejected messages never reach the logger.
        if (shouldProcessMessage(msg)) writeMessage(msg, logger);
    }
    
    /**
     * Type codes -1 and 3000 get an empty prefix, so formatMessage adds no ": " for them. Codes
     * not listed use the "unknown" key. A key missing from the bundle throws
     * MissingResourceException.
     */
    public static String getMessagePrefix(int type)
    {
        if (type == ToolMessage.IMPLICIT_MESSAGE)
        {
            return "";
        }
        else if (type == ToolMessage.ERROR_MESSAGE)
        {
            return getResourceBundle().getString(MSG_ERROR);
        }
        else if (type == ToolMessage.WARNING_MESSAGE)
        {
            return getResourceBundle().getString(MSG_WARNING);
        }
        else if (type == ToolMessage.HINT_MESSAGE)
        {
            return getResourceBundle().getString(MSG_HINT);
        }
        else if (type == ToolMessage.INFO_MESSAGE)
        {
            return "";
        }
        else if (type == ToolMessage.DEBUG_MESSAGE)
        {
            return getResourceBundle().getString(MSG_DEBUG);
        }
        return getResourceBundle().getString(MSG_UNKNOWN);
    }
    
    /**
     * Macht aus der übergebenen Nachricht einen String zur Ausgabe
     * in einer Zeile, dazu wird die Nachricht prefix um ein Prefix
     * erweitert, das den Nachrichtentyp angibt (Hinweis, Fehler usw.).
     * 
     * @param msg
     * this message
     * @return
     * a formatted String that can be displayed
     */
    protected String formatMessage(ToolMessage msg)
    {
        //Keine Nachricht, keine Ausgabe
        if (msg == null) return null;
        
        //Prefix holen
        StringBuffer buf = new StringBuffer(
                getMessagePrefix(msg.getType()));
        //Nur den Doppelpunkt einfügen, wenn Prefix nicht leer
        if (buf.length() > 0) buf.append(": ");
        // If the content is null, only the prefix remains. For example, type 0 gives the error
        // prefix followed by ": ".
        Object content=msg.getContent();
        if (content != null) {
	        //Eigentliche Nachricht verketten
	        buf.append(content.toString());
        }
        //Nachricht zurückgeben
        return buf.toString();
    }
    
    /**
     * The bundle is loaded on first use and cached in a static field shared by all instances.
     * Loading is not synchronized.
     */
    private static ResourceBundle getResourceBundle(){
        if (resBundle == null)
            resBundle=ResourceBundle.getBundle("com/norsanor/tool/tool");
        
        return resBundle;
    }

	/**
	 * A null pane shows nothing and returns 0. pack() runs before setSize, so the window keeps
	 * 600x600.
	 */
	public int showPane(Component parent, DialogPane pane, int dialogType) {
		if (pane!=null) {
			BasicDialog dlg=BasicDialog.create(parent, pane.getTitle(), dialogType);
			dlg. setUserPane(pane);
			dlg.setAutoPack(false);
			dlg.pack();
			dlg.setSize(600, 600);
			return dlg.showModal();
		}
		return 0;
	}

	public int showPane(DialogPane pane, int dialogType) {
		// The cast selects the Component overload, because a bare null would match both Component
		// and Image.
		return showPane((Component) null, pane, dialogType);
	}

	/**
	 * Unlike the Component overload, this one does not call pack(); the dialog is 600x600 as
	 * well.
	 */
	public int showPane(Image parent, DialogPane pane, int dialogType) {
		if (pane!=null) {
			BasicDialog dlg=BasicDialog.create(parent, pane.getTitle(), dialogType);
			dlg. setUserPane(pane);
			dlg.setAutoPack(false);
			dlg.setSize(600, 600);
			return dlg.showModal();
		}
		return 0;
	}
}
