// Stand-in for the Play Billing client library: the plain unmodifiable list; EMPTY is the empty one.
package billingsupport;

public final class RegularList extends ImmutableList {
    public static final RegularList EMPTY = new RegularList(new Object[0]);

    private RegularList(Object[] items) {
        super(items);
    }
}
