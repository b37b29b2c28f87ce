/*
 * Sets the small icon of an action from an icon name. The provider registered as "icon_provider"
 * is tried first, and the image loader is the fallback. The rest of the action list behaviour is
 * inherited unchanged.
 */
package com.norsanor.tool.impl.ibo.action;

import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.icon.IconProvider;
import com.norsanor.ui.ImageLoader;
import com.norsanor.ui.action.ActionList;
import com.norsanor.ui.action.ActionTarget;

import javax.swing.Action;
import javax.swing.Icon;

public class ProviderUsingActionList extends ActionList {

    /* (non-Javadoc)
     * @see com.norsanor.ui.action.ActionList#setIconOnActionForString(javax.swing.Action, java.lang.String)
     */
    protected void setIconOnActionForString(Action a, String iconName) {
        // A null or empty name leaves the action untouched.
        if(iconName != null && iconName.length() > 0){
            //get the icon of the button
            // 1. try to load the icon from the icon_provider
            Icon i = null;
            IconProvider provider = null;
            try {
                provider = (IconProvider) ProviderManagerFactory.getProviderManager().getProvider("icon_provider");
                i = provider.getIconForName(iconName);
            } catch ( ProviderException e) {
                // A failed provider lookup is only printed; i stays null, so the file fallback
                // below still gets its chance.
                e.printStackTrace();
            }
            if (i == null) {
                // 2. try to load the icon from file
                i = ImageLoader.getImage(iconName);
            }
            // When neither source yields an icon, SMALL_ICON is not set on the action and only a
            // message goes to standard error.
            if (i != null)
                a.putValue(Action.SMALL_ICON, i);
            else
                System.err.println("provider delivered null icon! ("+iconName+")");
        } 
    }

    public ProviderUsingActionList(String resourceName, ActionTarget newTarget) {
        super(resourceName, newTarget);
    }
}
