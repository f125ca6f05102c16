/*
 * Holds the id of a purchase that unlocks a setting value.
 */
package ru.dorvovio.dgvisualizer.settings;

public class Purchase
{
    private final String id;

    Purchase(String id)
    {
        this.id = id;
    }

    public String get_id()
    {
        return id;
    }
}
