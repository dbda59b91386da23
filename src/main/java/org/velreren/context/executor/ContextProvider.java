/*
 * Source of the ContextDelegate used by ContextHelper.
 */
package org.velreren.context.executor;

public interface ContextProvider {
	
	public ContextDelegate getDelegate();
}
