/*
 * Tests AbstractMicroKernel through a small Kernel that registers the modules given to it in
 * argument order, and a Module that declares its required services, logs "start:name" or
 * "stop:name" to a shared list, and registers or unregisters the one service it provides. Each
 * test starts a kernel, then checks the log order and what getService returns. The tests cover
 * four rules: a provider starts before the module needing it, modules with no dependencies keep
 * registration order, a module with an unmet requirement never starts, and stop runs in reverse
 * start order.
 */
package com.belrevex.mobile.core.microkernel.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The kernel's rules: dependency order, registration order, unmet requirements, reverse stop.
 * Plain JVM: nothing here reaches the main looper.
 */
public class AbstractMicroKernelTest {

	interface ServiceA {
	}

	interface ServiceB {
	}

	interface ServiceNobodyProvides {
	}

	/** Records "start:name" / "stop:name" in the shared log. */
	static class Module extends AbstractModule<IKernelContext> implements ServiceA, ServiceB {
		final String name;
		final Class<Object> provides;
		final Class<?>[] requires;
		final List<String> log;
		final List<Object> seenAtStart = new ArrayList<Object>();

		/**
		 * provides may be null for a module that offers no service; the cast only lets
		 * registerService accept it as Class<Object>.
		 */
		@SuppressWarnings("unchecked")
		Module(String name, Class<?> provides, List<String> log, Class<?>... requires) {
			this.name = name;
			this.provides = (Class<Object>) provides;
			this.requires = requires;
			this.log = log;
		}

		@Override
		protected void initServiceDependency() {
			for (Class<?> c : requires) {
				addRequiredService(c);
			}
		}

		@Override
		protected void startService() {
			for (Class<?> c : requires) {
				// Records what the context returns for each required service at start time, so a
				// test can prove the provider was registered before this module started.
				seenAtStart.add(context.getService(c));
			}
			log.add("start:" + name);
			if (provides != null) {
				// The service is registered after the start is logged, so a dependent module can
				// find it only once this start has run.
				context.registerService(provides, this);
			}
		}

		@Override
		protected void stopService() {
			log.add("stop:" + name);
			if (provides != null) {
				context.unregisterService(provides, this);
			}
		}
	}

	static class Kernel extends AbstractMicroKernel<IKernelContext, AbstractModule<IKernelContext>> {
		final List<AbstractModule<IKernelContext>> toRegister;
		private final IKernelContext context = new Context();

		@SafeVarargs
		Kernel(AbstractModule<IKernelContext>... modules) {
			toRegister = Arrays.asList(modules);
		}

		private class Context extends AbstractMicroKernel<IKernelContext, AbstractModule<IKernelContext>>.AbstractContext {
		}

		@Override
		protected IKernelContext getContext() {
			return context;
		}

		@Override
		protected void initModules() {
			for (AbstractModule<IKernelContext> m : toRegister) {
				registerModule(m);
			}
		}
	}

	@Test
	public void requiredServiceIsRegisteredBeforeTheModuleNeedingItStarts() {
		List<String> log = new ArrayList<String>();
		// The consumer is registered first, so seeing start:provider first shows dependency order
		// wins over registration order.
		Module consumer = new Module("consumer", null, log, ServiceA.class);
		Module provider = new Module("provider", ServiceA.class, log);
		new Kernel(consumer, provider).start();

		assertEquals(Arrays.asList("start:provider", "start:consumer"), log);
		assertSame(provider, consumer.seenAtStart.get(0));
	}

	@Test
	public void modulesWithoutDependenciesStartInRegistrationOrder() {
		List<String> log = new ArrayList<String>();
		new Kernel(new Module("a", null, log), new Module("b", null, log), new Module("c", null, log)).start();

		assertEquals(Arrays.asList("start:a", "start:b", "start:c"), log);
	}

	@Test
	public void moduleWhoseRequirementNobodyProvidesDoesNotStart() {
		List<String> log = new ArrayList<String>();
		// Nothing provides ServiceNobodyProvides, so orphan never starts, ServiceB is never
		// registered and stop has only other to stop.
		Module orphan = new Module("orphan", ServiceB.class, log, ServiceNobodyProvides.class);
		Module other = new Module("other", ServiceA.class, log);
		Kernel kernel = new Kernel(orphan, other);
		kernel.start();

		assertEquals(Arrays.asList("start:other"), log);
		assertNull(kernel.getService(ServiceB.class));
		assertNotNull(kernel.getService(ServiceA.class));

		kernel.stop();
		assertEquals(Arrays.asList("start:other", "stop:other"), log);
	}

	@Test
	public void stopRunsInReverseStartOrderAndUnregistersServices() {
		List<String> log = new ArrayList<String>();
		Module consumer = new Module("consumer", ServiceB.class, log, ServiceA.class);
		Module provider = new Module("provider", ServiceA.class, log);
		Module plain = new Module("plain", null, log);
		Kernel kernel = new Kernel(consumer, provider, plain);
		kernel.start();
		assertSame(consumer, kernel.getService(ServiceB.class));

		kernel.stop();
		// Registration order is consumer, provider, plain, but start order is provider, consumer,
		// plain; stop reverses the start order, not the registration order.
		assertEquals(Arrays.asList("start:provider", "start:consumer", "start:plain",
				"stop:plain", "stop:consumer", "stop:provider"), log);
		// Both lookups are null because each stopService unregisters the service its module
		// provided.
		assertNull(kernel.getService(ServiceA.class));
		assertNull(kernel.getService(ServiceB.class));
	}
}
