package android.app.wallpaper;

/**
 * Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 class, which SDK 35 lacks, so
 * WallpaperManager can't load in a test without it. Test classpath only.
 */
public final class WallpaperDescription {
}
