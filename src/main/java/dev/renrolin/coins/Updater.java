/*
 * Declares an empty Updater class with no fields or methods.
 */
package dev.renrolin.coins;

public class Updater {
}
