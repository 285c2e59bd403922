package com.belrevex.mobile.core.microkernel.api;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A unit the kernel starts and stops. The kernel sets {@link #context}, calls
 * {@link #initServiceDependency()}, and calls {@link #startService()} only once every service
 * declared with {@link #addRequiredService(Class)} is registered.
 */
public abstract class AbstractModule<C extends IKernelContext> {

	protected C context;

	private final Set<Class<?>> requiredServices = new LinkedHashSet<Class<?>>();

	protected AbstractModule() {
	}

	protected void addRequiredService(Class<?> serviceClass) {
		if (serviceClass == null) {
			throw new IllegalArgumentException("Required service class is null");
		}
		requiredServices.add(serviceClass);
	}

	/**
	 * Declares the services this module needs, through addRequiredService.
	 */
	protected abstract void initServiceDependency();

	protected abstract void startService();

	protected abstract void stopService();

	void attach(C kernelContext) {
		this.context = kernelContext;
		requiredServices.clear();
		initServiceDependency();
	}

	Set<Class<?>> getRequiredServices() {
		return Collections.unmodifiableSet(requiredServices);
	}
}
