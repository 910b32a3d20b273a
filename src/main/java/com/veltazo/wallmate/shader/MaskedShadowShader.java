/*
 * Extends the libGDX DefaultShader so that material attributes pick shadow uniforms and stencil
 * masking per draw. render reads four optional attributes: ShadowStrengthAttribute supplies
 * u_shadowStrength and u_shadowSize, a MaskAttribute renderable writes 1 into a freshly cleared
 * stencil buffer, and a later MaskedAttribute renderable is drawn only where the stencil is 1. The
 * static maskActive and lastMaskId carry that state across draws and across all instances, so draw
 * order decides what each renderable is clipped to; a renderable with neither mask attribute turns
 * masking off again.
 */
package com.veltazo.wallmate.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g3d.Attribute;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.Renderable;
import com.badlogic.gdx.graphics.g3d.shaders.BaseShader;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;

public class MaskedShadowShader extends DefaultShader {
    /**
     * Shared by all instances; true from a mask draw until a plain renderable or a mask with
     * another mesh part id.
     */
    public static boolean maskActive = false;
    /**
     * Mesh part id of the mask that last set up the stencil.
     */
    static String lastMaskId = "";
    /**
     * Written in render only when the material carries a ShadowStrengthAttribute.
     */
    protected final int shadowStrengthLocation  = this.register(new BaseShader.Uniform("u_shadowStrength"));
    protected final int shadowSizeLocation  = this.register(new BaseShader.Uniform("u_shadowSize"));

    Vector3 tmpVector = new Vector3();

    public MaskedShadowShader (Renderable renderable, DefaultShader.Config config) {
        super(renderable, config);
    }

    @Override
    public void init() {
        super.init();

    }

    @Override
    public boolean canRender(Renderable renderable) {
        return super.canRender(renderable);
    }

    @Override
    public void render(Renderable renderable, Attributes combinedAttributes) {
        ShadowStrengthAttribute shadowStrengthAttribute = (ShadowStrengthAttribute)renderable.material.get(ShadowStrengthAttribute.type);
        MaskAttribute maskAttribute = (MaskAttribute)renderable.material.get(MaskAttribute.type);
        MaskedAttribute maskedAttribute = (MaskedAttribute)renderable.material.get(MaskedAttribute.type);
        ActiveMaskAttribute activeMaskAttribute = (ActiveMaskAttribute)renderable.material.get(ActiveMaskAttribute.type);
        if(shadowStrengthAttribute != null) {
            set(shadowStrengthLocation, shadowStrengthAttribute.strength);
            set(shadowSizeLocation, shadowStrengthAttribute.size);
        }
        renderable.worldTransform.getTranslation(tmpVector);
        // A plain renderable ends any active mask: stencil test off, all colour channels on.
        // Depth writes go back on here too: the mask turned them off past the render context's
        // cache, which still holds them as on and so never restores them.
        if(maskAttribute == null && maskedAttribute == null) {
            Gdx.gl20.glDisable(GL20.GL_STENCIL_TEST);
            maskActive = false;
            Gdx.gl20.glColorMask( true,  true,  true,  true);
            Gdx.gl20.glDepthMask(true);
        } else if(maskAttribute != null && ! renderable.meshPart.id.equals(lastMaskId)) {
            Gdx.gl20.glDisable(GL20.GL_STENCIL_TEST);
            maskActive = false;
            Gdx.gl20.glColorMask( true,  true,  true,  true);
        }
        if(maskAttribute != null && ! maskActive) {
            if(activeMaskAttribute == null) {
                // Without ActiveMaskAttribute the mask only writes stencil values and adds no
                // colour.
                Gdx.gl20.glColorMask( false,  false,  false,  false);
            } else {
                Gdx.gl20.glColorMask( true,  true,  true,  true);
            }
            Gdx.gl20.glEnable(GL20.GL_STENCIL_TEST);
            Gdx.gl20.glStencilFunc(GL20.GL_ALWAYS, 1, 0xFF);
            // Stencil op order is fail, depth-fail, pass, so 1 is written only where the mask's
            // fragments pass the depth test.
            Gdx.gl20.glStencilOp(GL20.GL_KEEP, GL20.GL_KEEP, GL20.GL_REPLACE);
            // The write mask is opened before the clear, since glClear only touches stencil bits
            // the write mask allows, and a masked draw leaves it at 0x00.
            Gdx.gl20.glStencilMask(0xFF);
            // Depth writes stay off so the mask does not hide what is drawn after it.
            Gdx.gl20.glDepthMask(false);
            Gdx.gl20.glClear(GL20.GL_STENCIL_BUFFER_BIT);
            lastMaskId = renderable.meshPart.id;
            maskActive = true;
        } else if(maskedAttribute != null && maskActive) {
            Gdx.gl20.glColorMask( true,  true,  true,  true);
            Gdx.gl20.glStencilFunc(GL20.GL_EQUAL, 1, 0xFF);
            // Stencil writes stop, so several masked renderables can share the same mask.
            Gdx.gl20.glStencilMask(0x00);
            Gdx.gl20.glDepthMask(true);
        }
        super.render(renderable, combinedAttributes);
    }

    public static class ShadowStrengthAttribute extends Attribute {

        public final static long type = register("ShadowStrength");

        public float strength;
        public float size;

        public ShadowStrengthAttribute (float strength, float size) {
            super(type);
            this.strength = strength;
            this.size = size;
        }

        @Override
        public Attribute copy () {
            return new ShadowStrengthAttribute(strength, size);
        }

        @Override
        protected boolean equals(Attribute other){
            // Equality, like compareTo, looks only at strength; size does not take part.
            return ((ShadowStrengthAttribute)other).strength == this.strength;
        }

        @Override
        public int compareTo (Attribute o) {
            if (super.type != o.type)
                return super.type < o.type ? -1 : 1;
            final float diff = this.strength - ((ShadowStrengthAttribute)o).strength;
            // isEqual allows a small tolerance, so strengths 0.5 and 0.5000001 order as equal;
            // otherwise the sign of diff decides.
            return MathUtils.isEqual(this.strength, ((ShadowStrengthAttribute)o).strength) ? 0 : (diff < 0 ? -1 : 1);
        }

    }

    public static class MaskAttribute extends Attribute {

        public final static long type = register("Mask");

        public MaskAttribute () {
            super(type);
        }

        @Override
        public Attribute copy () {
            return new MaskAttribute();
        }

        @Override
        public int compareTo (Attribute o) {
            if (super.type != o.type)
                return super.type < o.type ? -1 : 1;
            // Mask attributes carry no data, so any two compare equal.
            return 0;
        }

    }

    public static class ActiveMaskAttribute extends Attribute {

        public final static long type = register("ActiveMask");

        public ActiveMaskAttribute () {
            super(type);
        }

        @Override
        public Attribute copy () {
            return new ActiveMaskAttribute();
        }

        @Override
        public int compareTo (Attribute o) {
            if (super.type != o.type)
                return super.type < o.type ? -1 : 1;
            return 0;
        }

    }

    public static class MaskedAttribute extends Attribute {

        public final static long type = register("Masked");
        public String maskName = null;

        public MaskedAttribute (String maskName) {
            super(type);
            this.maskName = maskName;
        }

        @Override
        public Attribute copy () {
            return new MaskedAttribute(maskName);
        }

        @Override
        public int compareTo (Attribute o) {
            if (super.type != o.type)
                return super.type < o.type ? -1 : 1;
            return 0;
        }

    }

}
