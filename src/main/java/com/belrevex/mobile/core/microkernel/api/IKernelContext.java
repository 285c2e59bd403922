package com.belrevex.mobile.core.microkernel.api;

/**
 * What a module sees of its kernel: the service registry.
 */
public interface IKernelContext {

	/**
	 * The service registered under the class, or null.
	 */
	<T> T getService(Class<T> serviceClass);

	/**
	 * Registers the service under the class. A different service already registered under it is
	 * an error.
	 */
	<T> void registerService(Class<T> serviceClass, T service);

	/**
	 * Removes the registration if it is this same service.
	 */
	<T> void unregisterService(Class<T> serviceClass, T service);
}
