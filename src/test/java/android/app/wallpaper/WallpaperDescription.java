package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class in a
 * method signature, and android-all 15 (sdk 35) lacks it, so WallpaperManager could not load in
 * tests without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
