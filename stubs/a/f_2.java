// Stand-in for the Play Billing client library: one product's purchase params (a the product
// details, b the offer token), built from an e_2.
package a;

public final class f_2 {
    public final l a;
    public final String b;

    public f_2(e_2 builder) {
        this.a = builder.b_3;
        this.b = builder.a;
    }
}
