package com.norsanor.ibo.ide;

/**
 * This class handles any patches for this standalone application.
 * It has a methods to apply specific known patches for known problems.
 */
public class PatchManager
{
    //--------------------------
    // Methods
    
    /**
     * @see #isEnabled()
     */
    public void applyPatches()
    {
        // Patches run only when the system property is "true", e.g.
        // -Dcom.norsanor.ibo.ide.PatchManager.enabled=true.
        if (isEnabled() == true)
        {
            patchWindowsFileChooserUI();
        }
    }
    
    /**
     * Tells if patches can be applied, as set by the system property
     * <code>com.norsanor.ibo.ide.PatchManager.enabled</code>.
     * @return True if patches are enabled.
     */
    private boolean isEnabled()
    {
        return Boolean.getBoolean("com.norsanor.ibo.ide.PatchManager.enabled");
    }
    
    
    /**
     * Patches the WindowsFileChooserUI to force it to use the
     * Windows 2000 rendition for jvm version 1.4.0 on windows xp.
     */
    private void patchWindowsFileChooserUI()
    {
        // Loading the file chooser class while os.name reads "Windows 2000" makes its static setup
        // see that value. os.name must be restored directly afterwards, since other code reads it
        // too.
        try
        {
            String javaVersion  = System.getProperty("java.version");   //$NON-NLS-1$
            String osName       = System.getProperty("os.name");        //$NON-NLS-1$
            // Every other Java version or operating system is left untouched.
            if (javaVersion.startsWith("1.4.0") && osName.equals("Windows XP"))   //$NON-NLS-1$ //$NON-NLS-2$
            {
                // temporarily change the returned os name
                System.setProperty("os.name", "Windows 2000");          //$NON-NLS-1$
                // now this will initialize the Windows2000 version
                Class.forName("com.sun.java.swing.plaf.windows.WindowsFileChooserUI"); //$NON-NLS-1$
                // restore the original os.name
                System.setProperty("os.name", "Windows XP");            //$NON-NLS-1$
            }
        }
        catch (Exception ignore)
        {
            // if anything fails, forget it.
        }
    }
}
