/*
 * Shows Log4j events in a Swing panel with two tabs: a MessagePane event log, and a line-wrapped
 * text area beside a vertical toolbar whose one action clears that area. append looks at each
 * event's message type, sends the event to one or both views, and prefixes it with an optional
 * topic read from the MDC. All text is queued onto the event dispatch thread. A last queued task
 * moves the caret to the end and notifies each registered AppenderListener. Callers place
 * getVisibleComponent in their own UI.
 */
package com.norsanor.ui.logging.swing;

import com.norsanor.message.ToolMessage;
import com.norsanor.ui.action.ActionList;
import com.norsanor.ui.action.ActionTarget;
import com.norsanor.ui.swing.ErrorTreeNode;
import com.norsanor.util.Strings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.SystemColor;
import java.awt.font.TextAttribute;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.MDC;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Log4j appender that appends to a text area which is displayed in a tabbed pane. One tab contains the
 * event log ({@link MessagePane}), the second tab contains the text area with the detailed messages.
 */
public class ScrollableTextAreaAppender extends AppenderSkeleton implements
		DocumentListener, ActionTarget 
{
	
    /**
     * Created when the object is built, so the constructors can style the area before jbInit wraps
     * it in the scroll pane.
     */
    private JTextArea textArea = new JTextArea();
    private JScrollPane scrollPane;
    private BorderLayout mainLayout = new BorderLayout();
    private JPanel mainPanel = new JPanel();
    private JPanel textMessagePane = new JPanel();
    
    /**
     * MDC key whose value, set on the logging thread, serves as the topic prefix in the text area
     * and as the topic in the event log.
     */
    public static final String TOPIC_NAME_MDC_ENTRY_NAME = "topic";

    private ActionList actions;
	private JToolBar toolBar;
	private JTabbedPane tPane = new JTabbedPane();
	private MessagePane msgPane;

    
    public ScrollableTextAreaAppender(Font textAreaFont) 
    {
    	this (SystemColor.window, SystemColor.windowText);
        if (textAreaFont != null) textArea.setFont(textAreaFont);
    }
    
    /**
     * The font is built only from a SIZE attribute, so everything else about it comes from the
     * Font defaults.
     */
    public ScrollableTextAreaAppender(float fontSize) 
    {
    	this (SystemColor.window, SystemColor.windowText);
        Map attributes = new HashMap();
        attributes.put (TextAttribute.SIZE, new Float (fontSize));        
        Font tmp = Font.getFont(attributes);
        if (tmp != null) textArea.setFont(tmp);
    }
    
    
    public ScrollableTextAreaAppender() 
    {
    	this (SystemColor.window, SystemColor.windowText);
   }
    
    /**
     * Every other constructor delegates here first, so the action list, the document listener, the
     * toolbar and the layout exist before they set a font. The toolbar must exist before jbInit
     * places it in the details tab.
     */
    public ScrollableTextAreaAppender(Color textAreaBackgroundColor, Color textAreaTextColor) 
    {
    	actions = new ActionList("com/norsanor/ui/action/actions", this);
        if (textAreaBackgroundColor != null) textArea.setBackground(textAreaBackgroundColor);
        if (textAreaTextColor != null) textArea.setForeground(textAreaTextColor);
        textArea.setLineWrap(true);
        textArea.setEditable(true); //it is editable to make it sensitive for text change event.
        textArea.getDocument().addDocumentListener(this);
        createToolBar();
        try 
        {
        	jbInit();
        } catch (Exception ex) {
        }
    }
    
    public Component getVisibleComponent()
    {
        return mainPanel;
    }
    
    /**
     * A ToolMessage reaches the text area only when its content is a String. A Throwable goes to
     * the event log as an ErrorTreeNode. Messages of other types reach neither view, but the caret
     * move and the listener notification still run.
     */
    public void append(LoggingEvent loggingEvent)
    {
    	String topic = null;
    	Object message = loggingEvent.getMessage();

    	try 
    	{
    		topic = (String)org.apache.log4j.MDC.get(TOPIC_NAME_MDC_ENTRY_NAME);
    	} catch (Exception ex) {
    		ex.printStackTrace();
    	}
    	if (message instanceof ToolMessage)
    	{
    		ToolMessage toolMessage = (ToolMessage)loggingEvent.getMessage();
    		msgPane.writeMessage((String)org.apache.log4j.MDC.get(TOPIC_NAME_MDC_ENTRY_NAME), toolMessage, false, toolMessage.isStackTrace());
    		if (toolMessage.getContent() instanceof String)
        		appendStringToTextArea(loggingEvent, (String)toolMessage.getContent(), topic);
    	} else if (message instanceof String)
    	{
    		appendStringToTextArea(loggingEvent, (String)message, topic);
    		msgPane.writeMessage(topic, message, false);
    	}
    	else if (message instanceof Throwable)
    	{
    		Throwable thr = (Throwable)message;
    		msgPane.writeMessage((String)org.apache.log4j.MDC.get(TOPIC_NAME_MDC_ENTRY_NAME), new ErrorTreeNode(thr), false);
    		appendText(thr.toString());
    		Throwable cause = thr.getCause();
    		if (cause != null)
    		{
    			StackTraceElement[] stackTraces = (cause).getStackTrace();
    			// Writes each frame of the cause, not of thr itself, as one line of class, method
    			// and line number separated by spaces.
    			for (int i = 0; i < stackTraces.length; i++)
    			{        			
    				appendText(
    						stackTraces[i].getClassName() + " " + 
    						stackTraces[i].getMethodName() + " " + 
    						stackTraces[i].getLineNumber() + "\n"
    				);
    			}
    		}
    	}

    	// The caret and the listeners are served on the event dispatch thread, after the text.
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    	textArea.setCaretPosition(textArea.getDocument().getLength());
    	Iterator iter = appenderListeners.iterator();
    	while (iter.hasNext()) {
    		AppenderListener element = (AppenderListener) iter.next();
    		element.appenderActionPerformed();
    	}
    		}
    	});
    }
    
    /**
     * The text is added on the event dispatch thread, in call order, like the event log's
     * messages, so logging from any thread does not change the text area under the user.
     */
    private void appendText(final String text)
    {
    	SwingUtilities.invokeLater(new Runnable() {
    		public void run() {
    			textArea.append(text);
    		}
    	});
    }
    
    
    
    /**
     * With topic "db", message "ready" and no layout, this appends "db\tready\n". With a layout,
     * the layout's formatting of the whole event replaces the message argument, so a ToolMessage's
     * content string is not shown.
     */
    private void appendStringToTextArea(LoggingEvent loggingEvent, String message, String topic)
    {
		if (topic != null) appendText(topic + "\t");
		if (getLayout() != null)
		{
			String formatted = getLayout().format(loggingEvent);
			appendText(formatted);
		} else {
			appendText(message + "\n");
		}
    }

    /**
     * Tells Log4j that this appender expects a configured layout, although the null-layout branch
     * above still copes without one.
     */
    public boolean requiresLayout()
    {
        return true;
    }
    
    public void close()
    {
    }
    
    public void changedUpdate(DocumentEvent event)
    {
    }
    
    public void removeUpdate(DocumentEvent event)
    {
    }
    
    /**
     * Moves the caret to the end after every insertion, including typed text, so the scroll pane
     * follows the newest line.
     */
    public void insertUpdate(DocumentEvent event)
    {
        textArea.setCaretPosition(textArea.getDocument().getLength());
    }
    
    private void createToolBar()
    {
        toolBar = new JToolBar();
        toolBar.setFloatable(false);
        toolBar.putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        toolBar.setOrientation(JToolBar.VERTICAL);
        addToolBarAction("messagePane.clear");
   }
    
    /**
     * The ActionList was given this object as its target. Buttons do not take focus when clicked.
     */
    private void addToolBarAction(String command)
    {
        JButton btn = toolBar.add(actions.getAction(command));
        btn.setRequestFocusEnabled(false);
    }

    private void jbInit() throws Exception
    {
    	scrollPane = new JScrollPane(textArea);
    	msgPane = new MessagePane();
    	scrollPane.validate();

    	textMessagePane.setLayout(new BorderLayout());
    	textMessagePane.add(scrollPane, BorderLayout.CENTER);
    	textMessagePane.add(toolBar, BorderLayout.WEST);
    	// Tab titles are looked up through Strings keyed by the MessagePane class. Event log is
    	// tab 0, details tab 1.
    	tPane.add(Strings.getString(MessagePane.class, "eventLog.tabTitle"), msgPane);
    	tPane.add(Strings.getString(MessagePane.class, "detailsLog.tabTitle"), textMessagePane);    		

    	mainPanel.setLayout(mainLayout);
    	mainPanel.add(tPane, BorderLayout.CENTER);
    	mainPanel.setPreferredSize(new Dimension(150, 150));
    	mainPanel.setAutoscrolls(true);
    }

    public boolean performAction(String command) 
    {
    	if (command.equals("messagePane.clear")) return clearContent();
    	return false;
	}

    /**
     * Empties only the details text area. The event log tab keeps its messages.
     */
    private boolean clearContent() 
    {
		textArea.setText("");
		return true;
	}
    
    /**
     * Listeners are notified in registration order on the event dispatch thread, once per appended
     * event. A listener added twice is notified twice, and each remove takes out only one of its
     * entries.
     */
    private ArrayList appenderListeners = new ArrayList();
    
    public void addAppenderListener(AppenderListener newAppenderListener)
    {
        appenderListeners.add(newAppenderListener);
    }

	public void removeAppenderListener(AppenderListener newAppenderListener)
    {
        appenderListeners.remove(newAppenderListener);
    }
    
    public interface AppenderListener 
    {
        public void appenderActionPerformed(); 
    }
 }
