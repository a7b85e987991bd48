/*
 * An empty class with no fields, methods or state.
 */
package ir.zalnetia.shahrvandi_qazvin;

public class App {
}
