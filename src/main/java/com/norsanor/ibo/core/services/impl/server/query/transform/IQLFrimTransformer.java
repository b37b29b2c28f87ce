/*
 * Rewrites the where filter of an IQL query tree in place, moving synthetic "||" operations toward
 * the root so that breakup can split the filter into separate compilation units. transform repeats
 * single-rewrite passes. Each pass walks the tree children-first and stops at the first node whose
 * handler changes the tree. Operations and the compilation unit go through handleBubble, which
 * pushes field accesses into operations and, through distribute, spreads an enclosing operation
 * over a synthetic one. A field access whose successor class passes MappingUtils.isFrimMode is
 * expanded into a synthetic "||" holding one field access per candidate class.
 */
package com.norsanor.ibo.core.services.impl.server.query.transform;

import com.norsanor.exception.ExceptionManager;
import com.norsanor.ibo.D;
import com.norsanor.ibo.core.services.impl.server.datastore.jdbc.MappingUtils;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCastExpression;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLClass;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCompilationUnit;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLEmbeddedSQL;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLLiteral;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNamedPath;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOperation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLParameter;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLUnknown;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLVariable;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLWherePart;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class IQLFrimTransformer {
  /**
   * Consulted only by evaluateFieldAccess, to look up the candidate classes of a successor class.
   */
  private MappingService m_ms;

  public IQLFrimTransformer(MappingService ms) {
    m_ms = ms;
  }

  /**
   * Runs passes until evaluateNode reports no change. Each pass performs at most one rewrite,
   * because a rewrite invalidates the child indices the walk is using, so the next pass starts
   * again from the filter root. A where part must be present.
   */
  public void transform(IQLQuery input) {
    IQLWherePart where = input.getWherePart();

    boolean changed;
    do {
      changed = evaluateNode(where.getFilter());
    } while (changed);
  }

  /**
   * Splits the filter when the root has exactly one child and that child is a synthetic operation:
   * each of its operands is wrapped in a fresh compilation unit, so a root over synthetic ||(A, B,
   * C) gives three units holding A, B and C. Otherwise the array holds the filter itself, which is
   * null when the filter is null. A synthetic operation with no operands yields an empty array.
   */
  public IQLCompilationUnit[] breakup(IQLQuery iql) {
    IQLCompilationUnit input = iql.getWherePart().getFilter();
    List splitted = null;

    if (input != null) {
      if (input.getNumChildren() == 1 && input.getChild(0) != null && input.getChild(0) instanceof IQLOperation) {
        IQLOperation oper = (IQLOperation) input.getChild(0);
        if (oper.isSynthetic()) {
          splitted = new LinkedList();
          for (int i = 0; i < oper.getNumChildren(); i++) {
            splitted.add(oper.getChild(i));
          }
        }
      }
    }

    if (splitted != null) {
      IQLCompilationUnit[] ret = new IQLCompilationUnit[splitted.size()];
      Iterator iter = splitted.iterator();
      int i = 0;
      while (iter.hasNext()) {
        IQLCompilationUnit newRoot = new IQLCompilationUnit();
        newRoot.addChild((IQLNode) iter.next());
        ret[i] = newRoot;
        i++;
      }
      return ret;
    }

    IQLCompilationUnit[] ret = new IQLCompilationUnit[1];
    ret[0] = input;
    return ret;
  }

  /**
   * Children are visited before the node, and the first true from any descendant is returned at
   * once, so nothing more is examined in a tree that has just changed. Only compilation units,
   * operations and field accesses can return true; the other node kinds are never rewritten here.
   */
  private boolean evaluateNode(IQLNode sn) {
    if (sn == null) {
      return false;
    }

    int numChildren = sn.getNumChildren();
    for (int i = 0; i < numChildren; i++) {
      boolean changed = evaluateNode(sn.getChild(i));
      if (changed) {
        return true;
      }
    }

    if (sn instanceof IQLCompilationUnit) {
      return evaluateCompilationUnit((IQLCompilationUnit) sn);
    }

    if (sn instanceof IQLUnknown) {
      return evaluateUnknown((IQLUnknown) sn);
    }

    if (sn instanceof IQLFieldAccess) {
      return evaluateFieldAccess((IQLFieldAccess) sn);
    }

    if (sn instanceof IQLParameter) {
      return evaluateParameter((IQLParameter) sn);
    }

    if (sn instanceof IQLVariable) {
      return evaluateVariable((IQLVariable) sn);
    }

    if (sn instanceof IQLOperation) {
      return evaluateOperation((IQLOperation) sn);
    }

    if (sn instanceof IQLLiteral) {
      return evaluateLiteral((IQLLiteral) sn);
    }

    if (sn instanceof IQLClass) {
      return evaluateClass((IQLClass) sn);
    }

    if (sn instanceof IQLEmbeddedSQL) {
      return evaluateEmbeddedSQL((IQLEmbeddedSQL) sn);
    }

    if (sn instanceof IQLCastExpression) {
      return evaluateCast((IQLCastExpression) sn);
    }

    if (sn instanceof IQLNamedPath) {
      return evaluateNamedPath((IQLNamedPath) sn);
    }

    // Any node type not matched above is reported as error IBO#3014 with the node's class name.
    throw ExceptionManager.createRuntimeException("IBO.QUERY", "[IBO#3014]", " segment=" + D.getClassName(sn));
  }

  private boolean evaluateUnknown(IQLUnknown sn) {
    return false;
  }

  /**
   * Handles two shapes below a field access with one child: a field access over an operation, and
   * a chain of field accesses whose successor class maps to several candidate classes. Returns
   * true after the first rewrite it makes.
   */
  private boolean evaluateFieldAccess(IQLFieldAccess sn) {
    //5. non-atomic field access, children should be bubbled up
    if (sn.getNumChildren() == 1) {
      IQLNode child = sn.getChild(0);
      // Example: sn -> f -> op(x, y) becomes sn -> op(f(x), f(y)), each f a new field access with
      // the same field, null flag and successor class; the new operation keeps the operator and
      // synthetic flag.
      if (child.getNumChildren() == 1) {
        IQLNode grandChild = child.getChild(0);
        if (grandChild instanceof IQLOperation) {
          IQLOperation oldOp = (IQLOperation) grandChild;
          IQLOperation newOp = new IQLOperation(oldOp.getOperator(), oldOp.isSynthetic());

          for (int i = 0; i < oldOp.getNumChildren(); i++) {
            IQLNode oldChild = oldOp.getChild(i);
            IQLFieldAccess oldParent = (IQLFieldAccess) child;
            IQLFieldAccess newParent = new IQLFieldAccess(oldParent.getIQLField(), oldParent.isAllowNull(), oldParent.getSuccessorClass());
            newParent.addChild(oldChild);
            newOp.addChild(newParent);
          }

          sn.replaceChild(0, newOp);
          return true;
        }
      }

      //6.invalid field access, missed class cast
      if (child instanceof IQLFieldAccess) {
        IQLFieldAccess invalidFA = (IQLFieldAccess) child;

        //6.1, invalid broken point is one level ahead
        if (invalidFA.getNumChildren() == 1) {
          // Applies only when the field access below the child has a known successor class; the
          // child's own successor class is the one checked against the mapping.
          if (invalidFA.getChild(0) instanceof IQLFieldAccess && ((IQLFieldAccess) invalidFA.getChild(0)).getSuccessorClass() != null) {
            IQLFieldAccess original = (IQLFieldAccess) child;
            Class c = ((IQLNavigationElement) child).getSuccessorClass();

            ClassMappingService classMapping = m_ms.getClassMapping(c);
            Class[] candidateClasses = MappingUtils.getSafeCandidateClasses(classMapping);

            // In FRIM mode all of sn's children are dropped and replaced by one synthetic "||"
            // with one copy of the child per candidate class. For example, candidates P and Q give
            // ||(child as P, child as Q), and each copy is given the same child nodes as the
            // original.
            if (MappingUtils.isFrimMode(c, candidateClasses)) {
              sn.clearChildren();

              IQLOperation oper = new IQLOperation("||", true);
              int size = candidateClasses.length;
              for (int i = 0; i < size; i++) {
                Class realClass = candidateClasses[i];
                IQLFieldAccess fa = new IQLFieldAccess(original.getIQLField(), original.isAllowNull(), realClass);

                for (int j = 0; j < original.getNumChildren(); j++) {
                  fa.addChild(original.getChild(j));
                }

                oper.addChild(fa);
              }
              sn.addChild(oper);
              return true;
            } else {

              //6.2, invalid broken point is two levels ahead
              if (invalidFA.getNumChildren() == 1 && invalidFA.getChild(0) instanceof IQLFieldAccess) {
                IQLFieldAccess twoLevelsAhead = (IQLFieldAccess) invalidFA.getChild(0);
                if (twoLevelsAhead.getNumChildren() == 0) {
                  c = twoLevelsAhead.getSuccessorClass();

                  classMapping = m_ms.getClassMapping(c);
                  candidateClasses = MappingUtils.getSafeCandidateClasses(classMapping);

                  // On success only the grandchild slot of the child is replaced, by a synthetic
                  // "||" of per-candidate copies of the grandchild, each without children; sn
                  // keeps its child.
                  if (MappingUtils.isFrimMode(c, candidateClasses)) {
                    IQLOperation oper = new IQLOperation("||", true);
                    int size = candidateClasses.length;
                    for (int i = 0; i < size; i++) {
                      Class realClass = candidateClasses[i];
                      IQLFieldAccess fa = new IQLFieldAccess(twoLevelsAhead.getIQLField(), twoLevelsAhead.isAllowNull(), realClass);

                      for (int j = 0; j < twoLevelsAhead.getNumChildren(); j++) {
                        fa.addChild(twoLevelsAhead.getChild(j));
                      }

                      oper.addChild(fa);
                    }
                    invalidFA.replaceChild(0, oper);
                    return true;
                  }
                }
              }
            }
          }
        }
      }
    }

    return false;
  }

  /**
   * Operations and compilation units share the same bubbling step.
   */
  private boolean evaluateOperation(IQLOperation sn) {
    return handleBubble(sn);
  }

  private boolean evaluateLiteral(IQLLiteral sn) {
    return false;
  }

  private boolean evaluateClass(IQLClass sn) {
    return false;
  }

  private boolean evaluateEmbeddedSQL(IQLEmbeddedSQL sn) {
    return false;
  }

  private boolean evaluateCast(IQLCastExpression sn) {
    return false;
  }

  private boolean evaluateNamedPath(IQLNamedPath sn) {
    return false;
  }

  private boolean evaluateParameter(IQLParameter sn) {
    return false;
  }

  private boolean evaluateVariable(IQLVariable sn) {
    return false;
  }

  private boolean evaluateCompilationUnit(IQLCompilationUnit sn) {
    return handleBubble(sn);
  }

  /**
   * For every operation child of sn, scans its operands in order and applies at most one rewrite.
   * A field access over a single operation is pushed inside that operation; an operand that is
   * itself a synthetic operation has the child operation distributed over it. Returns false when
   * no operand qualifies.
   */
  private boolean handleBubble(IQLNode sn) {
    for (int i = 0; i < sn.getNumChildren(); i++) {
      IQLNode child = sn.getChild(i);
      if (child instanceof IQLOperation) {
        for (int j = 0; j < child.getNumChildren(); j++) {
          boolean check = false;
          IQLNode operand = child.getChild(j);

          //1.process FieldAccess at first
          if (operand instanceof IQLFieldAccess && operand.getNumChildren() == 1) {
            IQLFieldAccess fieldAccess = (IQLFieldAccess) operand;
            if (fieldAccess.getChild(0) instanceof IQLOperation) {
              // Example: =(f(||(a, b)), c) becomes =(||(f(a), f(b)), c). The rebuilt operation
              // keeps the operator and synthetic flag, so a synthetic one is seen by the operand
              // check on a later pass.
              IQLOperation oldOper = (IQLOperation) fieldAccess.getChild(0);
              IQLOperation newOper = new IQLOperation(oldOper.getOperator(), oldOper.isSynthetic());

              for (int k = 0; k < oldOper.getNumChildren(); k++) {
                IQLNode oldChild = oldOper.getChild(k);
                IQLFieldAccess newChild = new IQLFieldAccess(fieldAccess.getIQLField(), fieldAccess.isAllowNull(), fieldAccess.getSuccessorClass());
                newChild.addChild(oldChild);
                newOper.addChild(newChild);
              }

              child.replaceChild(j, newOper);
              check = true;
            }
          }

          //2.process operation
          if (operand instanceof IQLOperation) {
            if (((IQLOperation) operand).isSynthetic()) {
              distribute(sn, i, j, (IQLOperation) operand);
              return true;
            }
          }

          if (check) {
            return true;
          }
        }
      }
    }

    return false;
  }

  /**
   * Replaces the operation at parentIndex of node by a new operation with syntheticOp's operator
   * and synthetic flag. That new operation holds one copy of the parent operator per operand of
   * the synthetic operation. Example: child =(f, ||(a, b)) with operandIndex 1 becomes ||(=(f, a),
   * =(f, b)). The other operand f is added to every new operation, while a and b each go to
   * exactly one.
   */
  private void distribute(IQLNode node, int parentIndex, int operandIndex, IQLOperation syntheticOp) {
    IQLOperation parentOp = (IQLOperation) node.getChild(parentIndex);
    String innerOperator = parentOp.getOperator();

    IQLNode operandNode = parentOp.getChild(operandIndex);
    // One new operation is built per operand of the synthetic operand; a synthetic operand with no
    // children gives a replacement with no operands.
    IQLNode[] newEquals = new IQLNode[operandNode.getNumChildren()];

    IQLOperation newOr = new IQLOperation(syntheticOp.getOperator(), syntheticOp.isSynthetic());
    for (int i = 0; i < operandNode.getNumChildren(); i++) {
      newEquals[i] = new IQLOperation(innerOperator);
      newOr.addChild(newEquals[i]);
    }

    for (int i = 0; i < parentOp.getNumChildren(); i++) {
      IQLNode operand = parentOp.getChild(i);

      if (i == operandIndex) {
        //1.each child of the synthetic operand goes to its own new operation
        for (int j = 0; j < operandNode.getNumChildren(); j++) {
          newEquals[j].addChild(operand.getChild(j));
        }
      } else {
        //2.other operands are shared by every new operation
        for (int j = 0; j < operandNode.getNumChildren(); j++) {
          newEquals[j].addChild(operand);
        }
      }
    }

    node.replaceChild(parentIndex, newOr);
  }
}
