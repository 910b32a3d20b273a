// Fragment shader for materials without ShadowStrengthAttribute: the diffuse colour times the
// vertex colour, written premultiplied for the GL_ONE, GL_ONE_MINUS_SRC_ALPHA blending.
#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;

#ifdef diffuseColorFlag
uniform vec4 u_diffuseColor;
#endif
#ifdef blendedFlag
uniform float u_opacity;
#endif

void main() {
	vec4 color = v_color;
#ifdef diffuseColorFlag
	color *= u_diffuseColor;
#endif
#ifdef blendedFlag
	color.a *= u_opacity;
#endif
	gl_FragColor = vec4(color.rgb * color.a, color.a);
}
