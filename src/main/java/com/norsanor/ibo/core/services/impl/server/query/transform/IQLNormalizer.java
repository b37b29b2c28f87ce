/*
 * Rewrites a parsed IQL filter tree in place and, when the query optimizer is on, can split it
 * into several filters. normalizeFilter and optimizeFilter both call normalize until a pass
 * reports no change. normalize and normalizeExp recurse into each other to drop single-operand
 * logical operations, distribute && over a child || and flatten nested operations that use the
 * same operator. optimizeFilter then splits a top-level || into one compilation unit per operand
 * and regroups those units by a navigation key that fetchNavigationPart builds from their field
 * accesses. The visitedItems set lasts as long as the instance and is shared by every call.
 */
package com.norsanor.ibo.core.services.impl.server.query.transform;

import com.norsanor.ibo.conf.QueryConfiguration;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLCompilationUnit;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLFieldAccess;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLLiteral;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigationElement;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNode;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOperation;
import com.norsanor.ibo.mapping.ClassMappingService;
import com.norsanor.ibo.mapping.MappingService;
import com.norsanor.ibo.mapping.ReferenceMapping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IQLNormalizer {

    /**
     * Nodes already walked by normalize. It is never cleared, so it spans every filter this
     * instance handles.
     */
    private Set visitedItems = new HashSet();
    

	private ClassMappingService cms;

	private QueryConfiguration queryConf;

	/**
	 * The mapping service is asked once for the base class's mapping. The configuration is kept so
	 * isUseQueryOptimizer can be checked on each optimizeFilter call.
	 */
	public IQLNormalizer(MappingService ms, QueryConfiguration conf, Class baseClass) {
		cms = ms.getClassMapping(baseClass);
		queryConf = conf;
	}

	/**
	 * Returns the filters to run in place of filter: an empty list for null, the unchanged filter
	 * when the optimizer is off, and otherwise the normalized filter or its split and regrouped
	 * parts. Normalization changes the passed filter in place, even when the clone is what gets
	 * returned.
	 */
	public List optimizeFilter(IQLCompilationUnit filter) {

		if (filter == null) {
			return new ArrayList();
		}

		List ret = new ArrayList();
		QueryConfiguration conf = queryConf;
		if (conf.isUseQueryOptimizer() == false) {
			ret.add(filter);
			return ret;
		}

        // The expression text from before normalization is the yardstick used at the end to judge
        // whether the rewrite made the filter longer.
        String preStmt = filter.asExpressionString();
        
        
        IQLCompilationUnit original=null;
        try {
           // The clone is taken before normalizing because normalize mutates filter. If cloning
           // fails, original stays null and the length check below is skipped.
           original = (IQLCompilationUnit)filter.clone();
        } catch (CloneNotSupportedException ex) {
        }

        int preLength = preStmt.length();
		boolean changed;
		// A single pass can leave work undone, because normalize stops calling normalizeExp for
		// later siblings once it has seen a change.
		do {
            changed = normalize(filter, true);
		} while (changed);

		boolean handled = false;

		// Each top-level || child is split into one compilation unit per operand. For example, a
		// flattened a || b || c yields three units: a, b and c.
		for (int i = 0; i < filter.getNumChildren(); i++) {
			IQLNode n = filter.getChild(i);
			if (n instanceof IQLOperation) {
				IQLOperation exp = (IQLOperation) n;
				if (exp.getOperator().equals("||")) {
					List l = split(exp);
					ret.addAll(l);
					handled = true;
				}
			}
		}
        if (handled == false) {
			ret.add(filter);
		}
        // With zero or one part there is nothing to regroup.
        if (ret.size()<2) {
	        return ret;
        }
        ret = join(ret);
        // If regrouping merged everything into one unit whose text is longer than before, the
        // untouched clone is returned instead. Example: a && (b || c) becomes (a && b) || (a &&
        // c); if both operands share one navigation key they join back into a single, longer unit,
        // so the original is kept.
        if (ret.size()==1 && original!=null) {
            IQLCompilationUnit post = (IQLCompilationUnit) ret.get(0);
            int postLength=post.asExpressionString().length();
            if (postLength>preLength) {
                ret.clear();
                ret.add(original);                
            }
        }
		return ret;
	}
	    
    /**
     * Runs the same fixed-point loop as optimizeFilter, but the caller chooses whether && is
     * distributed over ||. A null filter is ignored.
     */
    public void normalizeFilter(IQLCompilationUnit filter, boolean simplifyAndOrHierarchies) {    
        if (filter==null) {
            return;
        }
		boolean changed;
		do {
            changed = normalize(filter,simplifyAndOrHierarchies);
		} while (changed);    
    }
    
	/**
	 * True when every non-null child is a literal or a field access, meaning no nested operation
	 * is left to rewrite.
	 */
	private boolean isSimpleOperation(IQLOperation oper) {
		for (int i = 0; i < oper.getNumChildren(); i++) {
			IQLNode n = oper.getChild(i);
            if (n!=null && isSimpleElement(n) == false) {
				return false;
			}
		}
		return true;
	}

	private boolean isSimpleElement(IQLNode node) {
		if (node instanceof IQLLiteral) {
			return true;
		}
		if (node instanceof IQLFieldAccess) {
			return true;
		}
		return false;
	}

	/**
	 * Rewrites the children of node and reports whether any changed. A single-operand &&, ||, & or
	 * | is replaced by its operand, and other operations go to normalizeExp. The new children are
	 * written back, in their original order, only when something changed.
	 */
	private boolean normalize(IQLNode node, boolean simplifyAndOrHierarchies) {

		if (node == null) {
			return false;
		}

		// A visited operation whose children are all simple has nothing left to rewrite, so it is
		// skipped. Any other visited node is walked again, because its subtree may have changed.
		if (visitedItems.contains(node)) {
			if (node instanceof IQLOperation) {
				IQLOperation exp = (IQLOperation) node;
				if (isSimpleOperation(exp)) {
					return false;
				}
			}
		}

		visitedItems.add(node);

		List newNodes = new ArrayList();
		boolean changed = false;

		for (int i = 0; i < node.getNumChildren(); i++) {
			IQLNode n = node.getChild(i);

			if (n instanceof IQLOperation) {
				IQLOperation exp = (IQLOperation) n;
				if (exp.getNumChildren() == 1) {
					if (isBinaryExpression(exp)) {
						IQLNode child = exp.getChild(0);
                        normalize(child,simplifyAndOrHierarchies);
						newNodes.add(child);
						changed = true;
					} else {
                        // Because of ||, normalizeExp is not called for this sibling once changed
                        // is already true. The caller's loop reaches it on a later pass.
                        changed = changed || normalizeExp(exp,simplifyAndOrHierarchies);
						newNodes.add(exp);
					}
				} else {
                    changed = changed || normalizeExp(exp,simplifyAndOrHierarchies);
					newNodes.add(exp);
				}
			} else if (n instanceof IQLFieldAccess) {
				IQLNode newNode = normalizeFAM((IQLFieldAccess) n);
				changed = changed || (newNode != n);
				newNodes.add(newNode);
			} else {
				newNodes.add(n);
			}
		}

		if (changed) {
			node.clearChildren();
			for (int i = 0; i < newNodes.size(); i++) {
				IQLNode n = (IQLNode) newNodes.get(i);
				node.addChild(n);
			}
		}

		return changed;

	}

	/**
	 * Returns the same field access, so the identity checks on its result never report a change.
	 */
	private IQLNode normalizeFAM(IQLFieldAccess tn) {
		return tn;
	}
	
	/**
	 * Normalizes exp's children first, then rewrites exp itself, and returns true if either step
	 * changed anything. Distribution example: for a && (b || c) && d, the lists [a, b, d] and [a,
	 * c, d] become a && b && d and a && c && d. exp is then left as an && whose only child is
	 * their ||, and the parent's next pass drops that single-operand &&. Operands other than the
	 * || are shared by reference among the new && nodes.
	 */
	private boolean normalizeExp(IQLOperation exp, boolean simplifyAndOrHierarchies) {

		if (exp == null) {
			return false;
		}

		boolean childChanged = normalize(exp,simplifyAndOrHierarchies);
		List newNodes = new ArrayList();
		String oper = exp.getOperator();
		boolean changed = false;


        if (simplifyAndOrHierarchies) {
            if (oper.equals("&&")) {
                // Only the first || operand is distributed. Any further || stays inside each new
                // && and is handled on a later pass.
                IQLNode workNode = findMatchingWorkNode(exp);
                if (workNode != null) {
                    List newOperations = new ArrayList();
                    fillList(workNode, newOperations);

                    distribute(exp, workNode, newOperations);

                    List combinedNodes = createNewExpressions_PartAnd(newOperations);
                    changed = createNewExpressions_PartOr(newNodes, combinedNodes);
                }
            }
        }

		// Otherwise nested operations with the same operator are flattened, so a && (b && c)
		// becomes a && b && c. "-" and "!" are never flattened, nor a "/" or "%" in a right
		// operand, because removing one level of nesting would change their meaning.
		if (changed == false) {
			for (int i = 0; i < exp.getNumChildren(); i++) {
				IQLNode n = exp.getChild(i);

				if (n instanceof IQLOperation) {
					IQLOperation subExp = (IQLOperation) n;
					if (subExp.getOperator().equals(oper) && !isNegationOperator(oper)
							&& !(i > 0 && ("/".equals(oper.trim()) || "%".equals(oper.trim())))) {
						for (int j = 0; j < subExp.getNumChildren(); j++) {
							IQLNode child = subExp.getChild(j);
							newNodes.add(child);
						}
						changed = true;
					} else {
						newNodes.add(n);
					}
				} else if (n instanceof IQLFieldAccess) {
					IQLNode newNode = normalizeFAM((IQLFieldAccess) n);
					changed = changed || (newNode != n);
					newNodes.add(newNode);
				} else {
					newNodes.add(n);
				}
			}
		}

		if (changed) {
			exp.clearChildren();
			for (int i = 0; i < newNodes.size(); i++) {
				IQLNode n = (IQLNode) newNodes.get(i);
				exp.addChild(n);
			}
		}

		
		return changed || childChanged;

	}

	/**
	 * Wraps each operand of exp, in order, in its own new compilation unit.
	 */
	private List split(IQLOperation exp) {
		List ret = new ArrayList();

		for (int i = 0; i < exp.getNumChildren(); i++) {
			IQLNode n = exp.getChild(i);
			IQLCompilationUnit comp = new IQLCompilationUnit();
			comp.addChild(n);
			ret.add(comp);
		}

		return ret;
	}
	    
    /**
     * Groups the parts by navigation key and merges each group of two or more into one || unit.
     * Keys without '#' involve no reference navigation, so all such parts share the PURE_DIRECT
     * group. Example: keys "b#", "b#" and "" give two units, the two b# parts joined and the third
     * alone. Because a HashMap is iterated, the order of the returned units is not the input
     * order.
     */
    private List join(List parts) {
    
        String PURE_DIRECT="##PURE_DIRECT###";
        Map joins = new HashMap();

        List ret = new ArrayList();
        Iterator iter = parts.iterator();
        int i = 0;
        while (iter.hasNext()) {
            IQLCompilationUnit part = (IQLCompilationUnit) iter.next();
            StringBuffer sb = new StringBuffer();
            fetchNavigationPart(part,sb);
            String key = sb.toString();
            boolean pureDirect = key.indexOf("#")==-1;
            i++;
            if (pureDirect==false) {
                List l = (List) joins.get(key);
                if (l == null) {
                    l = new ArrayList();
                    joins.put(key,l);
                }
                l.add(part);
            } else {
                List l = (List) joins.get(PURE_DIRECT);
                if (l == null) {
                    l = new ArrayList();
                    joins.put(PURE_DIRECT,l);
                }
                l.add(part);
            }
        }

        
        iter = joins.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry)iter.next();
            List l = (List) entry.getValue();

            if (l.size() == 1) {
                ret.add((IQLCompilationUnit) l.get(0));
            } else {
                ret.add(joinParts(l));
            }
        }
        return ret;
    }
    
	/**
	 * Operators are compared after trimming. normalize uses this check to drop a single-operand
	 * operation of these kinds.
	 */
	private boolean isBinaryExpression(IQLOperation exp) {

		String operator = exp.getOperator().trim();

		if ("&&".equals(operator)) {
			return true;
		}
		if ("||".equals(operator)) {
			return true;
		}
		if ("&".equals(operator)) {
			return true;
		}
		if ("|".equals(operator)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the first operand whose operator is exactly "||", or null if there is none.
	 */
	private IQLNode findMatchingWorkNode(IQLOperation exp) {
		IQLNode workNode = null;
		for (int i = 0; i < exp.getNumChildren(); i++) {
			IQLNode n = exp.getChild(i);
			if (n instanceof IQLOperation) {
				IQLOperation xexp = (IQLOperation) n;

				if (xexp.getOperator().equals("||")) {
					workNode = xexp;
					return workNode;
				}
			}
		}
		return workNode;
	}

	/**
	 * Creates one empty list per operand of the || node; each list becomes one future && term.
	 */
	private void fillList(IQLNode workNode, List newOperations) {
		for (int i = 0; i < workNode.getNumChildren(); i++) {
			List l = new ArrayList();
			newOperations.add(l);
		}
	}

	/**
	 * Walking exp's operands in order, each non-|| operand is appended to every list, and the j-th
	 * || operand is appended to list j. Each list therefore keeps the || operand in its original
	 * position.
	 */
	private void distribute(IQLOperation exp, IQLNode workNode, List newOperations) {

		for (int i = 0; i < exp.getNumChildren(); i++) {
			IQLNode n = exp.getChild(i);

			if (n == workNode) {
				for (int j = 0; j < newOperations.size(); j++) {
					IQLNode toAdd = workNode.getChild(j);
					List items = (List) newOperations.get(j);
					items.add(toAdd);
				}
			} else {
				for (int j = 0; j < newOperations.size(); j++) {
					List items = (List) newOperations.get(j);
					items.add(n);
				}
			}
		}
	}

	/**
	 * Puts the new && terms under one || node and adds it as the only entry of newNodes. It always
	 * reports a change.
	 */
	private boolean createNewExpressions_PartOr(List newNodes, List combinedNodes) {
		boolean changed;
		IQLOperation orExp = new IQLOperation("||");
		for (int i = 0; i < combinedNodes.size(); i++) {
			orExp.addChild((IQLNode) combinedNodes.get(i));
		}
		newNodes.add(orExp);

		changed = true;
		return changed;
	}

	private List createNewExpressions_PartAnd(List newOperations) {
		List combinedNodes = new ArrayList();
		Iterator iter = newOperations.iterator();
		while (iter.hasNext()) {
			List localList = (List) iter.next();
			IQLOperation andExp = new IQLOperation("&&");
			for (int i = 0; i < localList.size(); i++) {
				IQLNode xn = (IQLNode) localList.get(i);
				andExp.addChild(xn);
			}
			combinedNodes.add(andExp);
		}
		return combinedNodes;
	}
	
	/**
	 * Collects the top-level children of every unit, in order, under one new || node wrapped in a
	 * new unit. A unit with several children contributes each child as a separate operand.
	 */
	private IQLCompilationUnit joinParts(List parts) {
		IQLOperation exp = new IQLOperation("||");
        
        List newItems = new ArrayList();

		Iterator iter = parts.iterator();
		while (iter.hasNext()) {
			IQLCompilationUnit cu = (IQLCompilationUnit) iter.next();
			for (int i=0; i<cu.getNumChildren();i++) {
                IQLNode node = cu.getChild(i);
                newItems.add(node);
            }
		}
        
        for (int i=0; i<newItems.size();i++) {
            exp.addChild((IQLNode)newItems.get(i));
        }
        
        IQLCompilationUnit ret = new IQLCompilationUnit();
        ret.addChild(exp);

		return ret;
	}

	/**
	 * Unary minus and logical not, compared after trimming. normalizeExp never flattens these
	 * operators.
	 */
	private boolean isNegationOperator(String operator) {
		if (operator == null) {
			return false;
		}
		String v = operator.trim();
		if ("-".equals(v)) {
			return true;
		}
		if ("!".equals(v)) {
			return true;
		}
		return false;
	}

    /**
     * Walks the subtree depth-first and appends the key of each field access in child order. A
     * part's key is therefore the concatenation of the keys of all its field accesses.
     */
    private void fetchNavigationPart(IQLNode node, StringBuffer sb) {
        if (node==null) {
            return;
        }
        for (int i=0; i<node.getNumChildren();i++) {
            IQLNode n = node.getChild(i);
            if (n instanceof IQLOperation) {
                fetchNavigationPart(n,sb);
            } else if (n instanceof IQLFieldAccess) {
                fetchNavigationPartFAM((IQLFieldAccess)n,sb);
            } else {
                fetchNavigationPart(n,sb);
            }
        }
    }
    
    /**
     * A field access whose field is a ReferenceMapping contributes its name plus '#', and any
     * other field access contributes nothing. A non-field-access element always contributes its
     * name plus '#'. A single child's key is written before the element's own, so a reference
     * access b holding a plain access c gives "b#". More than one child throws a RuntimeException.
     */
    private void fetchNavigationPartFAM(IQLNavigationElement node, StringBuffer sb) {
        if (node==null) {
            return;
        }
        
		String localName=null;
        if (node instanceof IQLFieldAccess) {
			IQLFieldAccess fa = (IQLFieldAccess)node;
			IQLField f = fa.getIQLField();
			if (f instanceof ReferenceMapping) {
				localName = node.getName() + "#";
			} else {
				localName="";
			}
		} else {
			localName = node.getName() + "#";
		}
		
        int numChildren = node.getNumChildren();
        if (numChildren==0) {
            sb.append(localName);
        } else if (numChildren==1) {
            StringBuffer childSb = new StringBuffer();
            IQLNode childNode = node.getChild(0);
            if ( childNode instanceof IQLNavigationElement) {
                fetchNavigationPartFAM((IQLNavigationElement)childNode,childSb);
            }
            sb.append(childSb.toString()).append(localName);
        } else {
            throw new RuntimeException("unexpected number of children: " + numChildren);
        }
    }
}
