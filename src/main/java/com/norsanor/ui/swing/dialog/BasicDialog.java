package com.norsanor.ui.swing.dialog;

import com.norsanor.ui.UIResources;
import com.norsanor.ui.UIUtils;
import com.norsanor.ui.swing.RecallingDialogPane;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * This class encapsulates a standard dialog with a user pane and a panel of
 * buttons. It provides two layouts for the buttons. The buttons shown depend
 * on the mode specified at creation. A predefined set of commands is
 * implemented for the buttons. Button texts and mnemonics are localized with
 * the following keys (each with ".text" and ".mnemonic" suffix):
 * <ul>
 * <li> btnOK </li>
 * <li> btnCancel </li>
 * <li> btnHelp </li>
 * <li> btnClose </li>
 * <li> btnNext </li>
 * <li> btnPrevious </li>
 * <li> btnFinish </li>
 * <li> btnStart </li>
 * <li> btnStop </li>
 * <li> btnRun </li>
 * <li> btnSave </li>
 * </ul>
 * Constants for dialog results are provided by the DialogConstants interface.
 * Every action is first passed to the user pane; if the pane does not handle
 * it, the following default actions are performed:
 * <ul>
 * <li> cancel - Cancels the dialog. Returns RESULT_CANCEL. </li>
 * <li> ok - Verifies and saves the content of the dialog. Returns
 * RESULT_OK and closes the dialog. </li>
 * <li> close - Closes the dialog. Returns RESULT_CLOSE. </li>
 * <li> next, previous - Nothing happens. </li>
 * <li> finish - Verifies and saves the content of the dialog.
 * Returns RESULT_FINISH and closes the dialog. </li>
 * <li> help - Displays the help window for the user pane. If not available
 * nothing happens. </li>
 * <li> run - Sets RESULT_RUN, disables the "ok", "cancel" and "run" buttons
 * and enables the "close" button. </li>
 * <li> save - Saves the parameter set and sets RESULT_SAVE.</li>
 * </ul>
 */
public class BasicDialog extends JDialog implements DialogConstants, ChangeListener, KeyListener, ContainerListener {
    /**
     * Serialized form identifier; keep it unchanged while the serialized fields stay compatible.
     */
    private static final long serialVersionUID = -7816331101442771857L;
    private static final boolean DEBUG = false;

    /**
     * Button layout.
     */
    private int buttonLayout;

    /**
     * Mode.
     */
    private int mode;

    /**
     * Auto pack.
     */
    private boolean autoPack;

    /**
     * Auto center.
     */
    private boolean autoCenter;

    /**
     * Buttons verify input.
     */
    private boolean buttonsVerifyInput;
    
    /**
     * Holds the last result set by a button action; read by showModal after the modal show
     * returns.
     */
    private int result;

    /**
     * Client panel.
     */
    private JPanel clientPanel;

    /**
     * Button panel.
     */
    private JPanel buttonPanel;

    /**
     * Panel for default buttons.
     */
    private JPanel defButtonPanel;

    /**
     * Hashmap for actioncommands and buttons.
     */
    private HashMap buttons;

    /**
     * User pane.
     */
    private DialogPane userPane;
    
    /**
     * Action commands of the active buttons on the button pane.
     */
    private HashMap activeButtonsActionCommandList;

    /**
     * Creates a new dialog in mode MODE_OK.
     * 
     * @param parent The component to reference the parent window.
     * @param title Title.
     * @return The base dialog.
     */
    public static BasicDialog create(Component parent, String title) {
        // Mode 0 is MODE_OK, so the dialog gets the OK and help buttons.
        return create(parent, title, MODE_OK);
    }

    /**
     * Creates a base dialog owned by a new frame with the given icon.
     * 
     * @param iconImage Icon image.
     * @param title Title.
     * @param mode Mode.
     * @return The base dialog instance.
     */
    public static BasicDialog create(Image iconImage, String title, int mode) {
        // The new frame only serves as owner so the dialog gets an owner carrying the given icon.
        final JFrame f = new JFrame();
        f.setIconImage(iconImage);
        BasicDialog dialog = create(f, title, mode);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                f.dispose();
            }
        });
        return dialog;
    }

    /**
     * Creates a new base dialog.
     * 
     * @param parentComponent The component to reference the parent window.
     * @param title Title.
     * @param mode Mode.
     * @return The base dialog instance.
     */
    public static BasicDialog create(Component parentComponent, String title, int mode) {
        // Throws IllegalArgumentException when the parent window is neither a Frame nor a Dialog,
        // including when none is found.
        Window parentWindow = UIUtils.determineParentWindow(parentComponent);
        if (parentWindow instanceof Frame) {
            return new BasicDialog((Frame)parentWindow, title, mode);
        }
        else if (parentWindow instanceof Dialog) {
            return new BasicDialog((Dialog)parentWindow, title, mode);
        }
        throw new IllegalArgumentException("No valid parent found for component.");
    }

    /**
     * Sets a user pane.
     * 
     * @param pane The new user pane.
     */
    public void setUserPane(DialogPane pane) {
        if (pane == null) {
            throw new IllegalArgumentException("The user panel must not be null.");
        }

        // The old pane's component and listener are removed first so a replaced pane no longer
        // shows or enables save.
        if (userPane != null) {
            clientPanel.remove(userPane.getPaneComponent());
            userPane.removeChangeListener(this);
        }
        userPane = pane;
        clientPanel.add(userPane.getPaneComponent(), BorderLayout.CENTER);

        String paneTitle = userPane.getTitle();
        if (paneTitle != null) {
            setTitle(paneTitle);
        }
        // The help button is visible only for panes implementing ContextHelp; this also rebuilds
        // the button panel.
        showAction(ACTION_HELP, pane instanceof ContextHelp);
        
        // Only recalling panes report changes, and each change enables the save action through
        // stateChanged.
        if (pane instanceof RecallingDialogPane) {
        	pane.addChangeListener(this);
        }
    }

    /**
     * Returns the user pane.
     * 
     * @return The user pane.
     */
    public DialogPane getUserPane() {
        return userPane;
    }

    /**
     * Set the buttons layout.
     * 
     * @param buttonLayout Button layout.
     */
    public void setButtonLayout(int buttonLayout) {
        switch (buttonLayout) {
        case LAYOUT_BUTTONS_RIGHT:
            // GridLayout(0, 1) gives one column with as many rows as needed; (1, 0) below gives
            // one row.
            defButtonPanel.setLayout(new GridLayout(0, 1, 4, 4));
            buttonPanel.add(defButtonPanel, BorderLayout.NORTH);
            // Calling this again moves the existing button panel to the new region instead of
            // creating a second one.
            getContentPane().add(buttonPanel, BorderLayout.EAST);
            break;
        case LAYOUT_BUTTONS_BOTTOM:
            defButtonPanel.setLayout(new GridLayout(1, 0, 4, 4));
            buttonPanel.add(defButtonPanel, BorderLayout.EAST);
            getContentPane().add(buttonPanel, BorderLayout.SOUTH);
            break;
        default:
            throw new IllegalArgumentException("Invalid layout specified.");
        }
        this.buttonLayout = buttonLayout;
    }

    /**
     * Returns the buttons layout.
     * 
     * @return The buttons layout.
     */
    public int getButtonLayout() {
        return buttonLayout;
    }

    /**
     * Returns the mode.
     * 
     * @return The mode.
     */
    public int getMode() {
        return mode;
    }

    /**
     * Indicates if the dialog should automatically packed. The default is true.
     * If set the dialog will be automatically packed at show or showModal.
     * 
     * @param autoPack Auto pack.
     */
    public void setAutoPack(boolean autoPack) {
        this.autoPack = autoPack;
    }

    /**
     * Indicates if the dialog is automatically packed.
     * 
     * @return True if packed automatically.
     */
    public boolean getAutoPack() {
        return autoPack;
    }

    /**
     * Indicates if the dialog should automatically center before show. The
     * default is true. If set the dialog will be automatically centered at
     * show or showModal.
     *   
     * @param autoCenter Auto center.
     */
    public void setAutoCenter(boolean autoCenter) {
        this.autoCenter = autoCenter;
    }
    
    /**
     * Returns if the dialog is automatically centered.
     * 
     * @return True if auto centered.
     */
    public boolean getAutoCenter() {
        return autoCenter;
    }

    /**
     * Shows the dialog.
     */
    public void show() {
        // Packing runs before centering so centering uses the packed size.
        if (autoPack) {
            pack();
        }
        if (autoCenter) {
            setLocationRelativeTo(getOwner());
        }

        //Init dialog pane.
        userPane.initPane();

        //Call show.
        super.show();
    }

    /**
     * Shows the dialog modally.
     * 
     * @return The result.
     */
    public int showModal() {
        if (autoPack) {
            pack();
        }
        if (autoCenter) {
            setLocationRelativeTo(getOwner());
        }

        // Modal is set before show so show blocks until the dialog is disposed; the result is only
        // read afterwards.
        setModal(true);

        //Init dialog pane.
        userPane.initPane();

        //Call show.
        super.show();

        return getResult();
    }

    /**
     * Initializes dialog.
     * 
     * @param title Title.
     * @param newMode Mode.
     */
    protected void initDialog(String title, int newMode) {
    	// Registers the key listener on the dialog tree as it exists at this point, so Escape and
    	// Enter reach keyPressed.
    	addKeyAndContainerListenerRecursively(this);
        // Closing is routed through processWindowEvent as the "close" action instead of hiding the
        // window directly.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);

        userPane = null;
        autoPack = true;
        autoCenter = true;
        // Must be set before createButtons, which copies it into every new button.
        buttonsVerifyInput = false;
        mode = newMode;

        setTitle(title);
        getContentPane().setLayout(new BorderLayout());

        clientPanel = new JPanel();
        clientPanel.setLayout(new BorderLayout());
        getContentPane().add(clientPanel, BorderLayout.CENTER);

        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BorderLayout());
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));                

        defButtonPanel = new JPanel();
        defButtonPanel.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        // The panels must exist before this call, which places them in the content pane.
        setButtonLayout(LAYOUT_BUTTONS_BOTTOM);
        
        // Buttons must exist before addButtons looks them up; an invalid mode makes the
        // constructor throw.
        createButtons();
        addButtons();
    }

    /**
     * Enables an action command for a specific button.
     * 
     * @param actionCommand Action command.
     * @param enable Enable or disable.
     */
    public void enableAction(String actionCommand, boolean enable) {
        // Throws RuntimeException for an action command without a button.
        getButton(actionCommand).setEnabled(enable);
    }

    /**
     * Shows an action command for a specific button.
     * 
     * @param actionCommand Action command.
     * @param enable Show or not show.
     */
    public void showAction(String actionCommand, boolean enable) {
        getButton(actionCommand).setVisible(enable);
        // The panel is rebuilt because only visible buttons are placed on it and in the active
        // list. In MODE_RUN_TOOL this also disables save again.
        addButtons();
    }

    /**
     * Sets if the buttons verify their input.
     * 
     * @param newButtonsVerifyInput If set buttons verify their input 
     * before they receive the focus.
     */
    public void setButtonsVerifyInput(boolean newButtonsVerifyInput) {
        buttonsVerifyInput = newButtonsVerifyInput;

        // Applies to all eleven buttons, including those the current mode does not place on the
        // panel.
        Iterator it = buttons.keySet().iterator();
        while (it.hasNext()) {
            JButton button = (JButton)buttons.get(it.next());
            button.setVerifyInputWhenFocusTarget(buttonsVerifyInput);
        }
    }

    /**
     * Returns true if buttons verify input.
     * 
     * @return True buttons verify input.
     */
    public boolean getButtonsVerifyInput() {
        return buttonsVerifyInput;
    }

    /**
     * Sets result.
     * 
     * @param newResult Result.
     */
    public void setResult(int newResult) {
        result = newResult;
    }

    /**
     * Process window events.
     * 
     * @param e Window event.
     */
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);

        if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // The literal equals ACTION_CLOSE; unless the user pane handles it, the dialog ends
            // with RESULT_CLOSE.
            performDefaultButtons(new ActionEvent(this, 0, "close"));
        }
    }

    /**
     * Returns the result.
     * 
     * @return The result.
     */
    public int getResult() {
        return result;
    }

    /**
     * Performs the default buttons and sets a result.
     * 
     * @param e Action event.
     */
    private void performDefaultButtons(ActionEvent e) {
        // The user pane gets each action first; the defaults below run only when there is no pane
        // or it returns false.
        if ((userPane == null) || (!userPane.performAction(e))) {
            // Cancel and close dispose without verifying or saving the pane.
            if (e.getActionCommand().equals(ACTION_CANCEL)) {
                setResult(RESULT_CANCEL);
                dispose();
            }
            else if (e.getActionCommand().equals(ACTION_OK)) {
                // OK is honored only while the OK or the finish button is enabled, visible and on
                // the panel; then the pane must verify before it is saved.
                if ((((JButton)buttons.get(ACTION_OK)).isEnabled() 
                		&& ((JButton)buttons.get(ACTION_OK)).isVisible() 
                		&& checkIfButtonWithActionCommandIsOnButtonPaneIsEnabledAndIsActive(ACTION_OK) 
                		|| 
                		((JButton)buttons.get(ACTION_FINISH)).isEnabled() 
                		&& ((JButton)buttons.get(ACTION_FINISH)).isVisible() 
                		&& checkIfButtonWithActionCommandIsOnButtonPaneIsEnabledAndIsActive(ACTION_FINISH)) 
                		&& userPane != null && userPane.verifyPane()) {
                	userPane.savePane();
                    setResult(RESULT_OK);
                    dispose();
                }
            }
            else if (e.getActionCommand().equals(ACTION_CLOSE)) {
                setResult(RESULT_CLOSE);
                dispose();
            }
            else if (e.getActionCommand().equals(ACTION_NEXT) || e.getActionCommand().equals(ACTION_PREVIOUS)) {
            	
            }
            else if (e.getActionCommand().equals(ACTION_FINISH)) {
                if (userPane != null && userPane.verifyPane()) {
                	userPane.savePane();
                    setResult(RESULT_FINISH);
                    dispose();
                }
            }
            else if (e.getActionCommand().equals(ACTION_HELP)) {
                if (userPane instanceof ContextHelp) {
                    ((ContextHelp)userPane).showHelp();
                }
            }
            else if (e.getActionCommand().equals(ACTION_RUN)) {
            	// Run does not dispose the dialog; it leaves only close usable.
            	setResult(RESULT_RUN);
                enableAction(ACTION_OK, false);
                enableAction(ACTION_CANCEL, false);
                enableAction(ACTION_RUN, false);
                enableAction(ACTION_CLOSE, true);
            }
            else if (e.getActionCommand().equals(ACTION_SAVE)) {
            	// Save neither verifies the pane nor closes the dialog; it disables save until the
            	// pane reports a change.
            	userPane.savePane();
            	setResult(RESULT_SAVE);
            	enableAction(ACTION_SAVE, false);
            }
        }
        else {
        	// Even when the pane handled save itself, the dialog still requires verification
        	// before marking RESULT_SAVE and disabling save.
        	if (e.getActionCommand().equals(ACTION_SAVE)) {
            	if (!userPane.verifyPane()) {
            		return;
            	}
        		setResult(RESULT_SAVE);
            	enableAction(ACTION_SAVE, false);
            }
        }
    }

    /**
     * Creates a new dialog.
     * 
     * @param owner Owner.
     * @param title Title.
     * @param newMode Mode.
     */
    private BasicDialog(Dialog owner, String title, int newMode) {
        super(owner);

        initDialog(title, newMode);
    }

    /**
     * Creates a new dialog.
     * 
     * @param owner Owner.
     * @param title Title.
     * @param newMode Mode.
     */
    private BasicDialog(Frame owner, String title, int newMode) {
        super(owner);

        initDialog(title, newMode);
    }

    /**
     * Creates buttons and populates the hashmap.
     */
    private void createButtons() {
        // One shared listener routes every button through performDefaultButtons.
        ActionListener l = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                performDefaultButtons(e);
            }
        };

        buttons = new HashMap();

        // All buttons are created regardless of mode; the mode only decides which appear on the
        // panel.
        String[] actions = {ACTION_OK, ACTION_CANCEL, ACTION_HELP, ACTION_CLOSE, ACTION_NEXT,
                ACTION_PREVIOUS, ACTION_FINISH, ACTION_START, ACTION_STOP, ACTION_RUN, ACTION_SAVE};
        for (int i = 0; i < actions.length; i++) {
            JButton button = new JButton();
            button.setActionCommand(actions[i]);
            button.setVerifyInputWhenFocusTarget(buttonsVerifyInput);
            button.addActionListener(l);

            buttons.put(actions[i], button);
        }

        localizeButtons();
    }

    /**
     * Returns a button.
     * 
     * @param actionCommand Action command.
     * @return The button.
     */
    private JButton getButton(String actionCommand) {
        JButton button = (JButton)buttons.get(actionCommand);
        if (button == null) {
            throw new RuntimeException("Unknown action command " + actionCommand + ".");
        }
        return button;
    }

    /**
     * Adds buttons.
     */
    private void addButtons() {
        // Rebuilds the panel from scratch; the order in each array is the order on screen.
        defButtonPanel.removeAll();

        switch (mode) {
        case MODE_OK:
            addButtons(new String[]{ACTION_OK, ACTION_HELP});
            break;
        case MODE_OK_CANCEL:
            addButtons(new String[]{ACTION_OK, ACTION_CANCEL, ACTION_HELP});
            break;
        case MODE_CLOSE:
            addButtons(new String[]{ACTION_CLOSE, ACTION_HELP});
            break;
        case MODE_WIZARD:
            addButtons(new String[]{ACTION_PREVIOUS, ACTION_NEXT, ACTION_FINISH, ACTION_CANCEL, ACTION_HELP});
            break;
        case MODE_PROCESS:
            addButtons(new String[]{ACTION_CANCEL, ACTION_HELP});
            break;
        case MODE_EXT_PROCESS:
            addButtons(new String[]{ACTION_START, ACTION_STOP, ACTION_CLOSE, ACTION_HELP});
            break;
        case MODE_RUN_TOOL:
        	// Save starts disabled and is enabled only by a change event from the user pane.
        	addButtons(new String[]{ACTION_SAVE, ACTION_RUN, ACTION_HELP, ACTION_CLOSE});
        	enableAction(ACTION_SAVE, false);
        	break;
        default:
            // Any mode outside MODE_OK to MODE_RUN_TOOL is rejected here.
            throw new IllegalArgumentException("Invalid mode option" + mode + ".");
        }
    }

    /**
     * Adds buttons to default panel and list for internal use.
     * @param actionCommands Action commands.
     */
    private void addButtons(String[] actionCommands) {
    	// The active list is replaced on each rebuild, so it only holds buttons visible at that
    	// time.
    	activeButtonsActionCommandList = new HashMap();
        defButtonPanel.removeAll();
        for (int i = 0; i < actionCommands.length; i++) {
            JButton button = getButton(actionCommands[i]);
            if (button.isVisible()) {
                defButtonPanel.add(button);
                activeButtonsActionCommandList.put(actionCommands[i], button);
            }
        }
    }
    
    /**
     * Checks if the button with the specified action command is active on the button pane.
     * @param actionCommand Action command.
     * @return True if the button with the action command is active.
     */
    private boolean checkIfButtonWithActionCommandIsOnButtonPaneIsEnabledAndIsActive(String actionCommand) {
    	
    	
    	// A button not on the panel at the last rebuild counts as inactive even if it is enabled
    	// and visible.
    	JButton testButton = (JButton) activeButtonsActionCommandList.get(actionCommand);
    	
    	if (testButton == null) {
    		return false;
    	}
    	if (!testButton.isEnabled()) {
    		return false;
    	}
    	
    	// Visibility is checked again because it can change after the active list was built.
    	if (!testButton.isVisible()) {
    		return false;
    	}
    	
    	return true;
    	
    }

    /**
     * Localize buttons.
     */
    private void localizeButtons() {
        JButton button = getButton(ACTION_OK);
        button.setText(UIResources.getString("btnOK.text"));
        // Only the first character of each mnemonic string is used; an empty one throws
        // StringIndexOutOfBoundsException.
        button.setMnemonic(UIResources.getString("btnOK.mnemonic").charAt(0));
        button = getButton(ACTION_CANCEL);
        button.setText(UIResources.getString("btnCancel.text"));
        button.setMnemonic(UIResources.getString("btnCancel.mnemonic").charAt(0));
        button = getButton(ACTION_HELP);
        button.setText(UIResources.getString("btnHelp.text"));
        button.setMnemonic(UIResources.getString("btnHelp.mnemonic").charAt(0));
        button = getButton(ACTION_CLOSE);
        button.setText(UIResources.getString("btnClose.text"));
        button.setMnemonic(UIResources.getString("btnClose.mnemonic").charAt(0));
        button = getButton(ACTION_NEXT);
        button.setText(UIResources.getString("btnNext.text"));
        button.setMnemonic(UIResources.getString("btnNext.mnemonic").charAt(0));
        button = getButton(ACTION_PREVIOUS);
        button.setText(UIResources.getString("btnPrevious.text"));
        button.setMnemonic(UIResources.getString("btnPrevious.mnemonic").charAt(0));
        button = getButton(ACTION_FINISH);
        button.setText(UIResources.getString("btnFinish.text"));
        button.setMnemonic(UIResources.getString("btnFinish.mnemonic").charAt(0));
        button = getButton(ACTION_START);
        button.setText(UIResources.getString("btnStart.text"));
        button.setMnemonic(UIResources.getString("btnStart.mnemonic").charAt(0));
        button = getButton(ACTION_STOP);
        button.setText(UIResources.getString("btnStop.text"));
        button.setMnemonic(UIResources.getString("btnStop.mnemonic").charAt(0));
        button = getButton(ACTION_RUN);
        button.setText(UIResources.getString("btnRun.text"));
        button.setMnemonic(UIResources.getString("btnRun.mnemonic").charAt(0));
        button = getButton(ACTION_SAVE);
        button.setText(UIResources.getString("btnSave.text"));
        button.setMnemonic(UIResources.getString("btnSave.mnemonic").charAt(0));
    }

    /**
     * Key listener.
     * @param event Event.
     */
    public void keyPressed(KeyEvent event) {
    	
    	// Key handling can be switched off with setSupportyKesStrokeActions; then pressed keys are
    	// ignored.
    	if (isSupportingKeyStrokeActions()) {
        	
        	int code = event.getKeyCode();
        	if (code == KeyEvent.VK_ESCAPE) {
        		// Escape cancels when cancel is active; otherwise it closes, even when no close
        		// button is shown, for example in MODE_OK.
        		if (checkIfButtonWithActionCommandIsOnButtonPaneIsEnabledAndIsActive(ACTION_CANCEL)) {
        			performDefaultButtons(new ActionEvent(this, 0, ACTION_CANCEL));
        		}
        		else {
        			performDefaultButtons(new ActionEvent(this, 0, ACTION_CLOSE));
        		}
        	}
        	else if (code == KeyEvent.VK_ENTER) {
        		// OK, finish, next and close are tried in turn, and only the first active one is
        		// performed for one Enter press.
        		JButton testButton = (JButton) buttons.get(ACTION_OK);
        		testButton.requestFocus();
        		if (checkIfButtonWithActionCommandIsOnButtonPaneIsEnabledAndIsActive(ACTION_OK)) {
        			performDefaultButtons(new ActionEvent(this, 0, ACTION_OK));
        			return;
        		}
        		
        		testButton = (JButton) buttons.get(ACTION_FINISH);
        		testButton.requestFocus();
        		if (checkIfButtonWithActionCommandIsOnButtonPaneIsEnabledAndIsActive(ACTION_FINISH)) {
        			performDefaultButtons(new ActionEvent(this, 0, ACTION_FINISH));
        			return;
        		}
        		
        		testButton = (JButton) buttons.get(ACTION_NEXT);
        		testButton.requestFocus();
        		if (checkIfButtonWithActionCommandIsOnButtonPaneIsEnabledAndIsActive(ACTION_NEXT)) {
        			performDefaultButtons(new ActionEvent(this, 0, ACTION_NEXT));
        			return;
        		}
        		
        		testButton = (JButton) buttons.get(ACTION_CLOSE);
        		if (checkIfButtonWithActionCommandIsOnButtonPaneIsEnabledAndIsActive(ACTION_CLOSE)) {
    				performDefaultButtons(new ActionEvent(this, 0, ACTION_CLOSE));
    			}
        	}
    	}
    	
    }

    /**
     * Key listener
     * @param event Event.
     */
    public void keyReleased(KeyEvent event) {
    	if (isSupportingKeyStrokeActions()) {
    	}
    }

    /**
     * Key listener
     * @param event Event.
     */
    public void keyTyped(KeyEvent event) {
    	if (isSupportingKeyStrokeActions()) {
    	}
    }

    /**
     * Container listener.
     * @param event Event.
     */
    public void componentAdded(ContainerEvent event) {
    }

    /**
     * Container listener.
     * @param event Event.
     */
    public void componentRemoved(ContainerEvent event) {
    	// Listeners are stripped from the whole removed subtree so detached components no longer
    	// trigger dialog keys.
    	removeKeyAndContainerListenerRecursively(event.getChild());
    }
    
    private void removeKeyAndContainerListenerRecursively(Component c) {
    	c.removeKeyListener(this);
    	if (c instanceof Container) {
    		Container cont = (Container) c;
    		cont.removeContainerListener(this);
    		Component[] children = cont.getComponents();
    		for (int i = 0; i < children.length; i++) {
    			removeKeyAndContainerListenerRecursively(children[i]);
    		}
    	}
    }
    
    private void addKeyAndContainerListenerRecursively(Component c) {
    	// Removing before adding keeps the listener registered once when the same tree is walked
    	// again.
    	c.removeKeyListener(this);
    	c.addKeyListener(this);
    	if (c instanceof Container) {
    		Container cont = (Container) c;
    		cont.removeContainerListener(this);
    		cont.addContainerListener(this);
    		Component[] children = cont.getComponents();
    		for (int i = 0; i < children.length; i++) {
    			addKeyAndContainerListenerRecursively(children[i]);
    		}
    	}
    }
    
    /**
     * @param supportit True if the dialog supports key stroke actions.
     */
    public void setSupportyKesStrokeActions(boolean supportit) {
    	supportKeyStrokeAction = supportit;
    }
    
    /**
     * @return True if the dialog supports key stroke actions.
     */
    public boolean isSupportingKeyStrokeActions() {
    	return supportKeyStrokeAction;
    }
    
    /**
     * Key stroke actions are on by default.
     */
    private boolean supportKeyStrokeAction = true;

    /**
     *  If the state of the user pane changes enable the save action.
     */
	public void stateChanged(ChangeEvent e) {
		// Registered only for RecallingDialogPane panes in setUserPane; any change enables save.
		enableAction(ACTION_SAVE, true);
	}

}
