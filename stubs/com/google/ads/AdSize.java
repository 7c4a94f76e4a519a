/*
 * Stand-in for the old ad service's banner sizes (an ad service is not rebuilt): only the size the
 * game asks for.
 */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
