package com.norsanor.ibo.core.services.impl.server.datastore.jdbcquery;

/**
 * Checks on Java names used in query declarations.
 */
public class JavaType
{
    private JavaType()
    {
    }

    /**
     * Returns 0 for a valid Java identifier, otherwise the 1-based position of the first illegal
     * character. Example: "abc" gives 0, "a-c" gives 2, "1ab" gives 1; null and "" give 1.
     */
    public static int isIdentifier(String name)
    {
        if (name == null || name.length() == 0)
        {
            return 1;
        }
        for (int i = 0; i < name.length(); i++)
        {
            char ch = name.charAt(i);
            boolean legal = (i == 0) ? Character.isJavaIdentifierStart(ch) : Character.isJavaIdentifierPart(ch);
            if (!legal)
            {
                return i + 1;
            }
        }
        return 0;
    }
}
