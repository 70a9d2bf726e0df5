/**
 * The items the hero has picked, as a save slot keeps them: the list of items with their counts,
 * the ids picked, and the current item.
 */
public final class Item {
    /**
     * Holds the id of the item added last.
     */
    static int currentId;
    static ObjectList items = new ObjectList();
    static ObjectList selectedIds = new ObjectList();

    int id;
    int count;

    Item(int id) {
        this.id = id;
    }

    // Adds the item to the list and to the picked ids, and makes it the current item.
    static void addItem(Item item) {
        items.add(item);
        // The id is added with no check, so selectedIds can hold the same id twice.
        selectedIds.add(new Integer(item.id));
        currentId = item.id;
    }

    // Index in items of the item with this id, or -1 when there is none.
    static int indexOfId(int id) {
        // If ids repeat, the first match is returned.
        for (int i = 0; i < items.size(); i++) {
            if (((Item) items.get(i)).id == id) {
                return i;
            }
        }
        return -1;
    }
}
