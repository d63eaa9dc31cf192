package com.sydero.affmlight.framework;

/**
 * Implemented by SydeRoApplication, which returns the ServiceLocatorImpl instance.
 */
public interface ServiceProvider {

	/** @return the application's dependencies  */
	Dependencies getServiceLocator();
}
