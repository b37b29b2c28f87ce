package com.norsanor.ibo.metadata.jdo;

/**
 * The categories of JDO types.
 */
public class TypeCategories
{
    /**
     * Unsupported type.
     */
    public static final int UNSUPPORTED = -1;

    /**
     * Simple type.
     */
    public static final int SIMPLE = 10;

    /**
     * Simple array type.
     */
    public static final int SIMPLE_ARRAY = 11;

    /**
     * PersistenceCapable type.
     */
    public static final int PC_CLASS = 20;

    /**
     * PersistenceCapable array type.
     */
    public static final int PC_CLASS_ARRAY = 21;

    /**
     * Non PersistenceCapable user type.
     */
    public static final int NON_PC_CLASS = 30;

    /**
     * User class.
     */
    public static final int USER_CLASS = NON_PC_CLASS;

    /**
     * Non PersistenceCapable user type array.
     */
    public static final int NON_PC_CLASS_ARRAY = 31;

    /**
     * User class array.
     */
    public static final int USER_CLASS_ARRAY = NON_PC_CLASS_ARRAY;

    /**
     * Large object.
     */
    public static final int LOB = 40;

    /**
     * Large object array.
     */
    public static final int LOB_ARRAY = 41;

    /**
     * Collection.
     */
    public static final int COLLECTION = 100;

    /**
     * Map.
     */
    public static final int MAP = 200;

    /**
     * Converts type category to string.
     *
     * @param category  A number of category from the {@link TypeCategories}.
     * @return A string representation of the type category.
     */
    public static String toString(int category)
    {
        // The tens digit groups a kind and the units digit marks its array form: 10/11, 20/21,
        // 30/31 and 40/41. COLLECTION and MAP have no array pair. USER_CLASS and USER_CLASS_ARRAY
        // share values with the NON_PC constants.
        String  categoryText;

        switch (category)
        {
            case SIMPLE:
                categoryText = "SIMPLE";
                break;
            case SIMPLE_ARRAY:
                categoryText = "SIMPLE_ARRAY";
                break;
            case PC_CLASS:
                categoryText = "PC_CLASS";
                break;
            case PC_CLASS_ARRAY:
                categoryText = "PC_CLASS_ARRAY";
                break;
            case NON_PC_CLASS:
                categoryText = "NON_PC_CLASS";
                break;
            case NON_PC_CLASS_ARRAY:
                categoryText = "NON_PC_CLASS_ARRAY";
                break;
            case LOB:
                categoryText = "LOB";
                break;
            case LOB_ARRAY:
                categoryText = "LOB_ARRAY";
                break;
            case COLLECTION:
                categoryText = "COLLECTION";
                break;
            case MAP:
                categoryText = "MAP";
                break;
            case UNSUPPORTED:
                categoryText = "UNSUPPORTED";
                break;
            // Because the aliases share values, USER_CLASS prints as "NON_PC_CLASS". Any unlisted
            // number, such as 0 or 12, gives "UNKNOWN" rather than throwing.
            default:
                categoryText = "UNKNOWN";
        }
        return(categoryText);
    }
}
