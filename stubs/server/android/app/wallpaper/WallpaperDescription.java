// Host stand-in: Robolectric 4.18.1's wallpaper shadow names this SDK 36 class, which the SDK 35
// jar lacks; an empty class on the test classpath lets the shadow load.
package android.app.wallpaper;

public final class WallpaperDescription {
}
