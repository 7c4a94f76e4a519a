/*
 * Animates a gull image that drifts by a fixed velocity each step while turning on a circle of
 * radius _r. Start switches it on at random, then Move and Animate advance position, angle and
 * frame on each call, and Draw renders the current frame. Reset_If returns it to its Set_All start
 * once it leaves the area, and Stop freezes it.
 */
package melvaro.battleship;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

class Seagull_Anim {
	// Texture.
	int _texture_ID;
	int curr_frame;
	int num_frames;
	boolean _activated;
	
	// Image.
	Quad _quad;
	
	// Coordinates.
	float _pos_x;
	float _pos_y;
	float _r;
	float _ang;
	
	float _pos_x_start;
	float _pos_y_start;
	float _r_start;
	float _ang_start;
	
	// Velocities.
	float _vx;
	float _vy;
	float _vang;
	
	
	public Seagull_Anim(float width, float height, int texture_ID) {
		curr_frame = 0;
		// Frames use consecutive texture slots, _texture_ID through _texture_ID + 33, wrapping
		// back to 0 in Animate.
		num_frames = 34;
		
		_activated = false;
		
		_quad = new Quad();
		_quad.Init(width, height);
		
		_texture_ID = texture_ID;
	}
	
	
	public void Resize(float width, float height) {
		_quad = new Quad();
		_quad.Init(width, height);
	}
	
	
	public void Move() {
		// Move in proper direction.
		if (_activated) {
			_pos_x += _vx;
			_pos_y += _vy;
			_ang += _vang;
		}
	}
	
	
	public void Set_All(float pos_x, float pos_y, float ang, float r, float vx, float vy, float vang) {
		_pos_x = pos_x;
		_pos_y = pos_y;
		
		_pos_x_start = pos_x;
		_pos_y_start = pos_y;
		
		_r = r;
		_r_start = r;
		_ang = ang;
		_ang_start = ang;
		
		_vx = vx;
		_vy = vy;
		_vang = vang;
	}
	
	
	public void Animate() {
		if (_activated) {
			curr_frame++;
			if (curr_frame >= num_frames)
				curr_frame = 0;
		}
	}
	
	
	public void Draw(GL10 gl, int texture[]) {
		gl.glLoadIdentity();
		
		gl.glTranslatef(-1, -1, 0.0f);
		gl.glTranslatef(_pos_x, _pos_y, 0.0f);
		// Rotating about -z and then shifting by -_r puts the quad _r from the centre point, so a
		// changing _ang swings it around that point.
		gl.glRotatef(_ang, 0, 0, -1);
		gl.glTranslatef(-_r, 0.0f, 0.0f);
		// The Quad keeps texture ID -1, so this binding is the one its Draw uses.
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[_texture_ID + curr_frame]);
		
		_quad.Draw(gl, texture);
	}
	
	
	public void Start(int chance) {
		if (!_activated) {
			// Check if changed states.
			Random ran = new Random();
			// nextInt needs chance above 0; with chance 100 each call switches the gull on with
			// probability 1 in 100.
			int test = ran.nextInt(chance);
			if (test == 0) _activated = true;
		}
	}
	
	
	public void Stop() {
		_activated = false;
	}
	
	
	public void Reset_If() {
		// The bounds -1 to 2.5 are widened by _r; position and angle go back to their Set_All
		// values while the velocities are kept.
		if (_pos_x + _r > 2.5 || _pos_x - _r < -1 || _pos_y + _r > 2.5 || _pos_y - _r < -1) {
			_pos_x = _pos_x_start;
			_pos_y = _pos_y_start;
			_ang = _ang_start;
		}
	}
}
