// Stand-in for i-jetty's log bridge: a jetty-util Logger that writes to android.util.Log.
package org.mortbay.ijetty.log;

import android.util.Log;

import org.eclipse.jetty.util.log.AbstractLogger;
import org.eclipse.jetty.util.log.Logger;

public class AndroidLog extends AbstractLogger {
	private final String name;
	private boolean debug = false;

	public AndroidLog() {
		this("jetty");
	}

	public AndroidLog(String name) {
		this.name = name;
	}

	private static String format(String msg, Object... args) {
		StringBuilder sb = new StringBuilder();
		int from = 0;
		for (Object arg : args) {
			int i = msg.indexOf("{}", from);
			if (i < 0) {
				break;
			}
			sb.append(msg, from, i).append(arg);
			from = i + 2;
		}
		return sb.append(msg.substring(from)).toString();
	}

	public String getName() {
		return name;
	}

	public void warn(String msg, Object... args) {
		Log.w(name, format(msg, args));
	}

	public void warn(Throwable thrown) {
		Log.w(name, thrown);
	}

	public void warn(String msg, Throwable thrown) {
		Log.w(name, msg, thrown);
	}

	public void info(String msg, Object... args) {
		Log.i(name, format(msg, args));
	}

	public void info(Throwable thrown) {
		Log.i(name, "", thrown);
	}

	public void info(String msg, Throwable thrown) {
		Log.i(name, msg, thrown);
	}

	public boolean isDebugEnabled() {
		return debug;
	}

	public void setDebugEnabled(boolean enabled) {
		debug = enabled;
	}

	public void debug(String msg, Object... args) {
		if (debug) {
			Log.d(name, format(msg, args));
		}
	}

	public void debug(Throwable thrown) {
		if (debug) {
			Log.d(name, "", thrown);
		}
	}

	public void debug(String msg, Throwable thrown) {
		if (debug) {
			Log.d(name, msg, thrown);
		}
	}

	public void ignore(Throwable ignored) {
		debug("IGNORED", ignored);
	}

	protected Logger newLogger(String fullname) {
		return new AndroidLog(fullname);
	}
}
