/*
 * Writes i, v and d messages to standard output and w and e messages to standard error, each
 * prefixed with its level letter. The overloads that take a Throwable also print its message and
 * stack trace.
 */
package unearth;

public class StandardLogger implements UnearthLogger {

    @Override
    public void i(String message) {
        System.out.println("i: " +  message);
    }

    @Override
    public void v(String message) {
        System.out.println("v: " +  message);
    }

    @Override
    public void w(String message) {
        System.err.println("w: " +  message);
    }

	@Override
	public void w(String message, Throwable ex) {
        System.err.println("w: " +  message + ": " + ex.getMessage());
        ex.printStackTrace();
	}
	
    @Override
    public void e(String message) {
        System.err.println("e: " +  message);
    }

	@Override
	public void e(String message, Throwable ex) {
        System.err.println("e: " +  message + ": " + ex.getMessage());
        ex.printStackTrace();
	}

    @Override
    public void d(String message) {
        System.out.println("d: " +  message);
    }

}
