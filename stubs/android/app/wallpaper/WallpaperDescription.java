// Stand-in for the platform's WallpaperDescription (API 36), which the SDK 35 android-all lacks:
// Robolectric's WallpaperManager shadow names it in a signature, so WallpaperManager can't load
// without it. Nothing calls it.
package android.app.wallpaper;

public final class WallpaperDescription {
}
