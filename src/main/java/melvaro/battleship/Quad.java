/*
 * Draws a textured rectangle with OpenGL ES 1.x. Init builds direct vertex, index and
 * texture-coordinate buffers for a width-by-height quad with one corner at the origin; Draw
 * enables blending and issues two triangles at the stored offset; Click tests a point against the
 * same rectangle. Init must run before Draw, since the buffers are only created there.
 */
package melvaro.battleship;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

class Quad {
	// Buffers.
	FloatBuffer _vertexBuffer;
	ShortBuffer _indexBuffer;
	FloatBuffer _textBuffer;
	
	// Size. 
	float _width;
	float _height;
	
	// Position
	float _pos_x;
	float _pos_y;
	boolean _internal_pos;
	
	// Texture.
	int _texture_ID;
	
	
	
	public void Init(float width, float height) {
		_width = width;
		_height = height;
		_pos_x = 0;
		_pos_y = 0;
		// -1 means no texture of its own, so Draw keeps whatever texture the caller bound, as
		// Seagull_Anim does.
		_texture_ID = -1;
		_internal_pos = false;
		
		// Create vertex buffer.
		final float[] vertices = new float[] {
			0.0f, 0.0f, 0.0f,
			0.0f, _height, 0.0f,
			_width, _height, 0.0f,
			_width, 0.0f, 0.0f,
		};
		// The GL pointer calls read direct buffers in native byte order; at 4 bytes per float, 12
		// floats take 48 bytes.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		_vertexBuffer = vbb.asFloatBuffer();
		
		
		// Create index buffer.
		final short[] indices = new short[] { 0, 1, 2, 2, 3, 0 };
		final int indicesLength = indices.length;
		// At 2 bytes per short, 6 indices take 12 bytes and draw the triangles 0-1-2 and 2-3-0.
		ByteBuffer ibb = ByteBuffer.allocateDirect(indicesLength * 2);
		ibb.order(ByteOrder.nativeOrder());
		_indexBuffer = ibb.asShortBuffer();
		
		
		// Create texture buffer.
		final float[] textures = new float[] {
			0.0f, 1.0f,
			0.0f, 0.0f,
			1.0f, 0.0f,
			1.0f, 1.0f,
		};
		ByteBuffer tbb = ByteBuffer.allocateDirect(textures.length * 4);
		tbb.order(ByteOrder.nativeOrder());
		_textBuffer = tbb.asFloatBuffer();
		
		// Initialize buffer.
		_vertexBuffer.put(vertices);
		_indexBuffer.put(indices);
		_textBuffer.put(textures);

		// Rewind buffers.
		_vertexBuffer.position(0);
		_indexBuffer.position(0);
		_textBuffer.position(0);
	}
	
	
	public void Set_Pos(float pos_x, float pos_y) {
		_pos_x = pos_x;
		_pos_y = pos_y;
	}
	
	
	public void Draw(GL10 gl, int texture[]) {
		// Set texture.
		if(_texture_ID != -1)
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[_texture_ID]);
		
		// Blend function.
		gl.glEnable(GL10.GL_BLEND);
		// GL_ONE with GL_ONE_MINUS_SRC_ALPHA is premultiplied-alpha blending.
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		
		// Texture coords buffer.
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, _textBuffer);
		
		// Internal position correction.
		if (_internal_pos) {
			gl.glLoadIdentity();
			gl.glTranslatef(-1, -1, 0.0f);
		}
		
		// Move to position.
		gl.glTranslatef(_pos_x, _pos_y, 0.0f);
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, _vertexBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, 6, GL10.GL_UNSIGNED_SHORT, _indexBuffer);
	}
	
	
	/**
	 * cy is flipped as 2 - cy so a touch measured down from the top compares with positions
	 * measured upward; bounds are strict, so an edge point misses. With _pos_y 0.5, height 0.2 and
	 * cy 1.4, 2 - cy is 0.6, a hit.
	 */
	public boolean Click(float cx, float cy) {
		if (cx > _pos_x &&  cx < _pos_x + _width &&
			2-cy > _pos_y && 2-cy < _pos_y + _height) return true;
			
		else return false;
	}
	
}
