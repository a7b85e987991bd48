/*
 * Holds LOG_EN, the global switch that Log checks before writing anything.
 */
package ir.zalnetia.shahrvandi_qazvin;

/**
 * Various variables that have global access or use in different points of application.
 */
public interface AppCons {
    public static final boolean LOG_EN = false;

}
