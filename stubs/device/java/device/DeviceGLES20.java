// Stands in (test class path only) for the device's OpenGL ES 2.0 driver behind android.opengl.GLES20, whose natives
// Robolectric answers with 0/null. A Robolectric shadow answering what libGDX's ShaderProgram, Mesh, buffer objects,
// Texture, SpriteBatch, ModelBatch/DefaultShader, FrameBuffer and ScreenUtils ask of the driver: shaders compile and
// link, object ids are handed out, a program's active attributes/uniforms are those declared in its shaders' sources.
// Of drawing only glClear's colour is kept: read-back pixels (glReadPixels, RGBA bytes) are the last clear colour. Registered in src/test/resources/robolectric.properties (shadows=).
package device;

import android.opengl.GLES20;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class DeviceGLES20 extends ShadowGLES20 {
    private static final Pattern DECLARATION =
            Pattern.compile("\\b(attribute|uniform)\\s+(?:(?:lowp|mediump|highp)\\s+)?(\\w+)\\s+([^;]+);");
    private static final Pattern NAME = Pattern.compile("(\\w+)\\s*(?:\\[\\s*(\\d+)\\s*\\])?");
    private static final List<String> TYPES = List.of("float", "vec2", "vec3", "vec4", "int", "ivec2", "ivec3", "ivec4",
            "bool", "bvec2", "bvec3", "bvec4", "mat2", "mat3", "mat4", "sampler2D", "samplerCube");
    private static final int[] TYPE_IDS = {0x1406, 0x8B50, 0x8B51, 0x8B52, 0x1404, 0x8B53, 0x8B54, 0x8B55,
            0x8B56, 0x8B57, 0x8B58, 0x8B59, 0x8B5A, 0x8B5B, 0x8B5C, 0x8B5E, 0x8B60};

    /** One active attribute or uniform: name, GL type and array size. */
    private static final class Variable {
        final String name;
        final int type;
        final int size;

        Variable(String name, int type, int size) {
            this.name = name;
            this.type = type;
            this.size = size;
        }
    }

    private static final AtomicInteger ids = new AtomicInteger(1);
    private static final Map<Integer, String> sources = new ConcurrentHashMap<>();
    private static final Map<Integer, List<Integer>> attached = new ConcurrentHashMap<>();
    private static final Map<Integer, List<Variable>> attributes = new ConcurrentHashMap<>();
    private static final Map<Integer, List<Variable>> uniforms = new ConcurrentHashMap<>();
    private static volatile byte[] clearColor = new byte[4];
    private static volatile byte[] colorBuffer = new byte[4];

    @Resetter
    public static void reset() {
        sources.clear();
        attached.clear();
        attributes.clear();
        uniforms.clear();
        clearColor = colorBuffer = new byte[4];
    }

    @Implementation
    protected static void glClearColor(float red, float green, float blue, float alpha) {
        float[] rgba = {red, green, blue, alpha};
        byte[] color = new byte[4];
        for (int i = 0; i < 4; i++) color[i] = (byte) Math.round(Math.max(0, Math.min(1, rgba[i])) * 255);
        clearColor = color;
    }

    @Implementation
    protected static void glClear(int mask) {
        if ((mask & GLES20.GL_COLOR_BUFFER_BIT) != 0) colorBuffer = clearColor;
    }

    @Implementation
    protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
        ByteBuffer out = (ByteBuffer) pixels;
        // The x, y, format and type arguments are ignored: every pixel is the last cleared colour
        // as four bytes, and the buffer's position does not move, while a driver returns the
        // framebuffer's own pixels.
        for (int i = 0; i < width * height * 4; i++) out.put(out.position() + i, colorBuffer[i % 4]);
    }

    @Implementation
    protected static void glGenBuffers(int n, int[] buffers, int offset) {
        for (int i = 0; i < n; i++) buffers[offset + i] = ids.getAndIncrement();
    }

    @Implementation
    protected static void glGenRenderbuffers(int n, int[] renderbuffers, int offset) {
        glGenBuffers(n, renderbuffers, offset);
    }

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_VERSION: return "OpenGL ES 2.0";
            case GLES20.GL_VENDOR: return "Robolectric";
            case GLES20.GL_RENDERER: return "device stand-in";
            case GLES20.GL_SHADING_LANGUAGE_VERSION: return "OpenGL ES GLSL ES 1.00";
            default: return "";
        }
    }

    @Implementation
    protected static void glGetIntegerv(int pname, IntBuffer params) {
        switch (pname) {
            case GLES20.GL_MAX_TEXTURE_IMAGE_UNITS: case GLES20.GL_MAX_VERTEX_ATTRIBS: params.put(params.position(), 16); break;
            case GLES20.GL_MAX_TEXTURE_SIZE: case GLES20.GL_MAX_RENDERBUFFER_SIZE: params.put(params.position(), 4096); break;
            default: params.put(params.position(), 0);
        }
    }

    @Implementation
    protected static void glShaderSource(int shader, String string) {
        sources.put(shader, string);
    }

    @Implementation
    protected static void glAttachShader(int program, int shader) {
        attached.computeIfAbsent(program, p -> new ArrayList<>()).add(shader);
    }

    /**
     * Every declaration in an attached shader's source counts as active, used or not, even one
     * inside a comment, while a driver lists only the variables the linked program uses.
     */
    @Implementation
    protected static void glLinkProgram(int program) {
        List<Variable> attribs = new ArrayList<>(), unis = new ArrayList<>();
        for (int shader : attached.getOrDefault(program, List.of())) {
            Matcher m = DECLARATION.matcher(sources.getOrDefault(shader, ""));
            while (m.find()) {
                List<Variable> into = m.group(1).equals("attribute") ? attribs : unis;
                int type = TYPES.indexOf(m.group(2)) < 0 ? 0 : TYPE_IDS[TYPES.indexOf(m.group(2))];
                for (String part : m.group(3).split(",")) {
                    Matcher n = NAME.matcher(part.trim());
                    if (n.lookingAt() && find(into, n.group(1)) < 0)
                        into.add(new Variable(n.group(1), type, n.group(2) == null ? 1 : Integer.parseInt(n.group(2))));
                }
            }
        }
        attributes.put(program, attribs);
        uniforms.put(program, unis);
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        // Every shader compiles whatever its source, and any other parameter reads 0, while a
        // driver reports the compiler's actual result.
        params.put(params.position(), pname == GLES20.GL_COMPILE_STATUS ? 1 : 0);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        int value = 0;
        if (pname == GLES20.GL_LINK_STATUS || pname == GLES20.GL_VALIDATE_STATUS) value = 1;
        if (pname == GLES20.GL_ACTIVE_ATTRIBUTES) value = attributes.getOrDefault(program, List.of()).size();
        if (pname == GLES20.GL_ACTIVE_UNIFORMS) value = uniforms.getOrDefault(program, List.of()).size();
        params.put(params.position(), value);
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }

    @Implementation
    protected static void glGetActiveAttrib(int program, int index, int bufsize, int[] length, int lengthOffset,
            int[] size, int sizeOffset, int[] type, int typeOffset, byte[] name, int nameOffset) {
        active(attributes.get(program).get(index), bufsize, length, lengthOffset, size, sizeOffset, type, typeOffset, name, nameOffset);
    }

    @Implementation
    protected static void glGetActiveUniform(int program, int index, int bufsize, int[] length, int lengthOffset,
            int[] size, int sizeOffset, int[] type, int typeOffset, byte[] name, int nameOffset) {
        active(uniforms.get(program).get(index), bufsize, length, lengthOffset, size, sizeOffset, type, typeOffset, name, nameOffset);
    }

    @Implementation
    protected static int glGetAttribLocation(int program, String name) {
        return find(attributes.getOrDefault(program, List.of()), name);
    }

    @Implementation
    protected static int glGetUniformLocation(int program, String name) {
        return find(uniforms.getOrDefault(program, List.of()), name);
    }

    private static int find(List<Variable> variables, String name) {
        // Only a trailing "[0]" is stripped, so an element name such as "u[2]" gives -1, while a
        // driver gives each array element a location.
        String bare = name.replaceFirst("\\[0\\]$", "");
        for (int i = 0; i < variables.size(); i++) if (variables.get(i).name.equals(bare)) return i;
        return -1;
    }

    private static void active(Variable v, int bufsize, int[] length, int lengthOffset, int[] size, int sizeOffset,
            int[] type, int typeOffset, byte[] name, int nameOffset) {
        String reported = v.size > 1 ? v.name + "[0]" : v.name;
        byte[] bytes = reported.getBytes();
        int n = Math.min(bytes.length, bufsize - 1);
        System.arraycopy(bytes, 0, name, nameOffset, n);
        length[lengthOffset] = n;
        size[sizeOffset] = v.size;
        type[typeOffset] = v.type;
    }
}
