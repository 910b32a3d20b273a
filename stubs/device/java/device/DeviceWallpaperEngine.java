// Stands in (test class path only) for the system's side of a live wallpaper engine: under Robolectric no wallpaper
// manager attaches the engine, so WallpaperService.Engine.isPreview() would read a null connection. This shadow
// answers that the engine is the installed wallpaper, not a preview. Registered in robolectric.properties (shadows=).
package device;

import android.service.wallpaper.WallpaperService;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(WallpaperService.Engine.class)
public class DeviceWallpaperEngine {
    @Implementation
    protected boolean isPreview() {
        return false;
    }
}
