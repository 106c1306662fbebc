// Stand-in for the ad SDK's banner sizes: only the BANNER constant the app passes to AdView.
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize();
}
