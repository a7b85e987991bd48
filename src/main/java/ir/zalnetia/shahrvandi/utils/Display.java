/*
 * Declares an empty utility class with no fields or methods.
 */
package ir.zalnetia.shahrvandi.utils;

public class Display {

}
