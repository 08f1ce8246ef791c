/*
 * Lightweight publish/subscribe. An Event lets code add and remove listeners, while its Invoker
 * subclass can also fire them; Invoker is the only type the create factories return. A holder can
 * hand out the Event type to subscribers and keep the Invoker for firing. Listeners live in a
 * LinkedHashSet, so they run in the order first added and equal listeners are stored once.
 */
package com.caltelix.xci.commons;

import com.caltelix.xci.exceptions.XciException;

import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility for composing events.
 * - Listeners are stored in a LinkedHashSet.
 */
public class Event<T> {
	private static final Logger LOG = LogManager.getLogger(Event.class);
	
	public static interface Listener<T> {
		void invoke(T arg) throws ListenerInvocationException;
	}
	
	private final String name;
	
	public static <T> Event<T> create() {
		return new Invoker<T>(null);
	}
	
	public static <T> Event<T> create( String name ) {
		// The name only feeds toString. create("save") prints as "Event@save@" plus the hash in
		// hex, create(null) as "Event@" plus the hash, and create() as "Eventnull" plus the hash.
		if ( name == null ) return new Invoker<T>("@");
		return new Invoker<T>("@"+name+"@");
	}
	
	protected final Set<Listener<T>> listeners = new LinkedHashSet<Listener<T>>();
	
	/**
	 * Create a base event not having any invoke() method. This is just for use as base class.
	 * Instances of inner class Invoker can be used to fire the given event.
	 * @param name
	 */
	protected Event( String name ) {
		this.name = name;
	}
	
	public Listener<T> add( Listener<T> listener ) {
		// Returning the listener lets callers keep the instance they later pass to remove, which
		// matches by equals.
		boolean wasDuplicate = !listeners.add(listener);
		if ( wasDuplicate && LOG.isDebugEnabled() ) {
			LOG.debug("duplicated adding to "+this+": " + listener);
		}
		return listener;
	}
	
	public Listener<T> remove( Listener<T> listener ) {
		boolean notFound = !listeners.remove(listener);
		if ( notFound && LOG.isDebugEnabled() ) {
			LOG.debug("removal without previous add to "+this+": " + listener);
		}
		return listener;
	}

	@Override
	public String toString() {
		return "Event"+name+Integer.toHexString(hashCode());
	}
	
	
	public static class Invoker<T> extends Event<T> {
		private Invoker( String name ) {
			super(name);
		}
		
		public void clear() {
			this.listeners.clear();
		}
		
		public void invoke( T arg ) throws ListenerInvocationException {
			// The first failing listener stops the loop, so the listeners after it are not called
			// for this arg.
			for( Listener<T> listener : listeners ) {
				if ( LOG.isTraceEnabled() ) {
					LOG.trace("invoking "+this+": "+listener);
				}
				try {
					listener.invoke(arg);
				} catch ( ListenerInvocationException xx ) {
					throw xx;
				} catch ( Exception x ) {
					// Any other exception is wrapped, so callers only handle one checked exception
					// type.
					throw new ListenerInvocationException(x);
				} finally {
					if ( LOG.isTraceEnabled() ) {
						LOG.trace("finished invoking "+this+": "+listener);
					}
				}
			}
		}
		
		/**
		 * Invoke event, suppress listener exceptions.
		 * Only log them with level WARN.
		 */
		public void invokeSilent( T arg ) {
			try {
				this.invoke(arg);
			} catch ( ListenerInvocationException x ) {
				LOG.warn("event invokation yielded an error", x);
			}
		}
	}
	
	public static class ListenerInvocationException extends XciException {
		private static final long serialVersionUID = 491149874259727586L;
		public ListenerInvocationException( Throwable x ) {
			super(x);
		}
		public ListenerInvocationException( String message, Exception x ) {
			super(message, x);
		}
		
	}

}
