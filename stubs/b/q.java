// Stand-in for the Play Billing client library: an unmodifiable list (i(list) copies one); its
// list iterator is a b.o.
package b;

import java.util.AbstractList;
import java.util.Collection;
import java.util.ListIterator;

public class q extends AbstractList {
    private final Object[] items;

    protected q(Object[] items) {
        this.items = items;
    }

    public static q i(Collection list) {
        return new q(list.toArray());
    }

    @Override
    public Object get(int index) {
        return items[index];
    }

    @Override
    public int size() {
        return items.length;
    }

    @Override
    public ListIterator listIterator(int index) {
        return new o(this, index);
    }
}
