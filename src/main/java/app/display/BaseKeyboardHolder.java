/*
 * Declares an empty abstract base type with no fields or methods.
 */
package app.display;

public abstract class BaseKeyboardHolder {}
