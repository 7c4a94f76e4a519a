/*
 * Stand-in for the old ad service's request (an ad service is not rebuilt): it carries nothing.
 */
package com.google.ads;

public class AdRequest {
}
