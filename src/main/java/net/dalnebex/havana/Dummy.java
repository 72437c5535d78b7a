/*
 * Wraps a string returned by the native method stringFromJNI in a plain Java method.
 */
package net.dalnebex.havana;

public class Dummy {

	public native String stringFromJNI();

	public String getNativeString () {
		return stringFromJNI();
	}
}
