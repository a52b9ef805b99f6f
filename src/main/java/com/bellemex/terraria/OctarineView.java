/*
 * GLSurfaceView that hosts the OpenGL ES 2.0 renderer and turns Android touch input into native
 * touch events. The constructor creates the renderer, publishes it on OctarineBridge, asks to keep
 * the EGL context across pauses where the platform has that call, and reports surface destruction
 * to native code. onTouchEvent sends one native event for each pointer change, and for a move it
 * sends one event per active pointer.
 */
package com.bellemex.terraria;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.lang.reflect.Method;

class OctarineView extends GLSurfaceView
{
    private boolean isFocused = false;
    private boolean layoutChangedOnce = false;
    
    public OctarineView(Context context)
    {
        super(context);

        try
        {
            // Must come before setRenderer, and it selects an OpenGL ES 2.0 context.
            setEGLContextClientVersion(2);
            
            OctarineBridge.renderer = new OctarineRenderer();
            setRenderer(OctarineBridge.renderer);

            // Looked up by reflection so older API levels without the method still work.
            // getMethod throws when the API level lacks the method. The outer catch then also
            // skips adding the holder callback below.
            Method method = GLSurfaceView.class.getMethod("setPreserveEGLContextOnPause", boolean.class);
            try
            {
                Log.d("Octarine", "[LIFE]setPreserveEGLContextOnPause trying..");
                // Keeping the context across a pause avoids a new onSurfaceCreated on resume; a
                // failure here is only logged.
                method.invoke(this, true);
                Log.d("Octarine", "[LIFE]setPreserveEGLContextOnPause succes!");
            } catch (Exception ex)
            {
                Log.d("Octarine", "[LIFE]setPreserveEGLContextOnPause failed!");
            }

            getHolder().addCallback(new SurfaceHolder.Callback()
            {
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
                {
                    Log.d("Octarine", "[LIFE]surfaceChanged - callback");
                }

                public void surfaceCreated(SurfaceHolder holder)
                {
                    Log.d("Octarine", "[LIFE]surfaceCreated - callback");
                }

                // Only destruction reaches native code here; creation and size changes are already
                // reported by the renderer on the GL thread.
                public void surfaceDestroyed(SurfaceHolder holder)
                {
                    Log.d("Octarine", "[LIFE]surfaceDestroyed - callback");
                    OctarineBridge.nativeOnSurfaceDestroyed();
                }
            });
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        Log.d("Octarine", "[LIFE]OctarineView");
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
    {
        OctarineBridge.nativePrint("onFocusChanged");

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        // Stored so that IsFocused can report it later.
        isFocused = gainFocus;

        String msg = "Focused: ";
        if (isFocused)
        {
          msg += "True";
        }
        else
          msg += "False";

        OctarineBridge.displayMessage(msg);

        Log.d("Octarine", "[LIFE]onFocusChanged");
    }

    public boolean IsFocused()
    {
        return isFocused;
    }

    /**
     * Claiming to be a text editor lets the input method manager show a soft keyboard for this
     * view.
     */
    @Override
    public boolean onCheckIsTextEditor()
    {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
        // Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
        // finger; the finger's index comes from getActionIndex instead.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        int actionIndex = event.getActionIndex();
        int touchID = event.getPointerId(actionIndex);

        float X = event.getX(actionIndex);
        float Y = event.getY(actionIndex);
        // Every pointer in one event gets this same value, computed from the event time in
        // milliseconds rather than from getPressure.
        float Pressure = 1000f / (event.getEventTime());

        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            {
                OctarineBridge.nativeTouchEvent(touchID, 0, X, Y, Pressure);
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                // A move event carries every pointer, so each one is sent with type 2 and its own
                // id and coordinates.
                int pointerCount = event.getPointerCount();

                for (int i = 0; i < pointerCount; i ++)
                {
                    touchID = event.getPointerId(i);
                    X = event.getX(i);
                    Y = event.getY(i);
                    OctarineBridge.nativeTouchEvent(touchID, 2, X, Y, Pressure);
                }

                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
            {
                // Up, pointer-up, cancel and outside all become type 1 for the pointer at the
                // action index.
                OctarineBridge.nativeTouchEvent(touchID, 1, X, Y, Pressure);
                break;
            }
            default:
            {
                Log.d("Octarine", "Received touch event, but not handled! " + action + ", " + X + ", " + Y);
                break;
            }
        }
        // The event is always consumed, so the view keeps receiving the rest of the gesture.
        return true;
    }
}
