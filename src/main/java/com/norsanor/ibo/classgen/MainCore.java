/*
 * Performs one headless generation run over a Parameters object that it shares with ProjectContext
 * and mutates. execute first settles which database connection to use and loads the project
 * configuration. It then warns about legacy connection entries, copies the connection's schema and
 * catalog in as defaults, and prints the settings. ClassGenScanner then produces a FilesInfoCnt
 * array, which ClassGenWriter writes out.
 */
package com.norsanor.ibo.classgen;

import com.norsanor.ibo.classgen.gui.resources.GlobalStrings;
import com.norsanor.tool.ToolContext;

public class MainCore {

    private ProjectContext projectContext;
    private ToolContext toolContext;
    private Parameters parameters;

    public MainCore(ToolContext toolContext, ProjectContext projectContext, Parameters parameters) throws Exception {
        this.parameters = parameters;
        this.toolContext = toolContext;
        this.projectContext = projectContext;
    }

    public void execute() throws Exception {

        if (parameters == null) {
            parameters = new Parameters();
        }
        // Example: if the project names a connection and no -dbname was given (default flag true),
        // that connection is loaded; if -dbname was given, the flag is false and the project's
        // name is ignored.
        if (projectContext.getConnectionName() != null && !projectContext.getConnectionName().equals("") && parameters.isDefaultConnectionLoaded()) {
            parameters.loadDBConfiguration(null, projectContext.getConnectionName());
        }
        // When nothing has been loaded yet, a configuration is loaded with both file and alias
        // null.
        if (parameters.getConnectionConfiguration() == null) {
            parameters.loadDBConfiguration(null, null);
        }
        parameters.loadProjectConfiguration(projectContext);
        // Must run before the next two lines: any catalog or schema it sees comes from the project
        // configuration, and those values are then overwritten from the connection.
        this.checkForOldVersion();
        parameters.getConfiguration().setDefaultDatabaseSchema(parameters.getConfiguration().getConnectionConfiguration().getSchemaName());
        parameters.getConfiguration().setDefaultDatabaseCatalog(parameters.getConfiguration().getConnectionConfiguration().getCatalogName());

        this.showInformations();

        ClassGenScanner scanner = new ClassGenScanner(projectContext, parameters.getConfiguration());

        // Parameters are checked after the scanner is built but before any scanning happens.
        parameters.checkParameter(toolContext);

        FilesInfoCnt[] infoCnt = scanner.execute();

        ClassGenWriter writer = new ClassGenWriter(projectContext);
        // The writer takes the scanner's result array unchanged.
        writer.execute(infoCnt);
    }

    private void showInformations() {
        if (projectContext.getParameters() != null) {
            this.projectContext.printInfo(GlobalStrings.getMessage("label.config_file.caption") + " " + this.projectContext.getParameters().getProjectConfigurationFile());
            this.projectContext.printInfo(GlobalStrings.getMessage("label.destination_directory.caption") + " " + this.projectContext.getParameters().getDestinationPath());
        }

        this.printConnectionSettings(projectContext);

    }

    /**
     * Prints nothing unless both the parameters and a connection configuration are present; the
     * catalog and schema lines are also skipped when they are null.
     */
    protected void printConnectionSettings(ProjectContext projectContext) {

        if (projectContext.getParameters() != null && projectContext.getParameters().getConnectionConfiguration() != null) {

            projectContext.printInfo(GlobalStrings.getMessage("label.user.caption") + " " + projectContext.getParameters().getConfiguration().getConnectionConfiguration().getUserName());
            projectContext.printInfo(GlobalStrings.getMessage("label.url.caption") + " " + projectContext.getParameters().getConfiguration().getConnectionConfiguration().getUrl());
            projectContext.printInfo(GlobalStrings.getMessage("label.driver.caption") + " " + projectContext.getParameters().getConfiguration().getConnectionConfiguration().getDriverClassName());
            if (projectContext.getParameters().getConfiguration().getDefaultDatabaseCatalog() != null) {
                projectContext.printInfo(GlobalStrings.getMessage("label.catalog.caption") + " " + projectContext.getParameters().getConfiguration().getDefaultDatabaseCatalog());
            }

            if (projectContext.getParameters().getConfiguration().getDefaultDatabaseSchema() != null) {
                projectContext.printInfo(GlobalStrings.getMessage("label.schema.caption") + " " + projectContext.getParameters().getConfiguration().getDefaultDatabaseSchema());
            }
        }
    }

    /**
     * Each legacy connection setting found produces a warning with the entry's name appended. The
     * settings themselves are left untouched.
     */
    private void checkForOldVersion() {
        // default-catalog
        if (projectContext.getParameters().getConfiguration().getDefaultDatabaseCatalog() != null) {
            projectContext.printWarning(GlobalStrings.getMessage("message.unsupported_entry.connection") + " default-catalog");
        }
        // default-schema
        if (projectContext.getParameters().getConfiguration().getDefaultDatabaseSchema() != null) {
            projectContext.printWarning(GlobalStrings.getMessage("message.unsupported_entry.connection") + " default-schema");
        }
        // url
        if (projectContext.getParameters().getConfiguration().getUrlChanged()) {
            projectContext.printWarning(GlobalStrings.getMessage("message.unsupported_entry.connection") + " url");
        }
        // driver-class
        if (projectContext.getParameters().getConfiguration().getDriverChanged()) {
            projectContext.printWarning(GlobalStrings.getMessage("message.unsupported_entry.connection") + " driver-class");
        }
        // user-name
        if (projectContext.getParameters().getConfiguration().getUserNameChanged()) {
            projectContext.printWarning(GlobalStrings.getMessage("message.unsupported_entry.connection") + " user-name");
        }
        // password
        if (projectContext.getParameters().getConfiguration().getPasswordChanged()) {
            projectContext.printWarning(GlobalStrings.getMessage("message.unsupported_entry.connection") + " password");
        }

    }
}
