// Shared vertex shader for the scene (ShadowShaderProvider). DefaultShader puts its #define
// prefix (positionFlag, colorFlag, diffuseColorFlag, blendedFlag ...) in front of this text.
attribute vec3 a_position;
#ifdef colorFlag
attribute vec4 a_color;
#endif

uniform mat4 u_projViewTrans;
uniform mat4 u_worldTrans;

varying vec4 v_color;

void main() {
#ifdef colorFlag
	v_color = a_color;
#else
	v_color = vec4(1.0);
#endif
	gl_Position = u_projViewTrans * u_worldTrans * vec4(a_position, 1.0);
}
