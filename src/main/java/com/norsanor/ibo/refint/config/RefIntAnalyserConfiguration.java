/*
 * Adapts a refint Parameters object to the ToolConfiguration interface. Constructors either wrap a
 * caller's Parameters or build a fresh one from connection settings, with the shorter forms
 * chaining down to the eleven-argument form and filling in defaults. Getters and setters for
 * destination path and catalog or schema inclusion delegate to that object, and validation runs
 * through testConfiguration. The remaining interface methods are fixed no-ops that return false,
 * zero or null.
 */
package com.norsanor.ibo.refint.config;

import com.norsanor.ibo.refint.Parameters;
import com.norsanor.ibo.refint.RefIntAnalyserException;
import com.norsanor.tool.ParameterFactory;
import com.norsanor.tool.ToolConfiguration;
import com.norsanor.tool.ToolContext;

import java.io.File;
import java.util.Properties;

public class RefIntAnalyserConfiguration implements ToolConfiguration {
    
    /**
     * Single shared state; every delegating method reads or writes this object.
     */
    private Parameters params = null;
    /** Creates a new RefIntAnalyserConfiguration object. */
    public RefIntAnalyserConfiguration(Parameters params) {
        // Stores the reference, not a copy, so setters on this configuration also change the
        // caller's Parameters.
        this.params = params;
    }
    
    public RefIntAnalyserConfiguration(String url, String driverName,
        String username, String password, String catalog, String schema, String destinationPath) {
        // Defaults to including both catalog and schema names in the output.
        this(url, driverName, username, password, catalog, schema, destinationPath, true, true);
    }

    public RefIntAnalyserConfiguration(String url, String driverName,
        String username, String password, String catalog, String schema, String destinationPath,
        boolean useCatalog, boolean useSchema) {
        // Supplies no connection properties and no class path.
        this(url, driverName, username, password, catalog, schema, destinationPath,
            null, null, useCatalog, useSchema);
    }
    
    public RefIntAnalyserConfiguration(String url, String driverName, String username, String password,
        String catalog, String schema, String destinationPath, Properties properties,
        String classPath, boolean useCatalog, boolean useSchema) {
        // Every setting, including the null properties and class path passed by the shorter
        // constructors, is written onto a new object from Parameters.newParameterObject.
        this.params = Parameters.newParameterObject();
        this.params.setConnectionURL(url);
        this.params.setConnectionDriverName(driverName);
        this.params.setConnectionUsername(username);
        this.params.setConnectionPassword(password);
        this.params.setCatalog(catalog);
        this.params.setSchema(schema);
        this.params.setDestinationPath(destinationPath);
        this.params.setIncludeCatalog(useCatalog);
        this.params.setIncludeSchema(useSchema);
        this.params.setClassPath(classPath);
        this.params.setConnectionProperties(properties);
    }

    @Override
    public void setUseGUI(boolean start) {
    }

    @Override
    public boolean isUsingGUI() {
        return false;
    }

    public String getDestinationPath() {
        return params.getDestinationPath();
    }
    
    @Override
    public ParameterFactory getParameterFactoryInstance() {
        // Returns null, so interface callers get no parameter factory from this configuration.
        return null;
    }

    public Parameters getParameters() {
        return params;
    }
    
    @Override
    public boolean isStackTrace() {
        return false;
    }
        
    public boolean includeCatalog() {
        return params.isIncludeCatalog();
    }

    public boolean includeSchema() {
        return params.isIncludeSchema();
    }

    public void setDestinationPath(String destinationPath) {
        params.setDestinationPath(destinationPath);
    }

    public void setIncludeCatalog(boolean includeCatalog) {
        params.setIncludeCatalog(includeCatalog);
    }

    public void setIncludeSchema(boolean includeSchema) {
        params.setIncludeSchema(includeSchema);
    }

    @Override
    public void setStackTrace(boolean stacktrace) {
    }

    /**
     * The interface check does nothing here; validation happens only when testConfiguration is
     * called.
     */
    @Override
    public void checkParameter(ToolContext ctx) {
    }

    public void testConfiguration(ToolContext ctx) throws RefIntAnalyserException {
        // Runs Parameters.checkParameter against the given context; a RefIntAnalyserException is
        // rethrown unchanged, and no other exception type is caught.
        try {
            params.checkParameter(ctx);
        } catch (RefIntAnalyserException ex) {
            throw ex;
        }
    }

    /**
     * Fixed at zero; setMessageLevel ignores its argument, so the level never changes.
     */
    public int getMessageLevel() {
        return 0;
    }

    public void store() {
    }

    public void setTimeMeasure(boolean timeMeasure) {
    }

    public boolean isTimeMeasure() {
        return false;
    }

    @Override
    public void setMessageLevel(int messageLevel) {
    }

    @Override
    public void setUseProjectSourcePath(boolean isUsingProjectSourcePathSettings) {
    }

    @Override
    public boolean isUsingProjectSourcePath() {
        return false;
    }

    @Override
    public void setSourcePath(String sourcePath) {
    }

    @Override
    public String getSourcePath() {
        // Source path settings are not kept: setSourcePath discards its input and this getter and
        // the segment getter return null.
        return null;
    }

    @Override
    public File[] getSourcePathSegmentsAsFile() {
        return null;
    }

    @Override
    public String getEndOfTimeMeasurementMessage(long timeTaken) {
        return null;
    }

    @Override
    public String getEndOfRunningMessage() {
        return null;
    }
}
