import java.util.Vector;

/**
 * The game's list of objects, kept in a Vector.
 */
public final class ObjectList {
    private Vector elements = new Vector();

    public final int size() {
        return elements.size();
    }

    public final Object get(int index) {
        // elementAt throws outside 0 to size() - 1.
        return elements.elementAt(index);
    }

    public final void add(Object element) {
        elements.addElement(element);
    }

    // Removes the first entry equal to element.
    public final void remove(Object element) {
        // Matching uses equals, so a new Integer(5) removes a stored Integer 5.
        elements.removeElement(element);
    }

    public final void clear() {
        elements.removeAllElements();
    }
}
