package com.norsanor.ibo.ide.services;

import com.norsanor.provider.Provider;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.dialog.DialogServiceProvider;
import com.norsanor.provider.help.HelpServiceProvider;
import com.norsanor.provider.jdbc.JDBCServiceProvider;

/**
 * This is a convenient class to manage some well-known services.
 */
public class Services {

  /**
   * Gets a specified service.
   * @param serviceName a service name
   * @return a service object or null
   */
  public static Provider getService(String serviceName) {
    try {
      // Any ProviderException from the lookup is swallowed, so callers get null both for an
      // unknown name and for a failed lookup.
      return ProviderManagerFactory.getProviderManager().getProvider(serviceName);
    }
    catch (ProviderException e) {
      return null;
    }
  }

  /**
   * Gets Dialog Service.
   * @return Dialog Service or null
   */
  public static DialogServiceProvider getDialogService() {
    // The key must equal the dialog providers' getProviderName value; a provider of another type
    // under this name makes the cast throw ClassCastException.
    return (DialogServiceProvider)getService("dialog_service");
  }
  
  /**
   * Gets JDBC service.
   *
   * @return JDBC service or null
   */
  public static JDBCServiceProvider getJDBCService() {
    return (JDBCServiceProvider) getService("jdbc-service");
  }

  /**
   * Gets Help service.
   *
   * @return Help service or null
   */
  public static HelpServiceProvider getHelpService() {
    return (HelpServiceProvider) getService("helpserviceprovider");
  }

}
