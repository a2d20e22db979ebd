package il.co.quatevo.ux.sales;

import il.co.quatevo.old_lib.objects.Item;

/**
 * A free-text line of a document. It sits in the item list like an item but is not dragged.
 */
public class FreeTextItem extends Item {
}
