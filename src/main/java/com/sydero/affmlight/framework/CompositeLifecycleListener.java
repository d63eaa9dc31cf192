/*
 * Forwards each lifecycle event to every listener in its list, in list order.
 */
package com.sydero.affmlight.framework;

import java.util.ArrayList;
import java.util.List;

public class CompositeLifecycleListener implements LifecycleListener {
	private final List<LifecycleListener> listeners = new ArrayList<>();

	@Override
	public void onEvent() {
		for ( LifecycleListener listener : listeners ) {
			listener.onEvent();
		}
	}
}
