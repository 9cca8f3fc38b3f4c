/*
 * Draws the latest I420 frame on the GL thread. onFrame copies the three planes into private
 * buffers under frameLock, and YuvRenderer.onDrawFrame uploads them under the same lock as three
 * luminance textures before drawing one full-texture quad. The fragment shader turns each Y, U, V
 * sample into RGB, first shifting U and V down by 0.5 so a byte of 128 adds no colour. Each draw
 * clears the whole view in clearColor, narrows the viewport to the largest centred rectangle with
 * the frame's aspect ratio, and reports that rectangle to renderPostionCallBack. Drawing happens
 * only on requestRender or a surface change, not continuously.
 */
package com.taltavik.rvs.viewer.ui;

import android.content.Context;
import android.opengl.GLES20;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The media view drawn with OpenGL ES 2: the I420 frame in three textures, converted to RGB by
 * the shader, fitted into the view with its aspect ratio kept.
 */
public class GLMediaView extends AbstractMediaView {
    /**
     * Passes each vertex position through unchanged and hands its texture coordinate on to the
     * fragment shader.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 aPos;attribute vec2 aTex;varying vec2 vTex;"
                    + "void main(){gl_Position=aPos;vTex=aTex;}";
    /**
     * Samples the same coordinate in all three planes and reads only the red channel, since a
     * GL_LUMINANCE texture repeats its byte into r, g and b. The half-size chroma textures are
     * stretched over the quad by the sampler, so no coordinate scaling is needed.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;varying vec2 vTex;uniform sampler2D texY;uniform sampler2D texU;uniform sampler2D texV;"
                    + "void main(){float y=texture2D(texY,vTex).r;float u=texture2D(texU,vTex).r-0.5;float v=texture2D(texV,vTex).r-0.5;"
                    + "gl_FragColor=vec4(y+1.402*v,y-0.344*u-0.714*v,y+1.772*u,1.0);}";
    /**
     * Four triangle-strip vertices, each laid out as x, y, s, t, which is the 16-byte stride used
     * in onDrawFrame. The bottom-left corner (-1,-1) takes t = 1, so texture row 0, the first row
     * of each plane, lands at the top of the screen and the picture is not upside down.
     */
    private static final float[] QUAD = {
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f,
    };

    /**
     * Guards the plane buffers and the frame size, which onFrame writes on the caller's thread and
     * onDrawFrame reads on the GL thread.
     */
    private final Object frameLock = new Object();
    /**
     * Reused between frames and replaced only when the pixel count changes. frameY stays null
     * until the first frame, and until then onDrawFrame draws only the background.
     */
    private byte[] frameY, frameU, frameV;
    private int frameWidth, frameHeight;
    /**
     * Replaced as a whole array, never changed in place, so the GL thread, which reads it once per
     * frame, never sees a half-updated colour.
     */
    private volatile float[] clearColor = {0f, 0f, 0f, 1f};

    public GLMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come before setRenderer, which starts the GL thread that creates the context with
        // this client version.
        setEGLContextClientVersion(2);
        setRenderer(new YuvRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The components are in 0..1, as glClearColor takes them. requestRender redraws at once,
     * including when no frame has arrived yet.
     */
    public void setBackgroundColor(float red, float green, float blue, float alpha) {
        clearColor = new float[]{red, green, blue, alpha};
        requestRender();
    }

    /**
     * Copies under frameLock so a draw never uploads a half-written frame. Y takes width*height
     * bytes and each chroma plane a quarter of that, e.g. 640x480 gives 307200 and 76800 bytes, so
     * the incoming arrays must be at least that long. Reallocation depends on the Y length only:
     * 640x480 followed by 480x640 reuses the same arrays while the new width and height are still
     * stored.
     */
    @Override
    protected void onFrame(byte[] y, byte[] u, byte[] v, int width, int height) {
        synchronized (frameLock) {
            if (frameY == null || frameY.length != width * height) {
                frameY = new byte[width * height];
                frameU = new byte[width * height / 4];
                frameV = new byte[width * height / 4];
            }
            System.arraycopy(y, 0, frameY, 0, frameY.length);
            System.arraycopy(u, 0, frameU, 0, frameU.length);
            System.arraycopy(v, 0, frameV, 0, frameV.length);
            frameWidth = width;
            frameHeight = height;
        }
    }

    /**
     * Runs on the GL thread. Its program and textures belong to the EGL context, so
     * onSurfaceCreated builds them again each time that context is created.
     */
    private class YuvRenderer implements Renderer {
        private final int[] textures = new int[3];
        /**
         * A direct buffer in native byte order, as glVertexAttribPointer needs for client-side
         * arrays. Its position is set to 0 or 2 to select the x,y pair or the s,t pair of each
         * vertex.
         */
        private final FloatBuffer quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(QUAD);
        private int program;
        private int viewWidth, viewHeight;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // GL objects are created here and not in the constructor because GL calls need this
            // thread's current context.
            program = GLES20.glCreateProgram();
            GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(program);
            GLES20.glGenTextures(3, textures, 0);
            // ES 2 accepts non-power-of-two textures only with CLAMP_TO_EDGE wrapping and no
            // mipmaps. That is why both wrap modes are clamped and the minifying filter is plain
            // LINEAR, which sizes such as 640x480 rely on.
            for (int texture : textures) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            }
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The size is only stored here. onDrawFrame sets the viewport itself on every draw
            // because it narrows it to the picture's rectangle after clearing.
            viewWidth = width;
            viewHeight = height;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Read once into a local so all four components come from the same array, even if
            // setBackgroundColor runs meanwhile.
            float[] color = clearColor;
            // Resets the viewport, which the previous draw left narrowed to the picture's
            // rectangle.
            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            GLES20.glClearColor(color[0], color[1], color[2], color[3]);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            int width, height;
            synchronized (frameLock) {
                // Before the first frame only the background is shown.
                if (frameY == null) {
                    return;
                }
                width = frameWidth;
                height = frameHeight;
                // The uploads stay inside the lock so onFrame cannot overwrite a plane while
                // glTexImage2D reads it. The chroma planes are half the width and half the height.
                upload(0, frameY, width, height);
                upload(1, frameU, width / 2, height / 2);
                upload(2, frameV, width / 2, height / 2);
            }
            // fit the frame into the view, keeping its aspect ratio
            int drawWidth = viewWidth;
            // Tries the full width first. A 640x480 frame in a 1080x1920 view gives 1080*480/640 =
            // 810 rows, which fits, so the picture is 1080x810 at y = (1920-810)/2 = 555.
            int drawHeight = viewWidth * height / width;
            // The picture is too tall, so it is fitted to the height instead. The same frame in a
            // 1920x1080 view first gives 1440 rows, then becomes 1440x1080 at x = (1920-1440)/2 =
            // 240.
            if (drawHeight > viewHeight) {
                drawHeight = viewHeight;
                drawWidth = viewHeight * width / height;
            }
            // x and y are GL window coordinates, counted from the bottom-left corner.
            int x = (viewWidth - drawWidth) / 2;
            int y = (viewHeight - drawHeight) / 2;
            GLES20.glViewport(x, y, drawWidth, drawHeight);
            GLES20.glUseProgram(program);
            // Sampler i reads texture unit i, the unit that upload bound plane i to.
            String[] samplers = {"texY", "texU", "texV"};
            for (int i = 0; i < 3; i++) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
                GLES20.glUniform1i(GLES20.glGetUniformLocation(program, samplers[i]), i);
            }
            int position = GLES20.glGetAttribLocation(program, "aPos");
            int texture = GLES20.glGetAttribLocation(program, "aTex");
            // The position pair starts at float offset 0 and the texture pair at offset 2, both
            // with QUAD's 16-byte stride.
            quad.position(0);
            GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(position);
            quad.position(2);
            GLES20.glVertexAttribPointer(texture, 2, GLES20.GL_FLOAT, false, 16, quad);
            GLES20.glEnableVertexAttribArray(texture);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            // Reports the rectangle after every drawn frame, in the same bottom-left-based
            // coordinates as the viewport.
            if (renderPostionCallBack != null) {
                renderPostionCallBack.setRenderPos(x, y, drawWidth, drawHeight);
            }
        }

        /**
         * Leaves the plane's texture bound on unit index and reallocates its storage at the given
         * size on every call. The unpack alignment is 1 because luminance rows are one byte per
         * pixel: with the default of 4, a 318-wide chroma plane (from a 636-wide frame) would be
         * read as padded rows and come out sheared.
         */
        private void upload(int index, byte[] plane, int width, int height) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + index);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[index]);
            GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(plane));
        }

        private int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            return shader;
        }
    }
}
