/*
 * Declares LOG_EN, an interface constant that is implicitly public, static, final and false.
 */
package ir.zalnetia.shahrvandi;

public interface AppCons {
	public boolean LOG_EN = false;
}
