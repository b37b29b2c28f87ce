package com.norsanor.ibo.verifier;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.metadata.db.ConnectionConfig;
import com.norsanor.ibo.metadata.jdo.AbstractJDOMetadata;
import com.norsanor.ibo.metadata.jdo.JDORoot;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.DefaultRuntimeMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.RuntimeMetadataProvider;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCClassMappingMetadata;
import com.norsanor.ibo.verifier.tests.StrictTest;
import com.norsanor.ibo.verifier.tests.TestCase;
import com.norsanor.io.ExtensionFileFilter;
import com.norsanor.io.FileFinder;
import com.norsanor.message.ToolMessage;
import com.norsanor.tool.DefaultToolMessage;
import com.norsanor.tool.ToolContext;
import com.norsanor.util.ClassLoaderFactory;
import com.norsanor.util.VendorProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.zip.ZipFile;

/** Core of the verifier that runs the configured test cases on all JDO classes
 * found in the source path.
 *
 */
public class MainCore {

    private static final boolean DEBUG = false;

    private ToolContext        ctx;
    private Parameters         params;
    private ClassLoader        cLoader;
    private RuntimeMetadataProvider       mp;

    /**Creates a new core command line verifier class that is able to run the verification.
     *
     */
    public MainCore(ToolContext newCtx, Parameters newParams) throws VerifierException {
        super();
        params = newParams;
        ctx    = newCtx;

        // The loader is built first because the metadata provider, supplied or default, is pointed
        // at it.
        cLoader = createClassLoader();
        mp      = params.getMetadataProvider();
        if (mp == null)
            mp = new DefaultRuntimeMetadataProvider(cLoader);
        // Also applied to a provider taken from the parameters, so every provider resolves classes
        // through the same loader.
        mp.setClassLoader(cLoader);
    }

    public void execute() {
        Properties   p = new VendorProperties();
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE, "Norsanor intelliBO Verifier"));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE, "   Vendor:  "+p.get("VendorName")));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE, "   Version: "+p.get("VersionNumber")));
        ctx.sendMessage(new DefaultToolMessage(ToolMessage.IMPLICIT_MESSAGE, "   Edition: "+p.get("Edition")));
        // One test context is shared by all segments and is closed in the finally block, even when
        // processing throws.
        TestContext  testCtx = new TestContext(mp, cLoader, ctx, params);

        try {
            //Process all directories
            File [] srcPathSegments = params.getSourcePathSegmentsAsFile();
            for (int i = 0; i < srcPathSegments.length; i++) {
                // The suffix match is case-sensitive, so a name ending in ".JAR" is handled as a
                // directory.
                if (srcPathSegments[i].getName().endsWith(".zip") || srcPathSegments[i].getName().endsWith(".jar")) {
                    executeArchive(srcPathSegments[i], testCtx);
                } else {
                    executePath(srcPathSegments[i], testCtx);
                }
            }
            // Only reached when no segment threw. An empty segment list produces just this notice.
            if (srcPathSegments.length == 0) {
                testCtx.printInfoWithoutClassName("No files found to process. Please check your source path settings.");
            }
        } finally {
            testCtx.close();
        }
    }

    /**Processes all *.jdo files from this zip/jar file and verifies them.
     * 
     * @param file -- File object of the source archive
     * @param testCtx -- TestContext as the processing context
     */
    private void executeArchive(final File file, TestContext testCtx) {
        //Check if the file exists
        if (! file.exists()) {
            testCtx.printError("The file "+file.getAbsoluteFile().getName()+" does not exist.");
        }
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(file);
            ClassMappingMetadata [] jdoClasses = getJDOClasses(zipFile, testCtx);
            verifyClasses(jdoClasses, testCtx);
        } catch (Exception e) {
            // Exceptions from reading or verifying the archive go to the test context instead of
            // propagating from this method.
            testCtx.printError("Error while verifying directory: "+file, e, true);
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    //Ignore errors on close
                }
            }
        }
    }

    /**Processes all *.jdo files from this directory and verifies them.
     *
     * @param file -- File object of the source directory
     * @param testCtx -- TestContext as the processing context
     */
    private void executePath(final File file, TestContext testCtx) {
        //Check if the directory exists
        if (! file.exists()) {
            testCtx.printError("The directory "+file.getAbsoluteFile().getName()+" does not exist.", null, true);
        }

        if (! file.isDirectory()) {
            testCtx.printError("The directory "+file.getAbsoluteFile().getName()+" is not a directory.", null, true);
        }

        try {
            // The existence checks above only report a problem. Listing and verifying are still
            // attempted, and their exceptions go to the test context.
            ClassMappingMetadata [] jdoClasses = getJDOClasses(file, testCtx);
            verifyClasses(jdoClasses, testCtx);
        } catch (Exception e) {
            testCtx.printError("Error while verifying directory: "+file, e, true);
        }
    }

    /**Executes the test cases on all classes that are passed as a parameter.
     *
     * @param jdoClasses -- Array of ClassMappingMetadata
     * @param testCtx -- TestContext to process in
     * @throws VerifierException -- Is thrown when an error occurrs processing the test cases.
     */
    private void verifyClasses(ClassMappingMetadata [] jdoClasses, TestContext testCtx)
      throws VerifierException {
        // The test case list is loaded once per call and reused for every class in this segment.
        List     testCases = getTestCases(testCtx);
        Set seenClasses = new HashSet();

        for (int i = 0; i < jdoClasses.length; i++) {
            ClassMappingMetadata jdoClass = jdoClasses[i];

            //Prepare the test context with the current jdo class
            testCtx.init((JDBCClassMappingMetadata) jdoClass);
            // Duplicates are found through equals and hashCode of the metadata objects. A
            // duplicate is warned about and still tested again. The set is local to this call, so
            // the same class in two segments is not reported.
            if (seenClasses.contains(jdoClass)) {
                testCtx.printWarning("Duplicate JDO descriptor found for class: "+
                                      jdoClass.getFullClassName());
            }
            seenClasses.add(jdoClass);

            //Execute the tests for this class
            for (int cCount = 0; cCount < testCases.size(); cCount++) {
                runTest((Class) testCases.get(cCount), testCtx);
            }
        }
    }

    /**Creates the test case and excecutes the tests that must be done. This method
     * is also responsible for handling errors. The test case is only created dynamically
     * when calling this method and only exists as long as this method exists. This method
     * is called for every class when processing a JDO directory.
     *
     * @param tcClass -- Class of the test case to run
     * @param testCtx -- The current verifier test context
     */
    private void runTest(Class tcClass, TestContext testCtx) {
        // A fresh instance is made for each class and test, so the test class needs an accessible
        // no-argument constructor. tearDown runs whenever creation succeeded, even if setUp or
        // runTest failed.
        TestCase     tc = null;

        try {
            tc = (TestCase) tcClass.newInstance();
            tc.setUp(testCtx);
            tc.runTest();
        } catch (VerifierException e) {
            // VerifierException passes through unchanged. Any other exception, including one from
            // setUp or runTest, is wrapped with the message "Test case not created".
            throw e;
        } catch (Exception e) {
            throw new VerifierException("Test case not created", e);
        } finally {
            if (tc != null) {
                tc.tearDown();
            }
        }
    }

    /**Returns an collection of classes that will be used as the test cases for the
     * currently processed JDO directory. This is normally a fixed set of test cases.
     * This test cases are read from the com.norsanor.ibo.verifier.testcase resource bundle.
     * Additionally, test cases that implement a StrictTest are not added when strict checking
     * is not enabled in the parameters.
     *
     * @param testCtx -- The current verifier test context
     * @return -- List of test case classes that will be processed.
     */
    private List getTestCases(TestContext testCtx) {
        // Reads test.max, then keys test.0 through test.(max-1), keeping that order. A missing key
        // or a class that fails to load is skipped silently. For example, test.max=3 with only
        // test.0 and test.2 defined yields two tests. If the bundle or test.max is missing or not
        // a number, an error is printed and the list stays empty, so no tests run.
        List         tests     = new ArrayList();
        String       testClass = null;

        try {
            ResourceBundle rb = ResourceBundle.getBundle("com.norsanor.ibo.verifier.testcase");
            int            maxTest = Integer.parseInt(rb.getString("test.max"));
            for (int i = 0; i < maxTest; i++) {
                try {
                    testClass = rb.getString("test."+i);
                    if (testClass != null) {
                        // Loaded through the verifier's own class loader, so test classes on the
                        // configured paths are found as well.
                        Class c = cLoader.loadClass(testClass.trim());
                        //If not strict checking is enabled only add non strict test classes
                        if (params.isStrict()) {
                            tests.add(c);
                        } else {
                            if (!DevUtils.implementsInterface(c, StrictTest.class)) {
                                tests.add(c);
                            }
                        }
                    }
                } catch (Exception e) {
                    //Ignore errors --> The number of test cases does not have to be exactly specified
                }
            }
        } catch (Exception e) {
            //All tests are missing
            testCtx.printError("Verifier configuration not found.", e);
        }
        return tests;
    }

    private ClassMappingMetadata[] getJDOClasses(ZipFile zipFile, TestContext testCtx)
      throws VerifierException {
        //TODO Implement ZipFile processing
        return new ClassMappingMetadata[0];

    }

    /**Iterates through the file system, begins with the passed file of a directory. All files
     * with the extension .jdo are parsed with the JDO parser and the classes that are contained
     * are added to the result list.
     *
     * @param newPathSegment -- The File object to iterate through. Normally a topmost directory
     * @param testCtx -- The current verifier test context.
     * @return -- An array of ClassMappingMetadata
     */
    private ClassMappingMetadata[] getJDOClasses(File newPathSegment, TestContext testCtx) throws VerifierException {
        File          [] jdoFiles;
        JDORoot           root;
        String         [] cn;
        List               al;
        ClassMappingMetadata [] alArray;
        int                i, cCount;


        // Results follow file order, then class order within each file. If one class in a file
        // fails, it is reported and that file's remaining classes are skipped. Classes already
        // added from that file stay in the result.
        al = new ArrayList();
        jdoFiles = FileFinder.findFiles(newPathSegment, true, new ExtensionFileFilter("jdo"));
        for (i = 0; i < jdoFiles.length; i++) {
            try {
                root = AbstractJDOMetadata.createRoot(jdoFiles[i]);
                cn = root.getAllClassNames();
                for (cCount = 0; cCount < cn.length; cCount++) {
                    al.add(mp.getClassMappingMetadata(cn[cCount]));
                }
            } catch (Exception e) {
                testCtx.printError("Error while parsing the file \""+jdoFiles[i].getAbsolutePath()+"\"", e);
            }
        }
        alArray = new ClassMappingMetadata[al.size()];
        return (ClassMappingMetadata[]) al.toArray(alArray);
    }

    /**Creates a default intelliBO URLClassLoader from the basic Parameters. This ClassLoader must
     * be used if a manipulation of the current CLASSPATH is necessary.
     *
     */
    private ClassLoader createClassLoader() {
        List        al;
        ClassLoader cLoader;

        // Entries keep this order: source path segments, then class path, then connection class
        // path.
        al = new ArrayList();

        //Add all source path segments to the class path
        al.addAll(Arrays.asList(params.getSourcePathSegmentsAsFile()));

        //Add all entries from the class path
        al.addAll(Arrays.asList(params.getClassPathSegmentsAsFile(true)));

        //Add all entries from the connection class path
        ConnectionConfig cfg = params.getConnectionConfiguration();
        // Connection class path entries are optional. Null adds nothing.
        if (cfg.getClassPathEntries() != null)
            al.addAll(Arrays.asList(cfg.getClassPathEntries()));

        //Use the context's class loader as parent if there is one
        if (ctx.getClassLoader() != null) {
            cLoader = ClassLoaderFactory.createURLClassLoader(ctx.getClassLoader(), (File[]) al.toArray(new File[0]));
        } else {
            cLoader = ClassLoaderFactory.createURLClassLoader(this.getClass().getClassLoader(), (File[]) al.toArray(new File[0]));
        }
        return cLoader;
    }

}
