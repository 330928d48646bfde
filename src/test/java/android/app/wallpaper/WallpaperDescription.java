package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's WallpaperManager shadow names this Android 16 class in a method
 * signature, and android-all 15 lacks it, so any use of WallpaperManager at sdk 35 fails without it.
 */
public final class WallpaperDescription {
}
