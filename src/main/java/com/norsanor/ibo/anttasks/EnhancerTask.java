/*
 * Ant task that runs the enhancer in MainCore. execute builds a tool context that forwards
 * messages to the Ant log, then turns the attributes and nested elements into a Parameters object,
 * logs those settings and hands both to MainCore. Sources and the classpath come from IboTask,
 * while the destination, filters, testpc flag and target version are set here.
 */
package com.norsanor.ibo.anttasks;

import com.norsanor.ibo.anttasks.commons.Strings;
import com.norsanor.ibo.enhancer.MainCore;
import com.norsanor.ibo.enhancer.Parameters;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ToolContext;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Location;
import org.apache.tools.ant.types.Path;

public class EnhancerTask extends IboTask {

    private Location destination = null;
    private String ipackage = null;
    private String iClass = null;
    private boolean testpc = true;
    /**
     * Only "1.0" or "2.0" is ever stored; see setTarget.
     */
    private String target = "2.0";

    public EnhancerTask() {
    }

    /**
     * @param destination must be a single destination, no fileset
     */
    public void setDestination(Location destination) {
        this.destination = destination;
    }

    public void setPackageFilter(String ipackage) {
        this.ipackage = ipackage;
    }

    public void setClassFilter(String iClass) {
        this.iClass = iClass;
    }

    public void setTarget(String target) {
        // Any value other than "1.0" falls back to "2.0", so "1.5" becomes "2.0"; a null argument
        // throws NullPointerException from equals.
        if (target.equals("1.0")) {
            this.target = target;
        } else {
            this.target = "2.0";
        }
    }

    public void setTestpc(boolean testpc) {
        this.testpc = testpc;
    }

    public void execute() throws BuildException {

        // createParameters throws BuildException on invalid input, so MainCore is never
        // constructed for a misconfigured task.
        ToolContext ctx = createApplicationContext(this);
        Parameters parameters = createParameters(ctx);
        displayParameters(ctx, parameters);
        MainCore enhancer = new MainCore(ctx, parameters);
        enhancer.execute();
    }

    private Parameters createParameters(ToolContext ctx) throws BuildException {
        Parameters parameters = new Parameters();
        // Filesets take precedence over the single source attribute: when both are given the
        // source is dropped with a warning, and when neither is given the build fails.
        if (sourceList.size() > 0 && source != null) {
            ctx.sendMessage(new DefaultToolMessage(ToolMessage.WARNING_MESSAGE,
                    "A fileset is given, parameter 'source' will be ignored"));
        } else if (sourceList.size() == 0 && source == null) {
            throw new BuildException("No Sources found, please provide at least one fileset with files to enhance",
                    getLocation());
        }
        // We've done the basic checking, so let's get to the details!
        String sourcePath = null;
        if (sourceList.size() > 0) {
            ctx.sendMessage(new DefaultToolMessage(ToolMessage.WARNING_MESSAGE,
                    "Partial includes or excludes in filesets will be ignored."));
            // Each fileset contributes whole directories and archive paths rather than single
            // files, which is why the warning above is sent; see processFileset.
            sourcePath = processFileset(sourceList);
        } else {
            sourcePath = source.getFileName();
        }
        parameters.setSourcePath(sourcePath);
        // The destination is checked only after the sources, so a task lacking both reports the
        // missing sources first.
        if (destination != null) {
            parameters.setDestinationPath(destination.getFileName());
            // The classpathref attribute takes precedence over nested classpath elements; with
            // neither present the classpath is null.
            String cp = getClasspathAsString(classpathRef == null ? classpath : (Path) classpathRef.getReferencedObject());
            parameters.setClassPath(cp);
            // Each filter is set only when it is non-empty, which leaves the Parameters value
            // untouched otherwise.
            if (Strings.isNotEmpty(ipackage)) {
                parameters.setIncludePackages(ipackage);
            }
            if (Strings.isNotEmpty(iClass)) {
                parameters.setIncludeClasses(iClass);
            }
            parameters.setTestPC(testpc);
            parameters.setTargetBytecodeVersion(target);
        } else {
            throw new BuildException("No destination specified.", getLocation());
        }
        return parameters;
    }

    private void displayParameters(ToolContext ctx, Parameters parameters) {
        // These lines are sent as DEBUG_MESSAGE, which the context maps to Ant level 3, so they
        // appear only in verbose runs.
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, "Settings: "));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -source      = " + parameters.getSourcePath()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -classes     = " + parameters.getIncludeClasses()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -destination = " + parameters.getDestinationPath()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -classpath   = " + parameters.getClassPath()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -ipackage    = " + parameters.getIncludePackages()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -testpc      = " + parameters.isTestPC()));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.DEBUG_MESSAGE, " -target      = " + parameters.getTargetBytecodeVersion()));
        // Parameters is passed here as an AbstractIboToolParameter, so its connection fields are
        // logged with the password masked.
        displayConnectionParameters(ctx, parameters);
    }
}
