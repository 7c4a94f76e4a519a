/*
 * Moves a textured quad in a straight line at a constant velocity once a random trigger activates
 * it, and sends it back to its start when it passes x = 2. Set_All fixes the start point and
 * velocity. Start rolls the trigger, Move steps only while active, and Reset_If restores the start
 * and deactivates the cloud. Draw translates by the current position.
 */
package melvaro.battleship;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

class Cloud_Anim {
	
	float _pos_x_start;
	float _pos_y_start;
	
	float _ang_start;
	float _r_start;
	
	float _pos_x;
	float _pos_y;
	
	float _ang;
	float _r;
	
	float _vx;
	float _vy;
	
	float _vang;
	
	boolean _activated = false;
	
	Quad _quad = new Quad();
		
	int _texture_ID;
	
	/* constructor */
	public Cloud_Anim(float width, float height, int texture_ID) {
		_quad.Init(width, height);
		_texture_ID = texture_ID;
	}
	
	/**
	 * Replaces the quad instead of reinitialising it, and keeps the texture ID.
	 */
	public void Resize(float width, float height) {
		_quad = new Quad();
		_quad.Init(width, height);
	}
	
	/* implement movement */
	public void Move() {
		if (_activated) {
			_pos_x = _pos_x + _vx;
			_pos_y = _pos_y + _vy;
		}
	}
	
	/* initialize movement */
	public void Set_All(float pos_x, float pos_y, float vx, float vy) {
		_pos_x = pos_x;
		_pos_y = pos_y;
		_pos_x_start = pos_x;
		_pos_y_start = pos_y;
		_vx = vx;
		_vy = vy;
	}
	
	/* draw the object */
	public void Draw(GL10 gl, int[] textures) {
		gl.glLoadIdentity(); 
		gl.glTranslatef(-1, -1, 0.0f);
		gl.glTranslatef(_pos_x, _pos_y, 0.0f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[_texture_ID]);
		_quad.Draw(gl, textures);
	}
	
	/* start the movement with a 1 in chance probability */
	public void Start(int chance) {
		if (!_activated) {
			Random ran = new Random(); 
			
			// nextInt(chance) yields 0 to chance-1, so with chance 50 each call activates with
			// probability 1/50; chance must be positive.
			int test = ran.nextInt(chance);
			if (test == 0) {
				_activated = true;
			}
		}
	}
	
	/* stop the movement */
	public void Stop() {
		_activated = false;
	}
	
	/* reset if out of bounds */
	public void Reset_If() {
		if (_pos_x > 2.0) {
			_pos_x = _pos_x_start;
			_pos_y = _pos_y_start;
			Stop();
		}
	}
	
}
