package com.norsanor.dev;

import com.norsanor.bytecode.cff.ClassFile;
import com.norsanor.bytecode.io.ClassFileInputStream;
import com.norsanor.util.SystemUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * ClassInfo provider based on bytecode parser.
 */
public class BytecodeClassInfoProvider extends AbstractClassInfoProvider {
    /**
     * Searched in array order; the first directory or archive that holds the class wins.
     */
    private File[] files;

    /**
     * Only creates local cache. The classes are searched in the
     * system class path.
     */
    public BytecodeClassInfoProvider() {
        // A null list makes the other constructor fall back to the system class path.
        this(null);
    }
    
    /**
     * Only creates local cache plus there is name lookup into a given list
     * of directories and JAR/ZIP files.
     * @param files list of directories and JAR/ZIP files
     */
    public BytecodeClassInfoProvider(File[] files) {
        if (files != null)
            this.files = files;
        else
            this.files = SystemUtils.getSystemClassPath();
    }
    
    /**
     * The cache is checked first. A class found on disk is cached under the exact signature string
     * it was asked for, so later calls with the same string skip the file search.
     */
    public ClassInfo getClassInfo(String signature) throws ClassNotFoundException {
        ClassInfo classInfo = super.getClassInfo(signature);
        if (classInfo != null)
            return classInfo;
        
        // Not found in cache, need to lookup for it
        // to find it need to search in directories and archive files
        Signature sig = Signature.parse(signature);
        for (int i = 0; i < files.length; i++) {
            File file = files[i];
            ClassFile classFile = null;
            // Anything that is not a directory is opened as a ZIP/JAR. A missing path or an
            // unreadable archive yields null and the search goes on to the next entry.
            if (file.isDirectory())
                classFile = loadFromDirectory(file, sig.getTypeName());
            else
                classFile = loadFromArchive(file, sig.getTypeName());
                
            if (classFile != null) {
                classInfo = new BytecodeClassInfo(this, signature, classFile);
                put(signature, classInfo);
                return classInfo;
            }
        }
        // Well, couldn't find it
        throw new ClassNotFoundException(signature);
    }
    
    public Class loadClass(String name) throws ClassNotFoundException {
        return TypeNames.classForName(ClassLoader.getSystemClassLoader(), name);
    }
    
    /**
     * Maps a dotted name to a relative path, e.g. "a.b.C" becomes a/b/C.class under the directory.
     * Any IOException, whether the file is missing or fails to parse, is reported as null ("not
     * found").
     */
    private ClassFile loadFromDirectory(File directory, String name) {
        File fileName = new File(directory, name.replace('.', File.separatorChar) + "." + DevUtils.CLASS_FILE_EXTENSION);
        try {
            FileInputStream fis = new FileInputStream(fileName);
            try {
                DataInputStream dis = new DataInputStream(fis);
                ClassFileInputStream cis = new ClassFileInputStream(dis);
                cis.setDecodeInstructionBlock(false);
                return cis.readClassFile();
            } finally {
                fis.close();
            }
        } catch (IOException ex) {
            return null; // not found
        }
    }
    
    private ClassFile loadFromArchive(File archive, String name) {
        // ZIP entry names always use '/', whatever the platform separator. For example,
        // "java.lang.String" becomes "java/lang/String.class".
        String entryName = name.replace('.', '/') + "." + DevUtils.CLASS_FILE_EXTENSION;
        try {
            ZipFile zipFile = new ZipFile(archive);
            try {
                ZipEntry entry = zipFile.getEntry(entryName);
                if (entry == null)
                    return null;
                
                InputStream is = zipFile.getInputStream(entry);
                DataInputStream dis = new DataInputStream(is);
                ClassFileInputStream cis = new ClassFileInputStream(dis);
                cis.setDecodeInstructionBlock(false);
                // The class file is read fully before the finally block closes the archive, so the
                // returned object does not depend on the open ZipFile.
                return cis.readClassFile();
            
            } finally {
                zipFile.close();
            }
        } catch (IOException ex) {
            return null;
        }        
    }
    
}
