/*
 * A callback with one no-argument method, invoked on a lifecycle event.
 */
package com.sydero.affmlight.framework;

public interface LifecycleListener {
	void onEvent();
}
