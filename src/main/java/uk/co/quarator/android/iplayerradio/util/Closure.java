/*
 * Single-method callback that receives a value of type T and returns nothing.
 */
package uk.co.quarator.android.iplayerradio.util;

public interface Closure<T> {
	void run(T t);
}
