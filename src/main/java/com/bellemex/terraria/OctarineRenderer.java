/*
 * GL renderer that drives the native engine from the GLSurfaceView thread: surface creation and
 * resizing are forwarded to native code along with the physical screen dimensions, and each frame
 * calls the native update. A screenshot is requested from any thread by setting a flag. The next
 * frame checks that flag, reads the framebuffer into a buffer sized at the last surface change and
 * hands the pixels to ShareImage.
 */
package com.bellemex.terraria;

import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class OctarineRenderer implements GLSurfaceView.Renderer
{
    private int scrWidth = 0;
    private int scrHeight = 0;
    /**
     * Resized to width times height in onSurfaceChanged, holding one int per RGBA pixel read back
     * by glReadPixels.
     */
    private int[] screenShotBuffer;
    private boolean takingScreenshot = false;

    public void onSurfaceCreated(GL10 unused, EGLConfig config)
    {
        Log.d("Octarine", "[LIFE]onSurfaceCreated - new OPENGL CONTEXT");
        // A new context has lost the earlier GL objects, and the native side is told so through
        // nativeOnSurfaceChanged.
        OctarineBridge.nativeOnSurfaceChanged();
    }

    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        Log.d("Octarine", "[LIFE]onSurfaceChanged");

        scrWidth = width;
        scrHeight = height;
        
        screenShotBuffer = new int[scrWidth * scrHeight];
        
        // The physical size comes from the display metrics, not the surface size: pixels divided
        // by dots per centimetre (dpi / 2.54). Example: 1920 px at 480 xdpi gives 1920 / 188.98 =
        // 10.16 cm.
        float cmWidth = OctarineBridge.metrics.widthPixels / (OctarineBridge.metrics.xdpi / 2.54f);
        float cmHeight = OctarineBridge.metrics.heightPixels / (OctarineBridge.metrics.ydpi / 2.54f);

        // These are the same sizes in inches, combined by Pythagoras into the diagonal; for
        // example, 4 in by 3 in gives a 5 in diagonal.
        float w = OctarineBridge.metrics.widthPixels / OctarineBridge.metrics.xdpi;
        float h = OctarineBridge.metrics.heightPixels / OctarineBridge.metrics.ydpi;
        float diag = (float) Math.sqrt(w * w + h * h);

        int[] result = new int[1];
        gl.glGetIntegerv(GLES10.GL_DEPTH_BITS, result, 0);

        Log.d("Octarine", "Depth Bits: " + result[0]);

        OctarineBridge.nativeOnResizeSurface(width, height, cmWidth, cmHeight, diag);
    }

    public void TakeScreenshot()
    {
        takingScreenshot = true;
    }

    public void onDrawFrame(GL10 gl)
    {
        try
        {
            OctarineBridge.nativeOnUpdate(1, 1);
        }
        catch (Exception e)
        {
            OctarineBridge.nativePrint("onDrawFrame::error: " + e.toString());
            e.printStackTrace();
        }

        if (takingScreenshot == true)
        {
            // The flag is cleared before capturing, so one request yields one screenshot.
            takingScreenshot = false;

            TakeScreenshotAndShare(gl);
        }

        // Reset after every frame, so VirtualKeyboard.keyHandled is false when each new frame
        // starts.
        VirtualKeyboard.keyHandled = false;
    }
    
    void TakeScreenshotAndShare(GL10 gl)
    {
        IntBuffer ib = IntBuffer.wrap(screenShotBuffer);
        ib.position(0);

        // Reads the whole surface from the bottom-left origin as 4-byte RGBA pixels into
        // screenShotBuffer through the wrapping IntBuffer, so the bottom row comes first.
        gl.glReadPixels(0, 0, scrWidth, scrHeight, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, ib);

        new ShareImage(screenShotBuffer, scrWidth, scrHeight, true, true);
    }
}
