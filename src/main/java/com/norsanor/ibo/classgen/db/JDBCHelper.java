/*
 * Opens the JDBC connection for a project and keeps the last one in a static field for later
 * callers. establishConnection chooses a class loader from the configured class-path entries, the
 * tool loader or the context's own loader. It then instantiates the configured driver through that
 * loader and connects with user and password properties. A configured sample URL is replaced by
 * one built from the runtime home directory, where db-config.xml is looked up; if that fails, the
 * configured URL stays.
 */
package com.norsanor.ibo.classgen.db;

import com.norsanor.ibo.classgen.Parameters;
import com.norsanor.ibo.classgen.ProjectContext;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.provider.ProviderException;
import com.norsanor.provider.ProviderManagerFactory;
import com.norsanor.provider.runtime.RuntimeInformationProvider;
import com.norsanor.util.ClassLoaderFactory;
import com.norsanor.util.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

public class JDBCHelper {
    private static Connection m_pConnection = null;

    /**
     * Return the value of the private static property.
     * @return Value of private property pConnection.
     */
    public static Connection getConnection(){
        return m_pConnection;
    }

    public static Connection establishConnection(ProjectContext ctx, ConnectionConfig config)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException, SQLException {
        // Null inputs give null without touching the stored connection.
        if( ctx == null || config == null){
            return null;
        }

        Connection con = null;
        Parameters params = ctx.getParameters();
        Driver drv = null;
        ClassLoader classLoader;
        // The configured entries and the project's class-path segments go into a new URL class
        // loader, parented on the tool loader when there is one.
        if( config.getClassPathEntries() != null){
            List fileList = new ArrayList();

            fileList.addAll(Arrays.asList(config.getClassPathEntries()));
            fileList.addAll(Arrays.asList(params.getClassPathSegmentsAsFile()));

            if( ctx.getToolClassLoader() != null){
                classLoader = ClassLoaderFactory.createURLClassLoader(ctx.getToolClassLoader(),(File[]) fileList.toArray(new File[0]));
            } else {
                classLoader = ClassLoaderFactory.createURLClassLoader(ctx.getClass().getClassLoader(),(File[]) fileList.toArray(new File[0]));
            }
        } else {
            classLoader = ctx.getToolClassLoader();
        }
        // Covers the case of no class-path entries and no tool loader.
        if( classLoader == null){
            classLoader = ctx.getClass().getClassLoader();
        }

        // Loading through the chosen loader lets drivers found only on the extra class path be
        // used.
        drv = (java.sql.Driver) classLoader.loadClass(config.getDriverClassName()).newInstance();

        Properties p = new Properties();

        if( config.getUserName() != null ){
            p.put("user", config.getUserName());
        }

        if( config.getPassword() != null ){
            p.put("password", config.getPassword());
        }

        String url = config.getUrl();
        if(url.equals("jdbc:intellibo:samples")){
            try { 
                url = createInstantDBUrl();
            } catch(Exception e){
                // keep the configured URL if the sample database can't be located
            }
        }
        
        // Under the JDBC contract, Driver.connect returns null when the driver does not accept the
        // URL; DriverManager is then asked, which may pick another registered driver.
        con = drv.connect(url, p);
        if( con == null){
            con = java.sql.DriverManager.getConnection(url, config.getUserName(), config.getPassword());
        }

        // Each successful call replaces the shared connection that getConnection returns.
        m_pConnection = con;
        
        return con;
    }

    private static String homePath;


    private static String createInstantDBUrl() throws IOException, ProviderException{
        String fileName;
        // Prefers the cached home path, otherwise asks the runtime information provider for its
        // home directory directly.
        if(checkHomePath() ){
            fileName = (new StringBuffer(homePath)).append(File.separator).append("db-config.xml").toString();
        } else {
            fileName = (new StringBuffer()).append(( (RuntimeInformationProvider)ProviderManagerFactory.getProviderManager().getProvider("runtimeinformationprovider")).getHomePath()).append(File.separator).append("db-config.xml").toString();
        }
        File f = new File(fileName);
        if(!f.exists()){
            throw new FileNotFoundException((new StringBuffer("File ")).append(fileName).append(" does not exist.").toString());
        }
        // The database file is resolved from the parent of the directory holding db-config.xml:
        // with home /opt/app/conf the URL becomes
        // jdbc:idb:/opt/app/samples/shared/database/sample.prp.
        String url = (new StringBuffer("jdbc:idb:")).append(f.getParentFile().getParentFile().getAbsolutePath()).append("/samples/shared/database/sample.prp").toString();
        // Turns Windows backslashes into forward slashes for the URL.
        return url.replace(File.separatorChar,'/');
    }


    /**
     * Lazily fills the static home path from the provider's canonical home directory; a provider
     * or I/O failure yields false, and the result is true only when a non-empty path is cached.
     */
    private static boolean checkHomePath(){
        if(homePath == null || StringUtils.isEmpty(homePath)){
            try{
                homePath = ( (RuntimeInformationProvider)ProviderManagerFactory.getProviderManager().getProvider("runtimeinformationprovider")).getHomePath().getCanonicalPath();
            } catch(ProviderException pe){
                return false;
            } catch(IOException e){
                return false;
            }
            if(homePath == null && !StringUtils.isEmpty(homePath)){
                return true;
            }
        }
        if(!StringUtils.isEmpty(homePath)){
            return true;
        } else {
            return false;
        }

    }


}
