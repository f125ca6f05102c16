// Stand-in for the Play Billing client library: the details of a product (c id, d type, f details
// token, a() its one-time offer, b() its package name). The stand-in's store never returns any.
package a;

public final class l {
    public final String c;
    public final String d;
    public final String f;
    private final String packageName;
    private final Offer offer;

    public l(String c, String d, String f, String packageName, String offerToken) {
        this.c = c;
        this.d = d;
        this.f = f;
        this.packageName = packageName;
        this.offer = new Offer(offerToken);
    }

    public Offer a() {
        return offer;
    }

    public String b() {
        return packageName;
    }

    /** A one-time purchase offer: a is its offer token. */
    public static final class Offer {
        public final String a;

        public Offer(String a) {
            this.a = a;
        }
    }
}
