package com.belrevex.mobile.core.microkernel.api;

import com.belrevex.mobile.core.log.api.Trace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * A kernel of modules sharing one service registry.
 * <p>
 * {@link #start()} calls {@link #initModules()}, gives every registered module the context and its
 * dependencies, then starts the modules in registration order, except that a module waits until
 * every service it requires has been registered by a module started before it (and then starts
 * before any module registered after it). A module whose required services never get registered,
 * or whose startService throws, is not started; it is logged with the missing services and the
 * others go on. {@link #stop()} stops the started modules
 * in the reverse of the order they started in and empties the registry.
 */
public abstract class AbstractMicroKernel<C extends IKernelContext, M extends AbstractModule<C>> {

	private static final Trace log = Trace.register(AbstractMicroKernel.class);

	private final List<M> modules = new ArrayList<M>();

	private final List<M> startedModules = new ArrayList<M>();

	private final ConcurrentHashMap<Class<?>, Object> services = new ConcurrentHashMap<Class<?>, Object>();

	private boolean running;

	protected AbstractMicroKernel() {
	}

	/**
	 * The context handed to every module.
	 */
	protected abstract IKernelContext getContext();

	/**
	 * Registers the modules, through registerModule; called by start.
	 */
	protected abstract void initModules();

	protected void registerModule(M module) {
		if (module == null) {
			throw new IllegalArgumentException("module is null");
		}
		synchronized (this) {
			if (running) {
				throw new IllegalStateException("Modules can only be registered while the kernel starts");
			}
			modules.add(module);
		}
	}

	public <T> T getService(Class<T> serviceClass) {
		Object service = services.get(serviceClass);
		return service == null ? null : serviceClass.cast(service);
	}

	@SuppressWarnings("unchecked")
	public synchronized void start() {
		if (running) {
			return;
		}
		modules.clear();
		initModules();
		C context = (C) getContext();
		for (M module : modules) {
			module.attach(context);
		}
		running = true;

		// Each round starts the first waiting module (in registration order) whose requirements are
		// registered; the rounds end when none is left or none can start.
		List<M> pending = new ArrayList<M>(modules);
		M next;
		while ((next = firstStartable(pending)) != null) {
			pending.remove(next);
			startModule(next);
		}
		for (M module : pending) {
			log.warn(String.format("Module %s not started: required services %s are not registered",
					module.getClass().getName(), names(missingServices(module))), null);
		}
	}

	public synchronized void stop() {
		if (!running) {
			return;
		}
		for (int i = startedModules.size() - 1; i >= 0; i--) {
			M module = startedModules.get(i);
			try {
				module.stopService();
				if (log.isDebugEnabled()) {
					log.debug("Module stopped: " + module.getClass().getName());
				}
			} catch (RuntimeException e) {
				log.warn("Failed to stop module " + module.getClass().getName(), e);
			}
		}
		startedModules.clear();
		modules.clear();
		services.clear();
		running = false;
	}

	private void startModule(M module) {
		Set<Class<?>> before = new HashSet<Class<?>>(services.keySet());
		try {
			module.startService();
			startedModules.add(module);
			if (log.isDebugEnabled()) {
				log.debug("Module started: " + module.getClass().getName());
			}
		} catch (RuntimeException e) {
			log.warn("Failed to start module " + module.getClass().getName(), e);
			// What the failed module registered is withdrawn, so nothing depends on it.
			services.keySet().retainAll(before);
		}
	}

	private M firstStartable(List<M> pending) {
		for (M module : pending) {
			if (missingServices(module).isEmpty()) {
				return module;
			}
		}
		return null;
	}

	private List<Class<?>> missingServices(M module) {
		List<Class<?>> missing = new ArrayList<Class<?>>();
		for (Class<?> required : module.getRequiredServices()) {
			if (!services.containsKey(required)) {
				missing.add(required);
			}
		}
		return missing;
	}

	private static String names(List<Class<?>> classes) {
		List<String> names = new ArrayList<String>();
		for (Class<?> c : classes) {
			names.add(c.getName());
		}
		return names.toString();
	}

	<T> void register(Class<T> serviceClass, T service) {
		if (serviceClass == null || service == null) {
			throw new IllegalArgumentException("Service class and service must not be null");
		}
		if (!serviceClass.isInstance(service)) {
			throw new IllegalArgumentException(service.getClass().getName() + " is not a " + serviceClass.getName());
		}
		Object previous = services.putIfAbsent(serviceClass, service);
		if (previous != null && previous != service) {
			throw new IllegalStateException("Service " + serviceClass.getName() + " is already registered by "
					+ previous.getClass().getName());
		}
	}

	<T> void unregister(Class<T> serviceClass, T service) {
		if (serviceClass != null && service != null) {
			services.remove(serviceClass, service);
		}
	}

	/**
	 * The context implementation: registry calls go to the enclosing kernel.
	 */
	public abstract class AbstractContext implements IKernelContext {

		protected AbstractContext() {
		}

		@Override
		public <T> T getService(Class<T> serviceClass) {
			return AbstractMicroKernel.this.getService(serviceClass);
		}

		@Override
		public <T> void registerService(Class<T> serviceClass, T service) {
			register(serviceClass, service);
		}

		@Override
		public <T> void unregisterService(Class<T> serviceClass, T service) {
			unregister(serviceClass, service);
		}

		/**
		 * Posts the task to the main thread after the delay; a null unit means milliseconds.
		 */
		public void runOnUIThread(Runnable task, long delay, TimeUnit unit) {
			KUtils.runOnUIThread(task, unit == null ? delay : unit.toMillis(delay));
		}
	}
}
