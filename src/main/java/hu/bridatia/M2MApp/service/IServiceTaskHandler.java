/*
 * Pairs a call that produces a service result with a callback that consumes it.
 */
package hu.bridatia.M2MApp.service;

public interface IServiceTaskHandler<T> {
	T callService();
	void onServiceResult(T result);
}
