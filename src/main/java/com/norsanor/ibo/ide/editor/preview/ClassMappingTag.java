/*
 * Turns the ClassMappingMetadata under classMapping into a set of classMapping.* page attributes,
 * evaluates the tag body with them in place, and removes them afterwards. Attributes common to
 * every class mapping are set for any mapping. JDBC-specific ones are set only when the mapping is
 * a JDBCClassMappingMetadata, and the removal step repeats that same type check. Several JDBC
 * values go under exactly the keys that ClassInheritanceTag, ClassNamingRuleTag,
 * ClassObjectIdGeneratorTag and ClassOptimisticLockTag read, so those tags work on what this tag
 * publishes.
 */
package com.norsanor.ibo.ide.editor.preview;

import com.norsanor.dev.DevUtils;
import com.norsanor.ibo.metadata.MetadataException;
import com.norsanor.ibo.metadata.jdo.JDOFieldPersistenceModifier;
import com.norsanor.ibo.metadata.jdo.runtime.ClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.JDBCClassMappingMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.KeyFieldMetadata;
import com.norsanor.ibo.metadata.jdo.runtime.jdbc.MultiTableKeyMetadata;
import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.PageContext;
import com.norsanor.sdp.SDPException;

import java.util.Arrays;

public class ClassMappingTag extends AbstractBodyTag {
    public void execute() throws SDPException {
        PageContext ctx = getPageContext();
        ClassMappingMetadata classMapping = (ClassMappingMetadata) ctx.getAttribute("classMapping");
        if (classMapping == null) {
            throw new SDPException("Attribute 'classMapping' not found");
        }

        String fullClassName = classMapping.getFullClassName();
        // The full class name is passed to DevUtils twice, once for the className attribute and
        // once for packageName.
        ctx.setAttribute("classMapping.className", DevUtils.extractClassName(fullClassName));
        ctx.setAttribute("classMapping.packageName", DevUtils.extractPackageName(fullClassName));
        ctx.setAttribute("classMapping.objectIdClass", classMapping.getObjectIdClass());
        ctx.setAttribute("classMapping.pcSuperclass", classMapping.getPersistenceCapableSuperclass());
        ctx.setAttribute("classMapping.identityType", classMapping.getIdentityType());

        try {
            String[] fieldNames = null;
            // Each query passes a one-element modifier array, and the two results are sorted and
            // published independently.
            fieldNames = classMapping.getFieldNames(new JDOFieldPersistenceModifier[] {JDOFieldPersistenceModifier.PERSISTENT});
            if (fieldNames.length != 0) {
                // Arrays.sort orders Strings naturally, so upper case sorts first: {name, Zip,
                // age} becomes [Zip, age, name].
                Arrays.sort(fieldNames);
                // The list wraps the sorted array. An empty result sets no attribute, so the body
                // tests for presence.
                ctx.setAttribute("classMapping.persistentFieldNames", Arrays.asList(fieldNames));
            }

            fieldNames = classMapping.getFieldNames(new JDOFieldPersistenceModifier[] {JDOFieldPersistenceModifier.TRANSACTIONAL});
            if (fieldNames.length != 0) {
                Arrays.sort(fieldNames);
                ctx.setAttribute("classMapping.transactionalFieldNames", Arrays.asList(fieldNames));
            }
        } catch (MetadataException ex) {
            // A MetadataException from either query is rethrown as SDPException with the original
            // as cause, before any JDBC attribute is set or the body runs.
            throw new SDPException("Error while getting the field names.", ex);
        }

        // Non-JDBC mappings skip this block, so their body sees only the common attributes.
        if (classMapping instanceof JDBCClassMappingMetadata) {
            JDBCClassMappingMetadata jdbcMapping = (JDBCClassMappingMetadata) classMapping;
            ctx.setAttribute("classMapping.datasourceName", jdbcMapping.getDatasourceName());
            ctx.setAttribute("classMapping.dbTableName", jdbcMapping.getDBTableName());
            ctx.setAttribute("classMapping.dbSchemaName", jdbcMapping.getDBSchemaName());
            ctx.setAttribute("classMapping.namingRule", jdbcMapping.getNamingRule());
            // These values are stored as returned. The nested tags that read
            // classMapping.objectIdGenerator, optimisticLock, inheritance and namingRule throw
            // SDPException when they find null.
            ctx.setAttribute("classMapping.objectIdGenerator", jdbcMapping.getObjectIdGeneratorMetadata());
            ctx.setAttribute("classMapping.optimisticLock", jdbcMapping.getOptimisticLockMetadata());
            ctx.setAttribute("classMapping.inheritance", jdbcMapping.getInheritanceMetadata());
            // keyFields and multiTableKeys hold lists, while ClassKeyFieldTag and
            // ClassMultiTableKeyTag each read a single entry under the singular key.
            KeyFieldMetadata[] keyFields = jdbcMapping.getKeyFieldMetadata();
            if (keyFields.length != 0) {
                ctx.setAttribute("classMapping.keyFields", Arrays.asList(keyFields));
            }

            MultiTableKeyMetadata[] multiKeys = jdbcMapping.getMultiTableKeyMetadata();
            if (multiKeys.length != 0) {
                ctx.setAttribute("classMapping.multiTableKeys", Arrays.asList(multiKeys));
            }
        }
        evaluateBodyContent();

        ctx.removeAttribute("classMapping.className");
        ctx.removeAttribute("classMapping.packageName");
        ctx.removeAttribute("classMapping.identityType");
        ctx.removeAttribute("classMapping.objectIdClass");
        ctx.removeAttribute("classMapping.pcSuperclass");
        ctx.removeAttribute("classMapping.persistentFieldNames");
        ctx.removeAttribute("classMapping.transactionalFieldNames");
        // This repeats the type test above, which keeps the removal in step with what was set.
        if (classMapping instanceof JDBCClassMappingMetadata) {
            ctx.removeAttribute("classMapping.datasourceName");
            ctx.removeAttribute("classMapping.dbTableName");
            ctx.removeAttribute("classMapping.dbSchemaName");
            ctx.removeAttribute("classMapping.namingRule");
            ctx.removeAttribute("classMapping.objectIdGenerator");
            ctx.removeAttribute("classMapping.optimisticLock");
            ctx.removeAttribute("classMapping.inheritance");
            ctx.removeAttribute("classMapping.keyFields");
            ctx.removeAttribute("classMapping.multiTableKeys");
        }
    }
}
