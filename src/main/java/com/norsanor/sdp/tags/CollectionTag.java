/*
 * Repeats the tag body once for each element of a Collection taken from the page context. While
 * the body runs, the current element is available under a page attribute. Both attribute names
 * come from the tag properties and fall back to "collection" and "item".
 */
package com.norsanor.sdp.tags;

import com.norsanor.sdp.AbstractBodyTag;
import com.norsanor.sdp.SDPException;

import java.util.Collection;
import java.util.Iterator;

/**
 * Special tag for iterating through a {@link Collection} item.
 *
 * @properties collection=<var style="color:blue">COLLECTION_OBJECT_NAME</var> item=<var style="color:blue">ITEM_NAME</var> comment=No other properties are supported.
 */
public class CollectionTag extends AbstractBodyTag {

  public void execute () throws SDPException {
    String collectionName = getProperties ().getProperty ("collection", "collection");
    String itemName = getProperties ().getProperty ("item", "item");
    Collection collection = (Collection)getPageContext ().getAttribute (collectionName);
    if (collection == null)
      throw new SDPException ("No collection found.");
    Iterator it = collection.iterator ();
    while (it.hasNext ()) {
      getPageContext ().setAttribute (itemName, it.next ());
      evaluateBodyContent ();
    }
    // This also runs for an empty collection, so the item name never outlives the loop.
    getPageContext ().removeAttribute (itemName);
  }
}
