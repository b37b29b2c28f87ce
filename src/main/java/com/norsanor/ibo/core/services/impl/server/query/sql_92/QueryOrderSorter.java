/*
 * Reorders a list of compiled order-by segments in place so that segments reached through the same
 * navigation point stay together. Segments are first grouped by the nav point of their join key.
 * Groups whose navigation ends in a one-to-one mapping are then folded into the group of the
 * navigation beneath it, repeating until none remain. Groups are emitted by mapping stack size and
 * then by navigation order. Inside each group, the user segments are sorted with a comparator
 * given their original positions, and the synthetic segments follow.
 */
package com.norsanor.ibo.core.services.impl.server.query.sql_92;

import com.norsanor.ibo.core.services.impl.server.query.IQLNavPoint;
import com.norsanor.ibo.core.services.impl.server.query.IntermediateQuery;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLField;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLNavigation;
import com.norsanor.ibo.core.services.impl.server.query.iql_1_0.IQLOrderBySegment;
import com.norsanor.ibo.mapping.jdbc.impl.OneToOneMapping;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Sorts compiled order by segments grouped by their navigation points
 * 
 */
class QueryOrderSorter
{
	
	/**
	 * Holds a nav point and its new segment list until the key-set iteration ends, because putting
	 * into the HashMap while iterating its key set would make the iterator fail.
	 */
	class MapEntry {
		
		Object key;
		
		Object value;
	}
	
	public void sortSegments(List compiledOrderSegments, IntermediateQuery iql)
	{

		// Zero or one segment needs no reordering, so the list is left untouched.
		if (compiledOrderSegments.size() < 2)
		{
			return;
		}

		HashMap ordered = new HashMap();

		HashMap indexed = new HashMap();

		int i = 0;

		Iterator segments = compiledOrderSegments.iterator();

		while (segments.hasNext())
		{
			IQLOrderBySegment segment = (IQLOrderBySegment) segments.next();

			IQLNavigation nav = segment.getNavigation();

			// Records each navigation's position in the incoming list for OrderBySegmentSorter. If
			// two segments have equal navigations, the later position overwrites the earlier one.
			indexed.put(nav, new Integer(i++));

			IQL2SQLNavigationFactory fact = iql.getSQLNavigationFactory();

			IQLNavPoint navPoint = fact.getNavPoint(fact.getJoinKeyForNavigation(nav),
					false);

			List data = (List) ordered.get(navPoint);

			if (data == null)
			{
				data = new ArrayList();
				ordered.put(navPoint, data);
			}

			data.add(segment);

		}

		boolean found;

		// Merge the segments of one-to-one navigations into their parent navigation point
		do
		{
			found = false;

			Iterator keyIter = ordered.keySet().iterator();

			List toRemove = new LinkedList();

			List toAdd = new LinkedList();

			IQL2SQLNavigationFactory fact = iql.getSQLNavigationFactory();

			while (keyIter.hasNext())
			{

				IQLNavPoint key = (IQLNavPoint) keyIter.next();

				IQLNavigation nav = key.getMappingStack();

				// A nav point with an empty mapping stack has no navigation beneath it to merge
				// into.
				if (nav.size() == 0)
				{
					continue;
				}

				IQLField field = nav.peek().getIQLField();

				if (!(field instanceof OneToOneMapping))
				{
					continue;
				}

				// Set for both the merge branch and the new-parent branch, so any change forces
				// another full pass. The loop ends only after a pass finds no key ending in a
				// one-to-one mapping.
				found = true;

				IQLNavigation parent = nav.pop();

				IQLNavPoint parentKey = fact.getNavPoint(fact.getJoinKey(parent,
						parent.isAllowNull()), false);

				List data = (List) ordered.get(key);

				List parentData = (List) ordered.get(parentKey);

				if (parentData != null)
				{
					parentData.addAll(data);

					toRemove.add(key);
					keyIter.remove();

					continue;
				}

				parentData = new ArrayList();

				MapEntry entry = new MapEntry();
				entry.key = parentKey;
				entry.value = parentData;

				toAdd.add(entry);

				parentData.addAll(data);

				toRemove.add(key);
				keyIter.remove();

				// Leaves the pass after queuing a new parent group, whose entry is added below.
				// The next pass revisits the remaining keys, and folds further if the new parent
				// also ends in a one-to-one mapping.
				break;

			}

			Iterator removeIter = toRemove.iterator();

			while (removeIter.hasNext())
			{
				ordered.remove(removeIter.next());
			}

			Iterator addIter = toAdd.iterator();

			while (addIter.hasNext())
			{
				MapEntry mapEntry = (MapEntry) addIter.next();

				ordered.put(mapEntry.key, mapEntry.value);
			}

		} while (found);

		compiledOrderSegments.clear();

		if (ordered.size() == 1)
		{

			List compiledUserSegments = new LinkedList();
			List compiledSyntheticSegments = new LinkedList();

			Iterator dataIter = ordered.values().iterator();
			while (dataIter.hasNext())
			{
				List data = (List) dataIter.next();

				Iterator segmentIter = data.iterator();

				while (segmentIter.hasNext())
				{

					IQLOrderBySegment segment = (IQLOrderBySegment) segmentIter.next();

					if (segment.isSynthetic())
					{

						compiledSyntheticSegments.add(segment);

					} else
					{

						compiledUserSegments.add(segment);

					}
				}
			}

			// Only user segments are reordered. Synthetic segments keep their collected order and
			// always come after the user segments of their group.
			Collections.sort(compiledUserSegments, new OrderBySegmentSorter(indexed));

			compiledOrderSegments.addAll(compiledUserSegments);
			compiledOrderSegments.addAll(compiledSyntheticSegments);

		} else {
			
			List keys = new ArrayList(ordered.keySet());
			
			// shorter navigations first, equal lengths by navigation order
			Collections.sort(keys, new Comparator() {
				
				public int compare(Object o1, Object o2) {
					
					IQLNavPoint np1 = (IQLNavPoint) o1;
					
					IQLNavPoint np2 = (IQLNavPoint) o2;
					
					IQLNavigation nav1 = np1.getMappingStack();
					
					IQLNavigation nav2 = np2.getMappingStack();
					
					if(nav1.size() != nav2.size()) {
						
						// For stacks of sizes 1 and 3 this returns -2, so the size 1 group is
						// written first.
						return nav1.size() - nav2.size();
					}
					
					return nav1.compareTo(nav2);
				}});
			
			
			Iterator keysIter = keys.iterator();
			
			while(keysIter.hasNext()) {
				
				Object key = keysIter.next();
				
				List data = (List) ordered.get(key);

				List compiledUserSegments = new LinkedList();
				List compiledSyntheticSegments = new LinkedList();

				{
					
					Iterator segIter = data.iterator();
					
					while(segIter.hasNext()) {
						
						IQLOrderBySegment segment = (IQLOrderBySegment) segIter.next();

						if (segment.isSynthetic())
						{

							compiledSyntheticSegments.add(segment);

						} else
						{

							compiledUserSegments.add(segment);

						}
					}
				}

				Collections.sort(compiledUserSegments, new OrderBySegmentSorter(indexed));

				compiledOrderSegments.addAll(compiledUserSegments);
				compiledOrderSegments.addAll(compiledSyntheticSegments);
				
			}
			
		}

	}

}
