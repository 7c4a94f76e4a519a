/*
 * Draws a looping sprite animation. One Quad is drawn with a different texture per frame, taken
 * from consecutive slots of the textures array starting at _texture_ID. Animate advances the slot
 * that Draw binds.
 */
package melvaro.battleship;

import javax.microedition.khronos.opengles.GL10;

class Anim_Quad {
	
	Quad _quad;
	
	int _curr_frame = 0;
	int _max_frames;
	
	int _texture_ID;
	
	/* init quad */
	public Anim_Quad(Quad quad, int max_frames, int texture_ID) {
		_max_frames = max_frames;
		_texture_ID = texture_ID;
		_quad = quad;
	}
	
	/* set position of quad */
	public void Set_Pos(int pos_x, int pos_y, int pos_z) {
		_quad.Set_Pos(pos_x, pos_y);
		_quad._internal_pos = true;
	}
	
	/* go one frame further (or reset) */
	public void Animate() {
		// Wraps to 0 on reaching _max_frames, so with 4 frames the bound slots run 0, 1, 2, 3, 0
		// past _texture_ID.
		_curr_frame = _curr_frame + 1;
		if (_curr_frame == _max_frames) {
			_curr_frame = 0;
		}
	}
	
	/* draw the current frame */
	public void Draw(GL10 gl, int[] textures) {
		gl.glLoadIdentity(); 
		gl.glTranslatef(-1, -1, 0.0f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[_texture_ID + _curr_frame]);
		_quad.Draw(gl, textures);		
	}
}
