// Stands in (test class path only) for the Android framework's javax.microedition.khronos.egl.EGLContext, whose
// static getEGL() makes the native EGLImpl (UnsatisfiedLinkError: Robolectric never loads javax.* into its sandbox).
// getEGL() here answers a plain in-process EGL10: one display, one config (RGB565, depth 24, stencil 8: the
// fallback libGDX's config chooser always takes), one current context
// whose getGL() is a GL10 answering glGetString; there is no native window, so window surfaces are EGL_NO_SURFACE
// (GLSurfaceView's own GLThread then never draws; a test draws through device.GLThreadDriver).
package javax.microedition.khronos.egl;

import java.lang.reflect.Proxy;
import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

public abstract class EGLContext {
    static final ClassLoader LOADER = EGLContext.class.getClassLoader();
    static final EGLDisplay DISPLAY = new EGLDisplay() {};
    static final EGLConfig CONFIG = new EGLConfig() {};
    static final GL GL = (GL) Proxy.newProxyInstance(LOADER, new Class<?>[] {GL10.class}, (p, m, a) ->
            m.getName().equals("glGetString") ? glString((Integer) a[0]) : plain(p, m, a));
    static final EGLContext CONTEXT = new EGLContext() {
        @Override public GL getGL() { return GL; }
    };
    private static final EGL EGL_INSTANCE = (EGL) Proxy.newProxyInstance(LOADER, new Class<?>[] {EGL10.class}, (p, m, a) -> {
        switch (m.getName()) {
            case "eglGetDisplay": case "eglGetCurrentDisplay": return DISPLAY;
            case "eglCreateContext": case "eglGetCurrentContext": return CONTEXT;
            case "eglCreateWindowSurface": case "eglCreatePbufferSurface": case "eglCreatePixmapSurface":
            case "eglGetCurrentSurface": return EGL10.EGL_NO_SURFACE;
            case "eglGetError": return EGL10.EGL_SUCCESS;
            case "eglQueryString": return "";
            case "eglInitialize": if (a[1] != null) { ((int[]) a[1])[0] = 1; ((int[]) a[1])[1] = 0; } return true;
            case "eglChooseConfig": return configs((EGLConfig[]) a[2], (int) a[3], (int[]) a[4]);
            case "eglGetConfigs": return configs((EGLConfig[]) a[1], (int) a[2], (int[]) a[3]);
            case "eglGetConfigAttrib": ((int[]) a[3])[0] = configAttrib((int) a[2]); return true;
            default: return plain(p, m, a);
        }
    });

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    static boolean configs(EGLConfig[] configs, int size, int[] num) {
        if (configs != null && size > 0) configs[0] = CONFIG;
        if (num != null) num[0] = 1;
        return true;
    }

    static int configAttrib(int attrib) {
        switch (attrib) {
            case EGL10.EGL_RED_SIZE: case EGL10.EGL_BLUE_SIZE: return 5;
            case EGL10.EGL_GREEN_SIZE: return 6;
            case EGL10.EGL_DEPTH_SIZE: return 24;
            case EGL10.EGL_STENCIL_SIZE: return 8;
            default: return 0;
        }
    }

    static String glString(int name) {
        switch (name) {
            case GL10.GL_VERSION: return "OpenGL ES 2.0";
            case GL10.GL_VENDOR: return "Robolectric";
            case GL10.GL_RENDERER: return "device stand-in";
            default: return "";
        }
    }

    /** Object's methods by identity; other calls succeed: true, 0 or null. */
    static Object plain(Object proxy, java.lang.reflect.Method m, Object[] a) {
        switch (m.getName()) {
            case "equals": if (m.getParameterCount() == 1) return proxy == a[0]; break;
            case "hashCode": if (m.getParameterCount() == 0) return System.identityHashCode(proxy); break;
            case "toString": if (m.getParameterCount() == 0) return m.getDeclaringClass().getSimpleName() + " stand-in"; break;
        }
        Class<?> type = m.getReturnType();
        return type == boolean.class ? (Object) true : type == int.class ? (Object) 0 : type == float.class ? (Object) 0f : null;
    }
}
