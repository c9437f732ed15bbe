/*
 * Declares an empty class with no fields or methods.
 */
package me.tenyears.things.beans;

public class Result {
}
