/*
 * Declares an empty class with no fields or methods, so its instances hold no state.
 */
package me.tenyears.things.views.shadow;

public class ZDepthParam {
}
