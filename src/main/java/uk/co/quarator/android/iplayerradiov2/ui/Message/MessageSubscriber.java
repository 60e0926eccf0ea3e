/*
 * Uses reflection to turn annotated methods on an object into bus handlers. register scans only
 * the methods declared by the subscriber's own class, not inherited ones. It keeps methods that
 * take exactly one parameter, carry @Subscribe and accept a BaseMessage subtype. Each kept method
 * is registered under its parameter type, so two such methods taking the same type make a
 * MessageBus throw.
 */
package uk.co.quarator.android.iplayerradiov2.ui.Message;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;

import uk.co.quarator.android.iplayerradiov2.util.Logger;

public final class MessageSubscriber {

	private static final String CLASS_NAME = "uk.co.quarator.android.iplayerradiov2.ui.Message.e";

	public static void register(Object subscriber, MessageRegistry registry) {
		Class<?> subscriberClass = subscriber.getClass();
		for (Method method : subscriberClass.getDeclaredMethods()) {

			Class[] parameters = method.getParameterTypes();
			if (parameters.length != 1 || !isSubscriber(method)) {
				continue;
			}

			Class parameterType = parameters[0];
			if (!BaseMessage.class.isAssignableFrom(parameterType)) {
				continue;
			}

			// Allows private subscriber methods to be invoked later.
			method.setAccessible(true);
			registry.registerHandler(parameterType, new MethodHandler(subscriber, method));
		}
	}

	private static boolean isSubscriber(Method method) {
		for (Annotation annotation : method.getAnnotations()) {
			if (annotation.annotationType().equals(Subscribe.class)) {
				return true;
			}
		}

		return false;
	}

	private static class MethodHandler implements MessageBus.Handler2 {

		private final Method method;
		private final Object target;

		public MethodHandler(Object subscriber, Method method) {
			this.method = method;
			this.target = subscriber;
		}

		@Override
		public void handle(BaseMessage message) {
			// Any failure during invocation, including an exception thrown by the method itself,
			// is logged and then rethrown wrapped in DispatchException.
			try {
				method.invoke(target, message);
			}
			catch(Exception e) {
				Logger.logException(e);
				throw new DispatchException(e);
			}
		}
	}

	private static class DispatchException extends RuntimeException {

		public DispatchException(Throwable throwable) {
			super(throwable);
		}
	}


	/**
	 * Runtime retention is needed for getAnnotations to see this annotation.
	 */
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface Subscribe {
	}
}
