/*
 * Pairs a purchase id with the boolean setting value kept locked until it is bought.
 */
package ru.dorvovio.dgvisualizer.settings;

public class PurchaseBoolean extends Purchase
{
    private final boolean value;

    PurchaseBoolean(String id, boolean value)
    {
        super(id);

        this.value = value;
    }

    public boolean get_value()
    {
        return value;
    }
}
