/*
 * Rewrites a parsed tree in place: a named sub-expression wrapping a cast of a field node becomes
 * that field node, extended by the name and with the cast recorded in its cast map. Each pass
 * walks the tree depth-first, makes at most one rewrite, and then starts over from the root,
 * because the rewrite changes a child of a node that is being walked. The passes end once a full
 * walk finds nothing to fold.
 */
package com.norsanor.parser.jdoql.v1_0;

/**
 * Helper class for basic part post production.
 */

public class JDOQLParserPostProduction {

    /**
     * The loop stops only after a pass makes no rewrite, so every rewrite must remove the shape it
     * matched.
     */
    public static final void castInNavigationPath(ASTCompilationUnit unit) {
        // repeat until no further cast can be folded into a navigation path
        while (visitTree(unit)) {
        }
    }

    /**
     * Checks child i itself before descending into it, and returns true right after the first
     * rewrite so that the caller restarts with fresh child indexes.
     */
    private static boolean visitTree(Node n) {
        for (int i = 0; i < n.jjtGetNumChildren(); i++) {
            if (n.jjtGetChild(i) instanceof ASTSubExpression) {
                if (castInPath((ASTSubExpression) n.jjtGetChild(i), i)) {
                    return true;
                }
            }
            if (visitTree(n.jjtGetChild(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * i is the sub-expression's slot in its parent, which receives the field node. In the first
     * case, a sub-expression named b with one cast child of type T over field a gives the field
     * node the cast entry a -> T and the name "a.b".
     */
    private static boolean castInPath(ASTSubExpression jjtThis, int i) {
        if (jjtThis.getName() != null && jjtThis.jjtGetNumChildren() == 1 && jjtThis.jjtGetChild(0) instanceof ASTCastExpression) {
            ASTCastExpression cast = (ASTCastExpression) jjtThis.jjtGetChild(0);
            if (cast.jjtGetNumChildren() == 1 && cast.jjtGetChild(0) instanceof ASTFieldAccessOrMethodInvocation) {
                // now exchange nodes
                ASTFieldAccessOrMethodInvocation fam = (ASTFieldAccessOrMethodInvocation) cast.jjtGetChild(0);
                fam.addCast(fam.getName(), cast.getTypeAsString());
                fam.setName(fam.getName() + "." + jjtThis.getName());
                // The field node takes the sub-expression's slot in its parent.
                jjtThis.jjtGetParent().jjtAddChild(fam, i);
                // Re-parents the field node so it no longer points at the discarded cast.
                fam.jjtSetParent(jjtThis.jjtGetParent());
                return true;
            }

        } else if (jjtThis.getName() != null && jjtThis.jjtGetNumChildren() == 2
                && jjtThis.jjtGetChild(0) instanceof ASTCastExpression 
                && jjtThis.jjtGetChild(1) instanceof ASTArgumentList) {
            // In the second case, a cast followed by an argument list becomes a method call: the
            // argument list becomes child 0 of the field node, where getArguments expects it.
            ASTCastExpression cast = (ASTCastExpression) jjtThis.jjtGetChild(0);
            if (cast.jjtGetNumChildren() == 1 && cast.jjtGetChild(0) instanceof ASTFieldAccessOrMethodInvocation) {
                // now exchange nodes
                ASTFieldAccessOrMethodInvocation fam = (ASTFieldAccessOrMethodInvocation) cast.jjtGetChild(0);
                fam.addCast(fam.getName(), cast.getTypeAsString());
                fam.setName(fam.getName() + "." + jjtThis.getName());
                fam.setMethodInvocation(true);
                fam.jjtAddChild(jjtThis.jjtGetChild(1), 0);
                jjtThis.jjtGetParent().jjtAddChild(fam, i);
                fam.jjtSetParent(jjtThis.jjtGetParent());
                return true;
            }
        }
        // Any other shape, including an unnamed sub-expression or a cast over a different node
        // kind, is left unchanged.
        return false;
    }

}
