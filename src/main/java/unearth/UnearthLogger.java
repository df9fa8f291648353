/*
 * Logging contract with one method per level; w and e also accept a Throwable.
 */
package unearth;

public interface UnearthLogger {

    void i(String message);

    void v(String message);

    void w(String message);

    void w(String message, Throwable ex);

    void e(String message);
    
    void e(String message, Throwable ex);

    void d(String message);

}
