package com.norsanor.ibo.metadata.jdo;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.xml.ElementWrapper;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This class is the element wrapper for the root element of
 * JDO metadata descriptor.
 */
public class JDORoot extends ElementWrapper
{
    /** Name of the root element for JDO documents */
    public static final String  ELEMENT_NAME = "jdo";

    /**
     * Creates an instance of <code>JDORoot</code> with the parameters
     * passed in.
     *
     * @param rootElement the root element to wrap in
     * <code>JDORoot</code> object.
     */
    public JDORoot(Element rootElement)
    {
        // The root has no enclosing wrapper, so the parent is null.
        super(null, rootElement);
    }

    /**
     * Returns a list of all JDO packages in the root element.
     *
     * @return An array of <code>JDOPackage</code> items.
     */
    public JDOPackage[] getPackageList()
    {
        return (JDOPackage[]) getChildWrappersByClass(JDOPackage.class);
    }

    /**
     * Returns <code>JDOPackage</code> element by its name.
     *
     * @param packageName Name of the package we are looking for.
     *
     * @return An instance of a <code>JDOPackage</code> wrapped node.
     * If package not found this method returns <code>null</code>.
     */
    public JDOPackage getPackageEntry(String packageName)
    {
        JDOPackage[] packages = getPackageList();
        for (int i = 0; i < packages.length; i++)
        {
            // A null name matches only a package element whose name is null. An empty name is
            // compared like any other string.
            if (packageName == null && packages[i].getName() == null)
            {
                return(packages[i]);
            }
            else if (packageName != null &&
                packages[i].getName() != null &&
                packages[i].getName().equals(packageName))
            {
                return(packages[i]);
            }
        }
        return(null);
    }

    /**
     * Adds a 'package' element with attribute 'name' set to
     * <code>packageName</code> value.
     *
     * @param packageName Name of package to add to the root element.
     *
     * @return An instance of a <code>JDOPackage</code> wrapped node
     * with `name' attribute set to <code>packageName</code> parameter.
     * @throws MetadataException if package with such name already
     * exists.
     */
    public JDOPackage addPackageEntry(String packageName)
        throws MetadataException
    {
        JDOPackage  jdoPackage = getPackageEntry(packageName);

        if (jdoPackage != null)
        {
            // Package names must be unique under the root. The name goes into the exception.
            throw MetadataException.create("[MDEX#11040]",
                new Object[] {packageName});
        }
        jdoPackage = (JDOPackage) addChildWrapper(JDOPackage.ELEMENT_NAME);
        jdoPackage.setName(packageName);
        return(jdoPackage);
    }

    /**
     * Removes package element from the root element. Method does
     * nothing if package with <code>packageName</code> is not found.
     *
     * @param packageName Name of package to remove from root element.
     *
     * @return True if package was found and removed, false otherwise.
     */
    public boolean removePackageEntry(String packageName)
    {
        JDOPackage  jdoPackage = getPackageEntry(packageName);

        if (jdoPackage != null)
        {
            removeChildWrapper(jdoPackage);
            return(true);
        }
        return(false);
    }

    /**
     * Adds an element class underneath JDOPackage identified by
     * package name from <code>fullClassName</code> parameter.
     * The new element will have the `name' attribute point to
     * <code>fullClassName</code>.
     *
     * @param fullClassName Full name of the class including package name.
     *
     * @return An instance of a <code>JDOClass</code> wrapped element.
     *
     * @throws MetadataException if class with such full name already
     * exists.
     */
    public JDOClass addClassEntry(String fullClassName)
        throws MetadataException
    {
        // A package is created only when none matches. A new package has no classes, so the
        // duplicate check in addClassEntry can only fail for a package that already existed.
        String      packageName = DevUtils.extractPackageName(fullClassName);
        String      className = DevUtils.extractClassName(fullClassName);
        JDOPackage  jdoPackage = getPackageEntry(packageName);

        if (jdoPackage == null)
        {
            jdoPackage = addPackageEntry(packageName);
        }
        return(jdoPackage.addClassEntry(className));
    }

    /**
     * Removes class element from the root element. Method does
     * nothing if class with <code>fullClassName</code> is not found.
     *
     * @param fullClassName Full name of the class to remove.
     *
     * @return True if class was found and removed, false otherwise.
     */
    public boolean removeClassEntry(String fullClassName)
    {
        // Removing the last class leaves its package element in place.
        String      packageName = DevUtils.extractPackageName(fullClassName);
        String      className = DevUtils.extractClassName(fullClassName);
        JDOPackage  jdoPackage = getPackageEntry(packageName);

        if (jdoPackage != null)
        {
            return(jdoPackage.removeClassEntry(className));
        }
        return(false);
    }

    /**
     * Finds a <code>JDOClass</code> instance by the name passed
     * in. The name must be fully qualified, i.e., include the
     * package name.
     *
     * @param fullClassName Full name of the class to find.
     *
     * @return A <code>JDOClass</code> items if the corresponding
     * class was found under root element. Returns <code>null</code>
     * otherwise.
     */
    public JDOClass findClassEntry(String fullClassName)
    {
        // The name is split the same way as in addClassEntry and removeClassEntry, so all three
        // agree on which package holds a class.
        JDOPackage  jdoPackage =
            getPackageEntry(DevUtils.extractPackageName(fullClassName));

        if (jdoPackage != null)
        {
            return(jdoPackage.getClassEntry(
                DevUtils.extractClassName(fullClassName)));
        }
        return(null);
    }

    /**
     * Returns an array of all class names in the root element.
     *
     * @return An array of class names.
     */
    public String[] getAllClassNames()
    {
        List            classNames = new ArrayList();
        JDOPackage[]    packageList = getPackageList();

        for (int i = 0; i < packageList.length; i++)
        {
            JDOClass[]  classList = packageList[i].getClassList();

            for (int j = 0; j < classList.length; j++)
            {
                // A null or empty package name gives the bare class name. For example, package
                // "a.b" with class "C" gives "a.b.C", while the unnamed package gives "C".
                String  packageName = packageList[i].getName();

                if (packageName != null && packageName.length() != 0)
                {
                    classNames.add(packageName + '.' +
                        classList[j].getName());

                }
                else
                {
                    classNames.add(classList[j].getName());
                }
            }
        }

        return((String[])
            classNames.toArray(new String[classNames.size()]));
    }

    /**
     * Only "package" children get a JDOPackage wrapper. Other tags go to the superclass.
     */
    protected ElementWrapper createChildElementWrapper(Element childElement)
    {
        if (childElement.getNodeName().equals(JDOPackage.ELEMENT_NAME))
        {
            return(new JDOPackage(this, childElement));
        }
        return(super.createChildElementWrapper(childElement));
    }
}
