// Stand-in for the Play Billing client library: the read-only iterator of an ImmutableList.
package billingsupport;

import java.util.List;

public final class ElementIterator extends b.o {
    public ElementIterator(List list, int index) {
        super(list, index);
    }
}
