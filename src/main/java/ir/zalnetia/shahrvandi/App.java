/*
 * Declares an empty public class App with no fields or methods.
 */
package ir.zalnetia.shahrvandi;

public class App {}
