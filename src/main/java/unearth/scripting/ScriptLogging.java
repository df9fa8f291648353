/*
 * Implements UnearthLogger for scripts by forwarding each level, with or without a throwable, to
 * the matching Log method. Every message gets the "script: " prefix, so script output can be told
 * apart in the log.
 */
package unearth.scripting;

import unearth.Log;
import unearth.UnearthLogger;

public class ScriptLogging implements UnearthLogger {

	private final String prefix = "script: ";
	
	@Override
	public void i(String message) {
		Log.i(prefix + message);
	}

	@Override
	public void v(String message) {
		Log.v(prefix + message);
	}

	@Override
	public void w(String message) {
		Log.w(prefix + message);
	}

	@Override
	public void w(String message, Throwable ex) {
		Log.w(prefix + message, ex);
	}

	@Override
	public void e(String message) {
		Log.e(prefix + message);
	}

	@Override
	public void e(String message, Throwable ex) {
		Log.e(prefix + message, ex);
	}

	@Override
	public void d(String message) {
		Log.d(prefix + message);
	}

}
