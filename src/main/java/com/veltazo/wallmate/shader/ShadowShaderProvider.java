/*
 * Hands out a MaskedShadowShader for each renderable, built from shadow-frag.glsl when the
 * material carries a ShadowStrengthAttribute and from flat-frag.glsl otherwise, both paired with
 * vert.glsl.
 */
package com.veltazo.wallmate.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.Shader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;

public class ShadowShaderProvider extends DefaultShaderProvider {

    /**
     * Shader sources are read from internal files when the provider is constructed, so Gdx.files
     * must already be available.
     */
    DefaultShader.Config shadowConfig =
            new DefaultShader.Config(Gdx.files.internal("shaders/vert.glsl").readString(),
            Gdx.files.internal("shaders/shadow-frag.glsl").readString());
    DefaultShader.Config flatConfig =
            new DefaultShader.Config(Gdx.files.internal("shaders/vert.glsl").readString(),
                    Gdx.files.internal("shaders/flat-frag.glsl").readString());

    /**
     * createShader builds from shadowConfig or flatConfig, not from this config.
     */
    public ShadowShaderProvider(DefaultShader.Config config) {
        super(config);
    }

    @Override
    protected Shader createShader(Renderable renderable) {
        if(renderable.material.has(MaskedShadowShader.ShadowStrengthAttribute.type)) {
            return new MaskedShadowShader(renderable, shadowConfig);
        }
        return new MaskedShadowShader(renderable, flatConfig);
    }
}
