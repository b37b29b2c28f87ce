/*
 * Supplies the data a LoginPane shows and decides whether a user name and password are accepted.
 */
package com.norsanor.ui.swing.dialog.common;

public interface LoginPaneModel {

	public String getDescription();

	public String getCurrentUserName();

	public boolean isUserNameEditable();

	public String[] getRecentUserNames();

	public boolean isPasswordRequired();

	public boolean checkPassword(String userName, char[] password);

}
