/*
 * Wraps a mutable int, so callers sharing one instance see each other's setValue changes.
 */
package me.tenyears.things.beans.properties;

public class IntegerProperty {

    private int value;

    public IntegerProperty(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
