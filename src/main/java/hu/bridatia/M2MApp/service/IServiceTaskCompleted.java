/*
 * Callback that receives a background task's result on completion.
 */
package hu.bridatia.M2MApp.service;

public interface IServiceTaskCompleted<T> {
	void onCompleted(T result);
}
