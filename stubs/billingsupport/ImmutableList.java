// Stand-in for the Play Billing client library: an unmodifiable list (a b.q); copyOf copies one.
package billingsupport;

import java.util.Collection;

public class ImmutableList extends b.q {
    public static final ElementIterator EMPTY_ITERATOR = new ElementIterator(new ImmutableList(new Object[0]), 0);

    protected ImmutableList(Object[] items) {
        super(items);
    }

    public static ImmutableList copyOf(Collection items) {
        return new ImmutableList(items.toArray());
    }
}
