/*
 * Mutable box holding one value of type T, which can be replaced after construction, including
 * with null.
 */
package com.caltelix.xci.commons;

public class ReturnValue<T> {

	private T value;
	
	public ReturnValue( T value ) {
		this.value = value;
	}
	
	public void setValue( T value ) {
		this.value = value;
	}
	
	public T getValue() {
		return this.value;
	}
	
} // ReturnValue
