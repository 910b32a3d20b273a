// Fragment shader for materials with ShadowStrengthAttribute. The mesh builders make the outline
// vertices opaque white and the outer ring transparent, so v_color.a runs from 1 at the shape's
// edge to 0 at the ring's outer edge. The diffuse colour stays opaque down to u_shadowSize and
// fades out below it; u_shadowStrength darkens the faded part into a shadow. Output is
// premultiplied for the GL_ONE, GL_ONE_MINUS_SRC_ALPHA blending.
#ifdef GL_ES
precision mediump float;
#endif

varying vec4 v_color;

uniform float u_shadowStrength;
uniform float u_shadowSize;
#ifdef diffuseColorFlag
uniform vec4 u_diffuseColor;
#endif
#ifdef blendedFlag
uniform float u_opacity;
#endif

void main() {
	vec4 color = vec4(1.0);
#ifdef diffuseColorFlag
	color *= u_diffuseColor;
#endif
#ifdef blendedFlag
	color.a *= u_opacity;
#endif
	float fill = smoothstep(0.0, u_shadowSize, v_color.a) * color.a;
	float shadow = (1.0 - fill) * v_color.a * u_shadowStrength * color.a;
	gl_FragColor = vec4(color.rgb * fill, fill + shadow);
}
