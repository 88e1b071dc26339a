/*
 * Hosts an OpenGL ES 2.0 surface that drives a native library through SegaLibBridge. Construction
 * installs a context factory, an RGB565 config chooser and a renderer, in that order, before
 * rendering starts. The renderer calls startup on the first surface creation and the restore path
 * after a pause. Each frame it polls a game controller, then runs one library loop. Pause and
 * destroy arrive on the UI thread and are posted to the GL thread. There they set the flags that
 * decide whether the next surface creation restores and whether drawing stops.
 */
package jp.co.calvotor.vtc;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.Toast;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import jp.co.calvotor.ari.Keyboard;
import jp.co.calvotor.ari.LogMes;
import jp.co.calvotor.ari.Util;

/**
 * Takes the surface size and package name at construction; the renderer gets the size for startup
 * and the package name for the resource path.
 */
class DefaultGLView extends GLSurfaceView {
    /**
     * Created once in initialize; the runnables queued by onPause and onDestroy read it on the GL
     * thread.
     */
    private Renderer mRenderer;

    public DefaultGLView(Context context, int w, int h, String packageName) {
        super(context);
        initialize(w, h, packageName);
    }

    /**
     * onPause
     */
    @Override
    public void onPause() {
        // Posted with queueEvent so the library's lost callback runs on the GL thread that owns
        // the context, not on the UI thread calling onPause.
        queueEvent(new Runnable() {
            public void run() {
                mRenderer.onPauseCallback();
            }
        });
        // The event is queued before the view is told to pause, so the request is already on the
        // GL thread's queue when pausing begins.
        super.onPause();
    }

    public void onResume() {
        VTCActivity.MYlog("VIEW-onResume");
        super.onResume();
    }

    /**
     * onDestroy
     */
    public void onDestroy() {
        // GLSurfaceView has no onDestroy of its own, so nothing is chained here; once the queued
        // shutdown runs, onSurfaceCreated and onDrawFrame return immediately.
        queueEvent(new Runnable() {
            public void run() {
                mRenderer.onDestroyCallback();
            }
        });
    }

    private void initialize(int w, int h, String packageName) {
        // A constant false, so the TRANSLUCENT surface format and the 4/4/4/4 chooser are never
        // used; the chooser built here wants RGB 5/6/5, alpha 0, depth at least 16, any stencil.
        final boolean translucent = false;
        if (translucent)
            getHolder().setFormat(PixelFormat.TRANSLUCENT);
        // GLSurfaceView throws IllegalStateException if the context factory or config chooser is
        // set after setRenderer, so both calls must stay above it.
        setEGLContextFactory(new ContextFactory());
        ConfigChooser c;
        if (translucent)
            c = new ConfigChooser(4, 4, 4, 4, 16, 0);
        else
            c = new ConfigChooser(5, 6, 5,   0, 16, 0);

        setEGLConfigChooser(c);
        mRenderer = new Renderer(w, h, packageName);
        setRenderer(mRenderer);
    }

    private class ContextFactory implements EGLContextFactory {
        /**
         * EGL attribute key for the requested client API version; EGL10 does not define it.
         */
        private final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig) {
            // The switch is on APPLICATION_OPENGL_VERSION, which is 2, so it always builds an
            // ES 2.0 context. Case 1 and the null return are never reached.
            switch (SegaLibBridge.APPLICATION_OPENGL_VERSION) {
            case 1:
                // Attribute lists are key/value pairs ended by EGL_NONE; here the client version
                // value is 1.
                return egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, new int[] { EGL_CONTEXT_CLIENT_VERSION, 1 , EGL10.EGL_NONE });
            case 2:
                // Same list with version 2, giving an OpenGL ES 2.0 context to match the ES2
                // renderable type the chooser requests.
                return egl.eglCreateContext(eglDisplay, eglConfig, EGL10.EGL_NO_CONTEXT, new int[] { EGL_CONTEXT_CLIENT_VERSION, 2 , EGL10.EGL_NONE });
            }
            return null;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay eglDisplay, EGLContext eglContext) {
            // Called by GLSurfaceView when it releases the context, for example while the view is
            // paused.
            egl.eglDestroyContext(eglDisplay, eglContext);
        }
    }

    private class ConfigChooser implements EGLConfigChooser {

        /**
         * Color and alpha sizes must later match exactly, while depth and stencil are minimums.
         */
        public ConfigChooser(int r, int g, int b, int a, int depth, int stencil) {
            mRedBits = r;
            mGreenBits = g;
            mBlueBits = b;
            mAlphaBits = a;
            mDepthBits = depth;
            mStencilBits = stencil;
        }

        /* Requests an OpenGL ES 2.0 capable RGB565 config with a 24-bit depth
         * buffer, falling back to 16 bits; the exact match is done in
         * chooseConfig() below.
         */
        private static final int EGL_OPENGL_ES2_BIT = 4;

        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display)
        {
            // eglChooseConfig treats these sizes as minimums, so it can return configs with more
            // bits; the exact RGB and alpha filtering happens in the three-argument chooseConfig.
            final int[] attrib2_list = new int[] {
                    EGL10.EGL_RED_SIZE,          5,
                    EGL10.EGL_GREEN_SIZE,        6,
                    EGL10.EGL_BLUE_SIZE,         5,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_DEPTH_SIZE,        24,
                    EGL10.EGL_NONE
            };

            // One-element out array into which EGL writes the number of matching configs.
            int[] num_config = new int[1];
            // A null config array with size 0 only counts matches; the array is then allocated to
            // that count and filled by the second call.
            egl.eglChooseConfig(display, attrib2_list, null, 0, num_config);

            int numConfigs = num_config[0];
            EGLConfig config = null;

            // Requesting 24 depth bits comes first. Only if no config matches exactly is the
            // request retried with 16, and it throws only when that matches nothing.
            if (numConfigs > 0)
            {
                EGLConfig[] configs = new EGLConfig[numConfigs];
                egl.eglChooseConfig(display, attrib2_list, configs, numConfigs, num_config);
                // EGL's candidates are narrowed to the first with exactly 5/6/5 color and 0 alpha.
                config = chooseConfig(egl, display, configs);
            }
            // Reached when no config had 24 depth bits or none of them matched the exact color and
            // alpha sizes.
            if (config == null)
            {
                final int[] attrib2_list_fallback = new int[] {
                        EGL10.EGL_RED_SIZE,          5,
                        EGL10.EGL_GREEN_SIZE,        6,
                        EGL10.EGL_BLUE_SIZE,         5,
                        EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                        EGL10.EGL_DEPTH_SIZE,        16,
                        EGL10.EGL_NONE
                };
                // Same count-then-fill sequence, now asking for at least 16 depth bits.
                egl.eglChooseConfig(display, attrib2_list_fallback, null, 0, num_config);

                numConfigs = num_config[0];

                // Zero or negative count means the display has no ES2 RGB565 config at all, and
                // the surface cannot be set up.
                if (numConfigs <= 0)
                {
                    throw new IllegalArgumentException("no configs match your spec");
                }
                EGLConfig[] configs = new EGLConfig[numConfigs];
                egl.eglChooseConfig(display, attrib2_list_fallback, configs, numConfigs, num_config);
                config = chooseConfig(egl, display, configs);
            }

            return config;
        }

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,
                EGLConfig[] configs) {
            // Returns the first match in the order EGL listed them, so EGL's own sorting decides
            // among equal candidates.
            for(EGLConfig config : configs) {
                int d = findConfigAttribVal(egl, display, config,
                        EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttribVal(egl, display, config,
                        EGL10.EGL_STENCIL_SIZE, 0);
                // With the sizes from initialize, depth 24 and stencil 8 pass (24 >= 16, 8 >= 0);
                // depth 0 fails, so a config without a depth buffer is skipped.
                if ((d >= mDepthBits) && (s >= mStencilBits)) {
                    int r = findConfigAttribVal(egl, display, config,
                            EGL10.EGL_RED_SIZE, 0);
                    int g = findConfigAttribVal(egl, display, config,
                            EGL10.EGL_GREEN_SIZE, 0);
                    int b = findConfigAttribVal(egl, display, config,
                            EGL10.EGL_BLUE_SIZE, 0);
                    int a = findConfigAttribVal(egl, display, config,
                            EGL10.EGL_ALPHA_SIZE, 0);
                    // Exact match: an RGBA 8/8/8/8 config passes the depth test but is rejected
                    // here, since 8 != 5 and 8 != 0.
                    if ((r == mRedBits) && (g == mGreenBits)
                            && (b == mBlueBits) && (a == mAlphaBits)) {
                        LogMes.i("SEGADEBUG", "found");
                        return config;
                    }
                }
            }
            // Null tells the calling chooseConfig to retry with the 16-bit depth list.
            return null;

        }

        private int findConfigAttribVal(EGL10 egl, EGLDisplay display,
                EGLConfig config, int attribute, int defaultValue) {

            // eglGetConfigAttrib writes the value into this one-element array and returns false on
            // failure.
            int[] value = new int[1];
            if (egl.eglGetConfigAttrib(display, config, attribute, value)) {
                return value[0];
            }
            // The default of 0 makes a failed query count as zero bits, which still satisfies the
            // alpha and stencil checks when those requests are 0.
            return defaultValue;
        }

        /**
         * Set once in the constructor; chooseConfig compares each candidate against these values.
         */
        private int mRedBits;
        private int mGreenBits;
        private int mBlueBits;
        private int mAlphaBits;
        private int mDepthBits;
        private int mStencilBits;
    }

    private class Renderer implements GLSurfaceView.Renderer {
        /**
         * Passed to startup; onSurfaceChanged does not update them, so the library keeps the size
         * given at construction.
         */
        private int mWidth, mHeight;
        /**
         * Set by onPauseCallback and cleared in onSurfaceCreated; it selects restore over startup
         * when the surface is recreated.
         */
        private boolean mIsNeedRestoreProcess;
        /**
         * Set after shutdown; from then on the surface and frame callbacks do nothing, so the
         * library is not used again.
         */
        private boolean mIsDestroyProcessed;
        private String mResourceBasePath;
        /**
         * Records that the controller has been linked, so the lost-connection toast appears once
         * per disconnect instead of every frame.
         */
        private boolean hasPowerAControllerConnected = false;

        public Renderer(int w, int h, String packageName) {
            mWidth = w;
            mHeight = h;
            mIsNeedRestoreProcess = false;
            mIsDestroyProcessed = false;
            // When external storage is mounted, the path is <external>/Android/obb/<package>/;
            // otherwise the same suffix is placed under the data directory. Both end with a slash
            // for appending file names.
            if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED)) {
                mResourceBasePath = Environment.getExternalStorageDirectory()
                        .getPath() + "/Android/obb/" + packageName + "/";
            } else {
                mResourceBasePath = Environment.getDataDirectory().getPath()
                        + "/Android/obb/" + packageName + "/";
                LogMes.d("SEGADEBUG", "Cannot use external strorage. So use local storage.");
            }
            LogMes.i("SEGADEBUG", "use resourcePath = " + mResourceBasePath);
        }

        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // A surface created after shutdown must not start or restore the library again.
            if(mIsDestroyProcessed) return;

            // The first creation starts the library; a later one after a pause, when the context
            // may have been lost, uses the restore callback instead.
            if(!mIsNeedRestoreProcess) {
                SegaLibBridge.startup(mWidth, mHeight, mResourceBasePath);
            } else {
                LogMes.i("SEGADEBUG", "onRestore callback.");
                SegaLibBridge.onRestoreCallback();
                LogMes.i("SEGADEBUG", "Done restore.");

                // A keyboard dialog open across the pause is shown again after the restore.
                if(Keyboard.isWorking()) {
                    Keyboard.reShowDialog();
                }
            }
            // Cleared on both paths, so only a new pause causes another restore.
            mIsNeedRestoreProcess = false;
            // Runs on every surface creation, after startup or restore, so the native side gets
            // the GPU type each time.
            checkAndroidType(gl);
        }

        /**
         * Sets the Android type for Qualcomm Adreno GPUs numbered 205 or higher.
         */
        private void checkAndroidType(GL10 gl) {
            // The vendor string must be Qualcomm (any case) and the renderer string must begin
            // with Adreno; only then does the model number get parsed.
            String ve = gl.glGetString(GL10.GL_VENDOR);
            if (ve != null) {
                if (ve.equalsIgnoreCase("Qualcomm")) {
                    String s = gl.glGetString(GL10.GL_RENDERER);
                    if (s != null) {
                        if (s.startsWith("Adreno")) {
                            int start = -1;
                            char c;
                            int t;
                            // Digits are tried in ascending order. For each, only its first
                            // occurrence is taken, and it counts only if a space precedes it. t >
                            // 0 also excludes a digit at index 0.
                            for (c = '0'; c <= '9'; c++) {
                                t = s.indexOf(c);
                                // For "Adreno (TM) 320": '0' is at 14 after '2', '1' is absent,
                                // '2' is at 13 after '3', and '3' is at 12 after a space, so start
                                // = 12.
                                if (t > 0 && s.charAt(t - 1) == ' ') {
                                    start = t;
                                    break;
                                }
                            }
                            if (start >= 0) {
                                int end;
                                // Extends over the run of digits; in the example end stops at 15,
                                // the string length, giving the substring "320".
                                for (end = start + 1; end < s.length(); end++) {
                                    c = s.charAt(end);
                                    if (c < '0' || c > '9') {
                                        break;
                                    }
                                }

                                // Stays 0 if parsing fails, which can happen only when the digit
                                // run is too long for an int, so the type is then left unchanged.
                                int kisyu = 0;
                                try {
                                    kisyu = Integer.parseInt(s.substring(start,
                                            end));
                                } catch (NumberFormatException nfe) {
                                }
                                // 320 >= 205 selects the Snapdragon type; a number below 205
                                // leaves the type unset by this method.
                                if (kisyu >= 205) {
                                    SegaLibBridge.setAndroidType(SegaLibBridge.ANDROID_TYPE_SNAPDRAGON);
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Left empty: size changes are not forwarded to the library.
         */
        public void onSurfaceChanged(GL10 gl, int width, int height) {
        }

        /**
         * onPauseCallback
         */
        public void onPauseCallback() {
            LogMes.i("SEGADEBUG", "onPause callback.");
            // Runs on the GL thread through queueEvent, before the surface and context are
            // released.
            SegaLibBridge.onLostCallback();
            // Makes the next onSurfaceCreated call the restore path instead of startup.
            mIsNeedRestoreProcess = true;
        }

        /**
         * onDestroyCallback
         */
        public void onDestroyCallback() {
            LogMes.i("SEGADEBUG", "onDestroy callback.");
            // Queued from onDestroy, so shutdown runs on the GL thread after any events queued
            // before it.
            SegaLibBridge.shutdown();
            // Set after shutdown returns; from then on every frame and surface callback returns
            // early.
            mIsDestroyProcessed = true;
        }

        public void onDrawFrame(GL10 gl) {
            // After shutdown neither controller polling nor the main loop runs.
            if (mIsDestroyProcessed) return;
            // Polling comes first, so this frame's button transitions are sent before mainLoop
            // runs.
            onControllerUpdate_Poll();
            SegaLibBridge.mainLoop();
        }

        /**
         * Polls controller index 1. X and Y are queried as 98 and 99, which KeyEvent names
         * KEYCODE_BUTTON_C and KEYCODE_BUTTON_X. The controller answers each key with
         * KeyEvent.ACTION_DOWN or ACTION_UP.
         */
        private void onControllerUpdate_Poll() {
            // With no controller object set on the activity, polling is skipped entirely and no
            // key events come from this path.
            if (VTCActivity.mController != null) {
                // A state of 1 is treated as linked, and 0 as disconnected for the toast below;
                // buttons are read only when the state is 1.
                int connectionState = VTCActivity.mController.getState(1);

                if (true) {
                    String msg = "";
                    if (connectionState == 1) {
                        msg = "Link";
                    } else {
                        msg = "Unlink";
                    }
                    VTCActivity.log_Controller("PowerA-State:" + msg);
                }
                if (connectionState == 1) {
                    // Each getKeyCode result is compared with KeyEvent.ACTION_DOWN and ACTION_UP;
                    // any other value leaves that button's stored state and events unchanged this
                    // frame.
                    int buttonA = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_A);
                    int buttonB = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_B);
                    // The two keys polled here are sent on as KEYCODE_BUTTON_X and
                    // KEYCODE_BUTTON_Y respectively, so both the polled and the sent codes must
                    // change together.
                    int buttonX = VTCActivity.mController.getKeyCode(98);
                    int buttonY = VTCActivity.mController.getKeyCode(99);
                    int buttonStart = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_START);
                    int buttonSelect = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_BUTTON_SELECT);
                    int dPadUp = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_DPAD_UP);
                    int dPadDown = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_DPAD_DOWN);
                    int dPadLeft = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_DPAD_LEFT);
                    int dPadRight = VTCActivity.mController.getKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT);
                    // Only DOWN counts as pressed; UP is checked separately in each else branch,
                    // so the other values do nothing.
                    boolean actionA = buttonA == KeyEvent.ACTION_DOWN;
                    boolean actionB = buttonB == KeyEvent.ACTION_DOWN;
                    boolean actionX = buttonX == KeyEvent.ACTION_DOWN;
                    boolean actionY = buttonY == KeyEvent.ACTION_DOWN;
                    boolean actionStart = buttonStart == KeyEvent.ACTION_DOWN;
                    boolean actionSelect = buttonSelect == KeyEvent.ACTION_DOWN;
                    boolean actionDpadUp = dPadUp == KeyEvent.ACTION_DOWN;
                    boolean actionDpadDown = dPadDown == KeyEvent.ACTION_DOWN;
                    boolean actionDpadLeft = dPadLeft == KeyEvent.ACTION_DOWN;
                    boolean actionDpadRight = dPadRight == KeyEvent.ACTION_DOWN;

                    // A
                    if (actionA) {
                        // While held, a DOWN for DPAD_CENTER is sent on every frame, not just the
                        // first. Slot 0 of lastControllerState records that it is down.
                        VTCActivity.log_Controller("psphone-X-Key-Press");
                        SegaLibBridge.updateKeyEventFromJava(
                                VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_CENTER),
                                KeyEvent.ACTION_DOWN);
                        VTCActivity.lastControllerState[0] = true;
                    } else if (buttonA == KeyEvent.ACTION_UP) {
                        // An UP is forwarded only if the stored slot says the key was down, so a
                        // released button sends exactly one UP and repeated UP polls send nothing.
                        if (VTCActivity.lastControllerState[0]) {
                            VTCActivity.log_Controller("psphone-X-Key-Release");
                            SegaLibBridge.updateKeyEventFromJava(
                                    VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_CENTER),
                                    KeyEvent.ACTION_UP);
                        }
                        // Cleared whether or not an UP was sent, so the slot always reflects the
                        // latest DOWN or UP seen.
                        VTCActivity.lastControllerState[0] = false;
                    }

                    // B
                    if (actionB) {
                        // Button B is sent as the BACK key; slots 0 to 9 hold A, B, X, Y, Start,
                        // Select, Up, Down, Left and Right, in that order.
                        SegaLibBridge.updateKeyEventFromJava(
                                VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BACK),
                                KeyEvent.ACTION_DOWN);
                        VTCActivity.lastControllerState[1] = true;
                    } else if (buttonB == KeyEvent.ACTION_UP) {
                        if (VTCActivity.lastControllerState[1]) {
                            SegaLibBridge.updateKeyEventFromJava(
                                    VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BACK),
                                    KeyEvent.ACTION_UP);
                        }
                        VTCActivity.lastControllerState[1] = false;
                    }
                    // X
                    if (actionX) {
                        // Each remaining button follows the same press and release pattern with
                        // its own slot, and every code passes through adjustKeyCode before it is
                        // sent.
                        SegaLibBridge.updateKeyEventFromJava(
                                VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BUTTON_X),
                                KeyEvent.ACTION_DOWN);
                        VTCActivity.lastControllerState[2] = true;
                    } else if (buttonX == KeyEvent.ACTION_UP) {
                        if (VTCActivity.lastControllerState[2]) {
                            SegaLibBridge.updateKeyEventFromJava(
                                    VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BUTTON_X),
                                    KeyEvent.ACTION_UP);
                        }
                        VTCActivity.lastControllerState[2] = false;
                    }

                    // Y
                    if (actionY) {
                        SegaLibBridge.updateKeyEventFromJava(
                                VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BUTTON_Y),
                                KeyEvent.ACTION_DOWN);
                        VTCActivity.lastControllerState[3] = true;
                    } else if (buttonY == KeyEvent.ACTION_UP) {
                        if (VTCActivity.lastControllerState[3]) {
                            SegaLibBridge.updateKeyEventFromJava(
                                    VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BUTTON_Y),
                                    KeyEvent.ACTION_UP);
                        }
                        VTCActivity.lastControllerState[3] = false;
                    }
                    // Start
                    if (actionStart) {
                        SegaLibBridge.updateKeyEventFromJava(
                                VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BUTTON_START),
                                KeyEvent.ACTION_DOWN);
                        VTCActivity.lastControllerState[4] = true;
                    } else if (buttonStart == KeyEvent.ACTION_UP) {
                        if (VTCActivity.lastControllerState[4]) {
                            SegaLibBridge.updateKeyEventFromJava(
                                    VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BUTTON_START),
                                    KeyEvent.ACTION_UP);
                        }
                        VTCActivity.lastControllerState[4] = false;
                    }
                    // Select
                    if (actionSelect) {
                        SegaLibBridge.updateKeyEventFromJava(
                                VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BUTTON_SELECT),
                                KeyEvent.ACTION_DOWN);
                        VTCActivity.lastControllerState[5] = true;
                    } else if (buttonSelect == KeyEvent.ACTION_UP) {
                        if (VTCActivity.lastControllerState[5]) {
                            SegaLibBridge.updateKeyEventFromJava(
                                    VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_BUTTON_SELECT),
                                    KeyEvent.ACTION_UP);
                        }
                        VTCActivity.lastControllerState[5] = false;
                    }
                    // Up
                    if (actionDpadUp) {
                        SegaLibBridge.updateKeyEventFromJava(
                                VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_UP),
                                KeyEvent.ACTION_DOWN);
                        VTCActivity.lastControllerState[6] = true;
                    } else if (dPadUp == KeyEvent.ACTION_UP) {
                        if (VTCActivity.lastControllerState[6]) {
                            SegaLibBridge.updateKeyEventFromJava(
                                    VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_UP),
                                    KeyEvent.ACTION_UP);
                        }
                        VTCActivity.lastControllerState[6] = false;
                    }

                    // Down
                    if (actionDpadDown) {
                        VTCActivity.log_Controller("DPAD-DOWN-Key");
                        SegaLibBridge.updateKeyEventFromJava(
                                VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_DOWN),
                                KeyEvent.ACTION_DOWN);
                        VTCActivity.lastControllerState[7] = true;
                    } else if (dPadDown == KeyEvent.ACTION_UP) {
                        if (VTCActivity.lastControllerState[7]) {
                            SegaLibBridge.updateKeyEventFromJava(
                                    VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_DOWN),
                                    KeyEvent.ACTION_UP);
                        }
                        VTCActivity.lastControllerState[7] = false;
                    }

                    // Left
                    if (actionDpadLeft) {
                        SegaLibBridge.updateKeyEventFromJava(
                                VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_LEFT),
                                KeyEvent.ACTION_DOWN);
                        VTCActivity.lastControllerState[8] = true;
                        VTCActivity.log_Controller("psphone-Left - Press");
                    } else if (dPadLeft == KeyEvent.ACTION_UP) {
                        if (VTCActivity.lastControllerState[8]) {
                            SegaLibBridge.updateKeyEventFromJava(
                                    VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_LEFT),
                                    KeyEvent.ACTION_UP);
                            VTCActivity.log_Controller("psphone-Left - Release");
                        }
                        VTCActivity.lastControllerState[8] = false;
                    }

                    // Right
                    if (actionDpadRight) {
                        SegaLibBridge.updateKeyEventFromJava(
                                VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT),
                                KeyEvent.ACTION_DOWN);
                        VTCActivity.lastControllerState[9] = true;
                        VTCActivity.log_Controller("psphone-Right - Press");
                    } else if (dPadRight == KeyEvent.ACTION_UP) {
                        if (VTCActivity.lastControllerState[9]) {
                            SegaLibBridge.updateKeyEventFromJava(
                                    VTCActivity.adjustKeyCode(KeyEvent.KEYCODE_DPAD_RIGHT),
                                    KeyEvent.ACTION_UP);
                            VTCActivity.log_Controller("psphone-Right - Release");
                        }
                        VTCActivity.lastControllerState[9] = false;
                    }
                    // Set on every linked frame, so a disconnect that follows any linked frame can
                    // trigger the toast.
                    hasPowerAControllerConnected = true;
                } else {
                    if (hasPowerAControllerConnected) {
                        // Only a state of exactly 0 counts as lost; other non-1 states leave the
                        // flag set and show nothing.
                        if (connectionState == 0) {
                            hasPowerAControllerConnected = false;
                            // The flag is cleared first, so the toast shows once until the
                            // controller links again.
                            Util.toast("Lost connection to controller", Toast.LENGTH_SHORT);
                        }
                    }
                }
            }
        }
    }
}
