package com.veltazo.wallmate;

import com.badlogic.gdx.backends.android.AndroidGL20;

import java.nio.Buffer;
import java.nio.IntBuffer;

/**
 * libGDX core 1.9.14 calls glGetActiveAttrib/glGetActiveUniform with two IntBuffers; the 1.9.10
 * Android backend only has the Buffer forms. Installed with graphics.setGL20 after initialize.
 */
public class AndroidGL20Compat extends AndroidGL20 {

    @Override
    public String glGetActiveAttrib(int program, int index, IntBuffer size, IntBuffer type) {
        return glGetActiveAttrib(program, index, size, (Buffer) type);
    }

    @Override
    public String glGetActiveUniform(int program, int index, IntBuffer size, IntBuffer type) {
        return glGetActiveUniform(program, index, size, (Buffer) type);
    }
}
