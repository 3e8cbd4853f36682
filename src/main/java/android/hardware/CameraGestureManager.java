/*
 * Keeps the front camera open in "gesture" scene mode while listeners are registered, and passes
 * the camera's gesture events to client callbacks filtered by each callback's bit mask. Register
 * and unregister calls run on the caller's thread and only post an enable or disable command. A
 * background thread then opens or closes the camera and applies the gesture types.
 * mLegacyListenersMap doubles as the lock for the listener map and for mCameraState, which moves
 * through IDLE, OPENING, OPEN, CLOSING and CLOSE. An orientation listener pushes a new picture
 * rotation while the camera is open.
 */
package android.hardware;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Queue;

public class CameraGestureManager{
    /**
     * These are bit flags that callers combine with OR. LegacyListener tests event type t against
     * bit 1 << t, so these flags match event types 1, 2 and 3.
     */
    public final static int CAMERA_GESTURE_TYPE_OPEN_HAND_PRESENCE = 2;
    public final static int CAMERA_GESTURE_TYPE_FACE_PRESENCE = 4;
    public final static int CAMERA_GESTURE_TYPE_FIST_PRESENCE = 8;

    private final static String TAG = "CameraGestureManager";
    /**
     * Texture name for the SurfaceTexture that serves only as the preview target.
     */
    private final static int SURFACE_TESTURE_NAME = 256;

    private final static int DEFAULT_PREVIEW_SIZE_WIDTH = 320;
    private final static int DEFAULT_PREVIEW_SIZE_HEIGHT = 240;
    /**
     * Used when the context is not an Activity, and for display rotations 0 and 180.
     */
    private final static int DEFAULT_PREVIEW_ROTATION = 270;
    private final static int DEFAULT_PREVIEW_EXPOSURE_LEVEL = 0;

    /**
     * Holds one LegacyListener per client callback. It is also the monitor that guards
     * mCameraState and the rotation updates.
     */
    final private HashMap<Camera.GestureEventCallback, LegacyListener> mLegacyListenersMap = new HashMap<Camera.GestureEventCallback, LegacyListener>();

    private GestureEventListener mGestureEventListener = new GestureEventListener();
    private Camera mCamera;
    private Camera.Parameters mParameters;
    private CameraManagerThread mCameraManagerThread = new CameraManagerThread();

    private final static int CAMERA_STATE_IDLE = 0;
    private final static int CAMERA_STATE_OPENING = 1;
    private final static int CAMERA_STATE_OPEN = 2;
    private final static int CAMERA_STATE_CLOSING = 3;
    private final static int CAMERA_STATE_CLOSE = 4;

    /**
     * Written only while holding mLegacyListenersMap, so the register, unregister and
     * camera-thread paths see the same state.
     */
    private int mCameraState = CAMERA_STATE_IDLE;

    private SurfaceTexture mSurfaceTexture = null;
    /**
     * Index of the first front-facing camera found by openCamera; stays -1 until one is found.
     */
    private int frontId = -1;

    private Context mContext;
    /**
     * Last rotation written to the parameters; -1 makes the next orientation change always be
     * applied.
     */
    private int mOrientation = -1;

    /**
     * Recomputes the picture rotation from device orientation while the camera is open.
     */
    private class MyOrientationEventListener extends OrientationEventListener{

        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if(orientation != ORIENTATION_UNKNOWN && isCameraEnabled()){
                Camera.CameraInfo info =
                                new android.hardware.Camera.CameraInfo();
                if (frontId != -1) {
                    Camera.getCameraInfo(frontId, info);
                }
                // Rounds to the nearest multiple of 90. For example, 130 gives 175/90*90 = 90, and
                // 350 gives 395/90*90 = 360, which the modulo below treats like 0.
                orientation = (orientation + 45) / 90 * 90;
                int rotation = 0;
                // Only a front camera changes the rotation. Example: a sensor orientation of 270
                // and a device orientation of 90 give (270-90+360)%360 = 180.
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    rotation = (info.orientation - orientation + 360) % 360;
                }
                synchronized(mLegacyListenersMap) {
                    // Checked again under the lock because the camera thread may have closed the
                    // camera since the first check.
                    if (!isCameraEnabled()) {
                        return;
                    }

                    if (mParameters == null || mCamera == null) {
                        return;
                    }

                    // Skips a setParameters round trip when the rotation is unchanged.
                    if (mOrientation == rotation) {
                        return;
                    }
                    mOrientation = rotation;
                    mParameters.setRotation(rotation);
                    mCamera.setParameters(mParameters);
                }
            }
        }
    }

    /**
     * Single worker that owns opening and closing the camera. Because enable and disable clear the
     * queue before adding, and run clears it after polling, only the newest command is ever acted
     * on.
     */
    private class CameraManagerThread extends Thread{

        Queue<Command> mCmdQueue = null;

        CameraManagerThread()
        {
            mCmdQueue = new ArrayDeque<Command>();
        }

        public void run()
        {
            while(true)
            {
                boolean enable;
                synchronized(this)
                {
                    // Waits only when the queue is empty. After a wakeup or interrupt, poll may
                    // return null and the loop starts over.
                    if(mCmdQueue.isEmpty())
                    {
                        try
                        {
                            wait();
                        }
                        catch (InterruptedException e)
                        {

                        }
                    }
                    Command cmd = mCmdQueue.poll();
                    // Drops any stale commands so only the latest requested state counts.
                    mCmdQueue.clear();
                    if(cmd == null)
                    {
                        continue;
                    }
                    enable = cmd.getValue();
                }

                if(enable){
                    if(!isCameraEnabled()){

                        // Runs outside the lock because opening can sleep up to three times for
                        // 300 ms.
                        boolean success = openCamera();
                        if(!success) {
                            synchronized(mLegacyListenersMap) {
                                // Resetting to IDLE lets the next register call post a new enable,
                                // since register skips that step while the state is OPENING.
                                mCameraState = CAMERA_STATE_IDLE;
                            }
                            continue;
                        }
                    }

                    if(mOrientationListener != null) {
                        mOrientationListener.enable();
                    }

                    synchronized(mLegacyListenersMap) {
                        // Only OPENING advances to OPEN. If an unregister switched the state to
                        // CLOSING meanwhile, no gestures are set and the queued disable closes the
                        // camera.
                        if(mCameraState == CAMERA_STATE_OPENING){
                            mCameraState = CAMERA_STATE_OPEN;

                            // Applies every registered mask, calling setGesture once per listener,
                            // so an overlapping type is set more than once.
                            for(Camera.GestureEventCallback listener: mLegacyListenersMap.keySet()) {
                                LegacyListener legacyListener = mLegacyListenersMap.get(listener);
                                if(legacyListener != null) {
                                    int gestures = legacyListener.getGestures();
                                    setGesture(gestures);
                                }
                            }
                        }
                    }

                }else{

                    // Does nothing when no camera is held, for example after a failed open.
                    closeCamera();

                    synchronized(mLegacyListenersMap){
                        // Advances only from CLOSING; a register that set OPENING since then keeps
                        // its pending open.
                        if(mCameraState == CAMERA_STATE_CLOSING){
                            mCameraState = CAMERA_STATE_CLOSE;
                        }
                    }
                }
            }
        }

        /**
         * Replaces any pending command with an enable and wakes the worker; returns true in every
         * case.
         */
        public synchronized boolean enableCamera()
        {
            if(mCmdQueue != null)
            {
                mCmdQueue.clear();
                Command cmd = new Command(true);
                mCmdQueue.add(cmd);
                notifyAll();
            }

            return true;
        }

        public synchronized boolean disableCamera()
        {
            if(mCmdQueue != null)
            {
                mCmdQueue.clear();
                Command cmd = new Command(false);
                mCmdQueue.add(cmd);
                notifyAll();
            }

            return true;
        }
    }

    private class Command{
        private boolean mValue = false;

        Command(boolean value)
        {
            mValue = value;
        }

        boolean getValue()
        {
            return mValue;
        }
    }

    /**
     * Installed as the preview callback; it ignores every frame.
     */
    private final class PreviewCallback implements Camera.PreviewCallback {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
        }
    }

    /**
     * Wraps one client callback with the OR of the gesture flags it asked for.
     */
    private class LegacyListener {
        private int mGestureType = 0;

        private Camera.GestureEventCallback mTarget = null;

        public LegacyListener(Camera.GestureEventCallback target) {
            mTarget = target;
        }
        public void onGestureEvent(Camera.GestureEvent event) {
            // Example: an event of type 3 gives bit 8, which reaches the target only if
            // FIST_PRESENCE is in the mask.
            int gesture = (1 << event.getType());
            if((mGestureType & gesture) != 0){
                mTarget.onGestureEvent(event);
            }
        }

        public void registerGesture(int gestures) {
            mGestureType = mGestureType | gestures;
        }

        public void unregisterGesture(int gestures) {
            // Example: a mask of 10 (2|8) with 8 removed gives 10 & ~8 = 2.
            mGestureType = (mGestureType & (~gestures));
        }

        public boolean hasGestures() {
           return mGestureType != 0;
        }

        public int getGestures() {
           return mGestureType;
        }
    }

    private MyOrientationEventListener mOrientationListener = null;
    private PreviewCallback mPrvCb = new PreviewCallback();
    private static CameraGestureManager mInstance;

    /**
     * Process-wide singleton. Only the first caller's context is kept; the orientation code reads
     * the display rotation from it only when it is an Activity.
     */
    synchronized public static CameraGestureManager getInstance(Context context){
        if (mInstance == null){
            mInstance = new CameraGestureManager(context);
        }
        return mInstance;
    }

    private  CameraGestureManager(Context context) {
        mContext = context;
        mCameraState = CAMERA_STATE_IDLE;
        // Preview frames need a target texture even though nothing displays them here.
        mSurfaceTexture = new SurfaceTexture(SURFACE_TESTURE_NAME);
        mOrientationListener = new MyOrientationEventListener(context);
        // The worker starts with the singleton, and its loop never returns.
        mCameraManagerThread.start();
    }

    /**
    * Registers a gesture listener and opens the camera if it is not open yet.
    * params:
    *        cameraGestureListener: real listener for receiving dest gesture information.
    *        gestureType: Indicate which kind of gesture can receive message.
    **/
    public void registerCameraGestureListener(int gestureType, Camera.GestureEventCallback cameraGestureListener){
        Log.i(TAG,"registerCameraGestureListener:  gestureType = " + gestureType);
        mOrientation = -1;    // reset preview orientation when a new listener registers
        if (cameraGestureListener == null) {
            Log.e(TAG,"registerCameraGestureListener listener is null");
            return;
        }
            synchronized(mLegacyListenersMap) {
                LegacyListener legacyListener = mLegacyListenersMap.get(cameraGestureListener);
                if(legacyListener == null) {
                    legacyListener = new LegacyListener(cameraGestureListener);
                    mLegacyListenersMap.put(cameraGestureListener, legacyListener);
                }
                // The mask is ORed, so repeated calls for the same callback add types.
                legacyListener.registerGesture(gestureType);
                // When the camera is already open, only the new types are applied now. Otherwise
                // the worker applies all masks once it reaches OPEN.
                if(isCameraEnabled()) {
                    setGesture(gestureType);
                } else {
                    if(mCameraState == CAMERA_STATE_OPENING) { // we do not open camera again
                        return;
                    }
                    // From IDLE, CLOSING or CLOSE this posts an enable, which replaces any queued
                    // disable.
                    mCameraState = CAMERA_STATE_OPENING;
                    mCameraManagerThread.enableCamera();
                }
            }
    }

    /**
    * When app exit previous operation, unregister the listener. if size of listener is the last one, disbale the camera.
    * Params:
    *        gestureType: the type of gesture that will be unregistered.
    *        cameraGestureListener: listener that need to unregistered
    **/
    public void unregisterCameraGestureListener(int gestureType, Camera.GestureEventCallback cameraGestureListener){
        synchronized(mLegacyListenersMap) {
            LegacyListener legacyListener = mLegacyListenersMap.get(cameraGestureListener);

                Log.i(TAG,"unregisterCameraGestureListener: listener="+cameraGestureListener+
                            "   legacyListener="+legacyListener+" gestureType = " + gestureType );
                if(legacyListener != null){
                    legacyListener.unregisterGesture(gestureType);
                    if (!legacyListener.hasGestures()) {
                        mLegacyListenersMap.remove(cameraGestureListener);
                    }
                }
            // Disabled on every unregister, even when other listeners remain; the worker enables
            // it again on the next enable command.
            if(mOrientationListener != null) {
                mOrientationListener.disable();
            }
            Log.i(TAG,"mLegacyListenersMap.isEmpty() = " +mLegacyListenersMap.isEmpty()+", isCameraEnabled() = "+isCameraEnabled()
                        +", legacyListener = "+legacyListener);
            if(mLegacyListenersMap.isEmpty()) {
                // OPENING is included so the disable replaces a pending enable. If the worker has
                // already taken the enable, the disable closes the camera after it opens.
                if(isCameraEnabled() || mCameraState == CAMERA_STATE_OPENING){
                    mCameraState = CAMERA_STATE_CLOSING;
                    mCameraManagerThread.disableCamera();
                }
            }
        }
    }

    /**
     * Set on the camera as its gesture callback; it hands each event to every LegacyListener,
     * which filters by mask. Client callbacks run while the map lock is held, so register and
     * unregister calls wait until they return.
     */
    private class GestureEventListener implements Camera.GestureEventCallback {
        LegacyListener legacyListener;
        public GestureEventListener(){
        }
        public void onGestureEvent(Camera.GestureEvent event){
            synchronized(mLegacyListenersMap){
                for(Camera.GestureEventCallback listener: mLegacyListenersMap.keySet()) {
                    legacyListener = mLegacyListenersMap.get(listener);
                    if (legacyListener != null) {
                        legacyListener.onGestureEvent(event);
                    }
                }
            }

        }
    }

    /**
     * Only OPEN counts; OPENING and CLOSING both return false.
     */
    private boolean isCameraEnabled()
    {
        synchronized(mLegacyListenersMap) {
            return mCameraState == CAMERA_STATE_OPEN;
        }
    }

    /**
     * Returns true without doing anything when a camera is already held. It returns false when
     * there is no front camera or all three open attempts fail. Otherwise it configures the camera
     * and starts the preview.
     */
    private boolean openCamera(){

        boolean success = true;

        Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
        if(mCamera == null){

            int numberOfCameras = Camera.getNumberOfCameras();
            if(numberOfCameras > 0){
                for( int i = 0; i < numberOfCameras; ++i ){
                    Camera.getCameraInfo(i, info);
                    // The lowest-numbered front-facing camera is used.
                    if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT){
                        frontId = i;
                        break;
                    }
                }
            }

            if(frontId != -1){
                // up to three attempts to open the front camera
                for(int i = 0; i < 3; i++){
                    try{
                        mCamera = Camera.open(frontId);
                    }catch (RuntimeException e){
                        Log.e(TAG,"Failed to open camera.");
                    }

                    if(mCamera != null){
                        break;
                    }else{
                        // One-based attempt number, used only in the log message.
                        int error = i + 1;
                        try{
                            Log.d(TAG,"open camera faild:"+ error);
                            Thread.sleep(300);
                        }catch (Exception exception){
                            Log.e(TAG,"sleep interrupt", exception);
                        }
                    }
                }

                if(mCamera != null){
                    setParameters();
                    startPreview();
                }else{
                    success = false;
                }
            }else{
                success = false;
            }
        }
        return success;
    }

    /**
     * Restores auto scene mode before stopping the preview and releasing the camera. Clearing
     * mParameters makes setParameters fetch fresh values on the next open.
     */
    private void closeCamera(){
        if(mCamera != null){
            mParameters.setSceneMode(mParameters.SCENE_MODE_AUTO);
            mCamera.setParameters(mParameters);
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            mParameters = null;
        }

    }

    /**
     * Sets preview size, rotation and "gesture" scene mode, and registers the gesture callback,
     * before pushing the parameters. It then re-reads them so later edits start from what the
     * camera accepted.
     */
    private void setParameters(){
        if(mCamera != null){
            if(mParameters == null){
                mParameters = mCamera.getParameters();
            }

            mParameters.setPreviewSize(DEFAULT_PREVIEW_SIZE_WIDTH,DEFAULT_PREVIEW_SIZE_HEIGHT);
            mParameters.setRotation(getOrientation());
            mParameters.setSceneMode("gesture");
            mCamera.setGestureEventCallback(mGestureEventListener);
            mCamera.setParameters(mParameters);
            mParameters = mCamera.getParameters();
        }
    }

    /**
     * Maps display rotation to a picture rotation and stores it in mOrientation. Example:
     * ROTATION_90 gives 0, ROTATION_270 gives 180, and a non-Activity context gives 270.
     */
    private int getOrientation() {
        int degrees;
        int rotation = (mContext instanceof Activity)
                ? ((Activity) mContext).getWindowManager().getDefaultDisplay().getRotation()
                : -1;
        if (rotation == -1) {
            mOrientation = DEFAULT_PREVIEW_ROTATION;
            return DEFAULT_PREVIEW_ROTATION;
        }

        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = DEFAULT_PREVIEW_ROTATION;
                break;
            case Surface.ROTATION_90:
                degrees = 0;
                break;
            case Surface.ROTATION_180:
                degrees = DEFAULT_PREVIEW_ROTATION;
                break;
            case Surface.ROTATION_270:
                degrees = 180;
                break;
            default:
                degrees = DEFAULT_PREVIEW_ROTATION;
                break;
        }
        mOrientation = degrees;
        return degrees;
    }

    /**
     * Each set bit writes its own type and pushes the parameters separately, in the order open
     * hand, fist, then face. Example: gestures 10 sets "open-hand-presence" and then
     * "fist-presence". Nothing happens if the camera reports no gesture support.
     */
    private void setGesture(int gestures){
        if(mCamera != null && mParameters != null && mParameters.isGestureEventSupported()){

            if((gestures & CAMERA_GESTURE_TYPE_OPEN_HAND_PRESENCE) != 0){
                mParameters.setGestureEventType("open-hand-presence");
                mCamera.setParameters(mParameters);
            }
            if((gestures & CAMERA_GESTURE_TYPE_FIST_PRESENCE) != 0){
                mParameters.setGestureEventType("fist-presence");
                mCamera.setParameters(mParameters);
            }

            if((gestures & CAMERA_GESTURE_TYPE_FACE_PRESENCE) != 0){
                mParameters.setGestureEventType("face-presence");
                mCamera.setParameters(mParameters);
            }

            mParameters = mCamera.getParameters();
        }
    }

    /**
     * An IOException from setPreviewTexture is ignored, and the preview is started anyway.
     */
    private void startPreview(){
        if(mCamera != null && mSurfaceTexture != null){
            try {
                mCamera.setPreviewTexture(mSurfaceTexture);
            } catch (IOException t) {
            }

            mCamera.setPreviewCallback(mPrvCb);
            mCamera.startPreview();
        }
    }
}
