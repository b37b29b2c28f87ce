package com.norsanor.ui.swing.dialog.common;

/**
 * Login model that accepts any credentials and keeps the last user name and password given to
 * checkPassword, so the caller can read them once the dialog is done.
 */
public class DefaultLoginPaneModel implements LoginPaneModel {

    private String description;
    private String currentUserName;
    private boolean userNameEditable;
    private String[] recentUserNames;
    private boolean passwordRequired;
    
    private String typedUserName;
    private char[] typedPassword;
    
    /**
     * Creates a new model.
     */
    public DefaultLoginPaneModel() {
        this(null);
    }
    
    /**
     * Creates a new model.
     * 
     * @param description  Dialog description.
     */
    public DefaultLoginPaneModel(String description) {
        this(description, null, true);
    }
    
    /**
     * Creates a new model.
     * 
     * @param description  Dialog description.
     * @param currentUserName  Current user name.
     * @param userNameEditable  <code>true</code> if the user name can be edited.
     */
    public DefaultLoginPaneModel(
      String description, 
      String currentUserName, 
      boolean userNameEditable
    ) {
        this(description, currentUserName, userNameEditable, null, false);
    }
    
    /**
     * All other constructors chain here; they pass null for recentUserNames and false for
     * passwordRequired.
     */
    public DefaultLoginPaneModel(
      String description, 
      String currentUserName, 
      boolean userNameEditable,
      String[] recentUserNames,
      boolean passwordRequired
    ) {
        this.description = description;
        this.currentUserName = currentUserName;
        this.userNameEditable = userNameEditable;
        // The array is stored as given, not copied, so later changes by the caller show through
        // getRecentUserNames.
        this.recentUserNames = recentUserNames;
        this.passwordRequired = passwordRequired;
    }
    
    /**
     * Get description.
     * 
     * @see com.norsanor.ui.swing.dialog.common.LoginPaneModel#getDescription()
     * @return See overridden method.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Get currentUserName.
     * 
     * @see com.norsanor.ui.swing.dialog.common.LoginPaneModel#getCurrentUserName()
     * @return See overridden method.
     */
    public String getCurrentUserName() {
        return currentUserName;
    }

    /**
     * Is userNameEditable.
     * 
     * @see com.norsanor.ui.swing.dialog.common.LoginPaneModel#isUserNameEditable()
     * @return See overridden method.
     */
    public boolean isUserNameEditable() {
        return userNameEditable;
    }
    
    /**
     * Get recentUserNames.
     * 
     * @see com.norsanor.ui.swing.dialog.common.LoginPaneModel#getRecentUserNames()
     * @return See overridden method.
     */
    public String[] getRecentUserNames() {
        return recentUserNames;
    }
    
    /**
     * Is passwordRequired.
     * 
     * @see com.norsanor.ui.swing.dialog.common.LoginPaneModel#isPasswordRequired()
     * @return See overridden method.
     */
    public boolean isPasswordRequired() {
        return passwordRequired;
    }

    /**
     * Stores the typed credentials and accepts them.
     * 
     * @see com.norsanor.ui.swing.dialog.common.LoginPaneModel#checkPassword(java.lang.String, char[])
     * @param userName See overridden method.
     * @param password See overridden method.
     * @return Always <code>true</code>.
     */
    public boolean checkPassword(String userName, char[] password) {
        typedUserName = userName;
        // The password array is kept by reference; if the caller clears it, the stored value is
        // cleared too.
        typedPassword = password;
        return true;
    }
    
    /**
     * Null until checkPassword has been called.
     */
    public String getTypedUserName() {
        return typedUserName;
    }
    
    public char[] getTypedPassword() {
        return typedPassword;
    }
    
}
