// Stand-in for the Play Billing client library: the builder of one product's purchase params
// (b_3 the product details, a the offer token).
package a;

public final class e_2 {
    public l b_3;
    public String a;

    public e_2(Object unused) {
    }
}
