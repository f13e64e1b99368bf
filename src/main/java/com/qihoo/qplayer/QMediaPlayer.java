/*
 * Wraps a native decoder as a state-driven media player. Callers set a path or segment list, call
 * prepareAsync, then start, pause, seekTo, stop and release, and each call checks and advances the
 * PlayerState held in mStates. Native events reach the player through postEventFromNative, which
 * posts them to an EventHandler built on the constructing thread's looper. Protected callbacks
 * such as prepared, seekComplete, error and stopComplete update state and notify listeners.
 * Stopping is asynchronous: mIsStoping stays true until stopComplete, and requests that arrive
 * meanwhile are deferred through mNeedStop and mNeedRelease.
 */
package com.qihoo.qplayer;

import android.content.Context;
import android.graphics.ImageFormat;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.qihoo.player.bean.IMediaPlayerConfig;
import com.qihoo.player.bean.Segment;
import com.qihoo.qplayer.model.VideoInfo;
import com.qihoo.qplayer.cache.MediaPlayerCachePool;
import com.qihoo.qplayer.util.AgreementUtil;
import com.qihoo.qplayer.util.LogUtil;
import com.qihoo.qplayer.util.NetworkUtil;
import com.qihoo.qplayer.util.ThrottleGate;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Media player backed by a native decoder.
 */
public class QMediaPlayer {

    /** player version. */
    public final static String MediaPlayer_Version = "2.4.0";
    /** so version. */
    public final static String SO_VERSION = "bd1.0.0";

    /**
     * Message and event codes. Within this class only MSG_REFERENCE_POSITION is posted directly;
     * postEventFromNative forwards whatever what value the native side supplies.
     */
    private static final int MEDIA_NOP = 0;
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_ERROR = 100;
    private static final int MEDIA_INFO = 200;
    private static final int MEDIA_TIMED_TEXT = 99;

    private static final int MEDIA_AUDIO_OPEN = 1004;
    private static final int MEDIA_BUFFING_BEGIN = 1005;
    private static final int MEDIA_BUFFING_END = 1006;
    private static final int MEDIA_STREAM_END = 1007;
    private static final int MEDIA_STREAM_ERROR = 1009;

    /**
     * Delay in milliseconds between position refreshes. starRefershDelayed posts with this delay,
     * so while the loop runs, listeners see about three updates per second (1000 / 300).
     */
    private static final int INTERVAL = 300;
    private static final int MSG_MEDIA_STOP_COMPLETE = 1013;

    private static final int MSG_MEDIA_NETWORK_JITTER = 1012;
    private static final int MSG_DOWNLOADING_PLAY_ERROR = 1014;

    /**
     * Posted to mEventHandler to drive position refreshes. stopRefersh removes any pending copy,
     * so no refresh stays queued after pause, stop, completion, release or reset.
     */
    private static final int MSG_REFERENCE_POSITION = -1;

    private static final String CLASS_NAME = "QMediaPlayer";
    int mNativeContext;
    /**
     * Current lifecycle state. start, pause, seekTo, stop and the setDataSource overloads check it
     * and throw IllegalStateException from states they do not accept.
     */
    protected PlayerState mStates;
    protected PlayerState mTargetStates;

    protected Context mContext;

    /**
     * Listener slots filled by the setters below. Each one that this class calls is null-checked
     * first, and release drops most of them.
     */
    protected OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    protected OnPrepareListener mOnCompletionListener;
    protected OnProgressListener mOnBufferingUpdateListener;
    protected OnStopListener mOnSeekCompleteListener;
    protected OnInfoListener mOnErrorListener;
    protected OnStreamErrorListener mOnInfoListener;
    protected OnCompletionListener mOnPreparedListener;

    protected OnErrorListener mOnPositionChangeListener;
    protected OnDownloadingPlayErrorListener mOnDownloadingPlayError;

    /**
     * Seek bookkeeping. mIsSeeking is true from a native seek until seekComplete finds no queued
     * target, and mNeedSeekAgain records that seekTo was called in that window. mSeekMsec is the
     * newest requested target. mSeekLastPos is the native position read right after issuing the
     * seek, which getCurrentPosition uses to tell whether the native clock has moved.
     */
    private boolean mIsSeeking;
    private boolean mNeedSeekAgain;
    private int mSeekMsec;
    private int mSeekLastPos;

    /**
     * Data source: either mPath, or mSegments with mOffset as the starting index.
     * internalPrepareAsync prefers mPath when it is non-empty, and reset does not clear mHeaders.
     */
    protected String mPath;
    private Segment[] mSegments;
    private int mOffset;
    private Map<String, String> mHeaders;

    /**
     * mIsStoping is true from the native stop call until stopComplete. mNeedStop records a stop
     * requested while Preparing, which prepared carries out. mNeedRelease records a release that
     * had to wait, which stopComplete completes.
     */
    protected boolean mIsStoping = false;
    protected boolean mNeedStop = false;
    protected boolean mNeedRelease = false;

    /**
     * Track created by newAudioTrack and handed to native code. It is null when creation failed;
     * in that case playback is silent and the audio helpers do nothing.
     */
    private AudioTrack mAudio = null;
    private EventHandler mEventHandler;
    /**
     * Per-instance number taken from staticCount and written into log lines to tell players apart.
     */
    protected int mTag = 0;
    /**
     * Flags stored by enableHardDecode and enableDownloadingPlay. They reach native code only in
     * internalPrepareAsync, so a change made after preparing applies on the next prepare.
     */
    private boolean mEnableHardDecode = false;
    private boolean mDownloadingPlay = false;

    /**
     * VR mode stored by setVRRenderMode and applied in setRenderParams during prepare. stop and
     * disableSensor check it to turn the sensor off for the two FM modes.
     */
    private IMediaPlayerConfig.VRMode mRenderMode;

    /**
     * Values sent to native code under the VR_MODE key by changeVRRenderMode and setRenderParams.
     */
    private static int RENDER_NORMAL = 0;
    private static int RENDER_NORMAL_FM = 1;
    private static int RENDER_GLASS_FM = 2;
    private final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;

    /**
     * Static, so all instances share it. Every constructor sets it to RGB_565, overwriting any
     * value set earlier through setSurfaceImageFormat.
     */
    private static int mSurfaceImageFormat = 0;

    /**
     * Counter handing out mTag values: the first player created gets 0, the next gets 1, and so
     * on.
     */
    private static int staticCount = 0;

    /** Set the VR render mode applied when preparing. */
    public void setVRRenderMode(IMediaPlayerConfig.VRMode mode) {
        // Only stores the mode; nothing goes to native code until setRenderParams runs during the
        // next prepare. changeVRRenderMode, by contrast, sends a mode at once without storing it.
        mRenderMode = mode;
    }

    /**
     * VRModel conversion
     * 
     * @param mode
     * 
     * @return always 0.
     */
    public int changeVRRenderMode(IMediaPlayerConfig.VRMode mode) {
        // Sends VR_MODE immediately but leaves mRenderMode unchanged, so stop, disableSensor and
        // the next prepare still act on the mode given to setVRRenderMode. A null mode throws
        // NullPointerException from the enum switch.
        switch (mode) {
        case NORMAL:
            _setParams("VR_MODE", RENDER_NORMAL);
            break;
        case GLASS_FM:
            _setParams("VR_MODE", RENDER_GLASS_FM);
            break;
        case NORMAL_FM:
            _setParams("VR_MODE", RENDER_NORMAL_FM);
            break;
        default:
        }

        return 0;
    }

    /**
     * Maps the caller's orientation. 0, 2 and 3 pass through unchanged, and every other value
     * becomes 1, including 1 itself and out-of-range inputs such as -1 or 7. The native result is
     * ignored, and the method always returns 0.
     */
    public int updateOritation(int ori) {
        int param = 0;
        switch (ori) {
        case 0:
            param = 0;
            break;
        case 2:
            param = 2;
            break;
        case 3:
            param = 3;
            break;
        default:
            param = 1;
            break;
        }

        _updateOrientation(param);
        return 0;
    }

    /**
     * class construct.
     * 
     * @param context
     */
    public QMediaPlayer(Context context) {

        // The steps run in a fixed order. The handler exists before native setup, the openGL
        // parameter is set before _setup, and _setup receives a WeakReference that
        // postEventFromNative later unwraps to find this player.
        LogUtil.debug(CLASS_NAME, "QMediaPlayer", "......");
        // Post-increment: this player takes the current count, and the counter moves on for the
        // next one.
        mTag = staticCount++;
        LogUtil.debug(CLASS_NAME, "QMediaPlayer", " Tag = " + mTag);

        createEventHandler();

        // OpenGL is on (1) unless the device matches one excluded manufacturer or one excluded
        // model; either match sends 0.
        if (!"motorola".equals(Build.MANUFACTURER) && !Build.MODEL.equals("X909"))
            _setParams("openGL", 1);
        else
            _setParams("openGL", 0);
        LogUtil.debug(CLASS_NAME, "QMediaPlayer", "will call C setup ......... Tag = " + mTag);
        String pkgpath = null;

        mContext = context.getApplicationContext();
        if (mContext != null) {
            // Library folder beside the app's files directory: the parent of getFilesDir plus
            // /lib/.
            pkgpath = mContext.getApplicationContext().getFilesDir().getParent() + "/lib/";
        }
        _setup(new WeakReference<QMediaPlayer>(this), pkgpath);

        // Idle is the only state from which setDataSource is accepted.
        mStates = PlayerState.Idle;

        setSurfaceImageFormat(ImageFormat.RGB_565);

    }

    /**
     * Use it as QMediaPlayer()
     * 
     * @param context
     * @param useOpenGL
     */
    @Deprecated
    public QMediaPlayer(Context context, boolean useOpenGL) {
        // Same steps as the one-argument constructor, except that useOpenGL false forces openGL 0
        // on every device.
        LogUtil.debug(CLASS_NAME, "QMediaPlayer", "enableOpenGL = " + useOpenGL);
        mTag = staticCount++;
        LogUtil.debug(CLASS_NAME, "QMediaPlayer", " Tag =  " + mTag);

        createEventHandler();

        if (useOpenGL) {
            if (!"motorola".equals(Build.MANUFACTURER) && !Build.MODEL.equals("X909"))
                _setParams("openGL", 1);
            else
                _setParams("openGL", 0);
        } else {
            _setParams("openGL", 0);
        }

        LogUtil.debug(CLASS_NAME, "QMediaPlayer", "will call C setup .........");
        String pkgpath = null;

        mContext = context.getApplicationContext();
        if (mContext != null) {
            pkgpath = mContext.getApplicationContext().getFilesDir().getParent() + "/lib/";
        }

        _setup(new WeakReference<QMediaPlayer>(this), pkgpath);

        mStates = PlayerState.Idle;

        setSurfaceImageFormat(ImageFormat.RGB_565);
    }

    /**
     * Use it as QMediaPlayer().
     * 
     * @param context
     * @param alsoLet
     */
    @Deprecated
    public QMediaPlayer(Context context, Object alsoLet) {

        // Unlike the other constructors, this one neither sets openGL nor calls _setup, so no
        // reference to this player is passed to native code here.
        mTag = staticCount++;
        LogUtil.debug(CLASS_NAME, "QMediaPlayer", " Tag =  " + mTag);

        createEventHandler();

        mContext = context.getApplicationContext();

        mStates = PlayerState.Idle;

        setSurfaceImageFormat(ImageFormat.RGB_565);
    }

    /**
     * create event handler
     */
    private void createEventHandler() {

        // Events are handled on the constructing thread when it has a Looper, otherwise on the
        // main thread. If neither exists, mEventHandler stays null, and both native events and
        // position refreshes are dropped by their null checks.
        Looper looper = Looper.myLooper();

        if (looper != null) {
            LogUtil.debug(CLASS_NAME, "createEventHandler", "Use current Thread Looper... Tag = " + mTag);
            mEventHandler = new EventHandler(this, looper, this);

        } else {
            looper = Looper.getMainLooper();
            if (looper != null) {
                LogUtil.debug(CLASS_NAME, "createEventHandler", "Use Main Thread Looper... Tag = " + mTag);
                mEventHandler = new EventHandler(this, looper, this);

            } else {
                // mediaPlayer lose the thread to get looper
                LogUtil.error(CLASS_NAME, "createEventHandler", "create mEventHandler from null Tag = " + mTag);
                mEventHandler = null;
            }
        }
    }

    /**
     * Native decoder entry points. The public methods below wrap most of them with state checks
     * and logging.
     */
    private native void _setVideoSurface(Surface surface);

    private native void _setDataSource(String path, String[] keys, String[] values);

    private native int _getVideoHeight();

    private native int _getVideoWidth();

    private native int _getRotate();

    private native int _getDuration();

    private native int _getCurrentPosition();

    private native int _getBufferredPosition();

    private native boolean _isUseHardware();

    private native void _seekTo(int msec);

    private native void _setParams(String key, int param);

    private native void _setMaxCacheSize(long maxsize);

    private native void _setHeighCacheTime(int durationMs);

    private native void _setLowCacheTime(int durationMs);

    private native int _enableSensor();

    private native int _disableSensor();

    private native int _updateOrientation(int orientation);

    private native void _detachSurface();

    private native void _start();

    private native void _stop();

    private native void _pause();

    private native void _release();

    /**
     * Static native initialisation, called only from staticInit in this class.
     */
    private static final native int _init(String path, String sysCachePath, String lib2dsrPath, int sdkVersion);

    /**
     * Receives the WeakReference that postEventFromNative later unwraps to reach this player.
     */
    protected final native void _setup(Object playerRef, String pkgPath);

    protected static native String _getHLSUrl(String path, String key);

    protected static native String _getVideoInfo(String path, String option);

    /**
     * Hands the AudioTrack built by newAudioTrack to native code.
     */
    private native void _audioTrackReady(AudioTrack at);

    /**
     * Packs keyMap into a JSON object string and asks native code for an HLS address built from
     * path. With a null or empty map, the key string stays empty. An empty path is logged and
     * yields an empty string. Any JSONException or Error is printed rather than thrown, and it
     * also leaves the empty string.
     */
    public static String getHLSUrl(String path, String videoId, HashMap<String, String> keyMap) {
        LogUtil.debug(CLASS_NAME, "getHLSUrl", "begin...");
        String hlsUrl = "";
        String keyStr = "";
        JSONObject jSONObject;
        try {
            jSONObject = new JSONObject();
            // Example: a map holding a=1 becomes the key string {"a":"1"}.
            if (keyMap != null && keyMap.size() > 0) {
                Iterator<Entry<String, String>> iterator = keyMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Entry<String, String> entry = iterator.next();
                    jSONObject.put(entry.getKey(), entry.getValue());
                }
                keyStr = jSONObject.toString();
            }

            if (!TextUtils.isEmpty(path)) {
                LogUtil.debug(CLASS_NAME, "getHLSUrl", "will call c _getHLSUrl");
                hlsUrl = _getHLSUrl(path, keyStr);
                LogUtil.debug(CLASS_NAME, "getHLSUrl", "url = " + hlsUrl);
            } else {
                IllegalAccessException exception = new IllegalAccessException(
                        "input path Illegal");
                LogUtil.errorWithThrowable(CLASS_NAME, "getHLSUrl", exception);
            }
        } catch (Error error) {
            error.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LogUtil.debug(CLASS_NAME, "getHLSUrl", "end...");
        return hlsUrl;
    }

    /**
     * Get video information.
     * 
     * @param path
     * @return
     */
    public static VideoInfo getVideoInfo(String path) {
        // Asks native code for a JSON description of path and keeps only duration and fileformat.
        // Missing keys give 0 and an empty string through optInt and optString. Returns null when
        // native code returns null or the text fails to parse. Any Exception or Error is logged or
        // printed, never thrown.
        LogUtil.debug(CLASS_NAME, "getVideoInfo", "path = " + path);
        String videoInfoStr = "";
        VideoInfo info = null;
        try {
            videoInfoStr = _getVideoInfo(path, "");
            if (videoInfoStr != null) {
                JSONObject jsonObject = new JSONObject(videoInfoStr);
                int duration = jsonObject.optInt("duration");
                String fileformat = jsonObject.optString("fileformat");
                info = new VideoInfo(duration, fileformat);
            } else {
                LogUtil.warn(CLASS_NAME, "getVideoInfo", "native _getVideoInfo return null ");
            }
        } catch (JSONException e) {
            videoInfoStr = "videoInfoStr = " + videoInfoStr;
            LogUtil.errorWithMessage(CLASS_NAME, "getVideoInfo", videoInfoStr, e);
        } catch (Exception exception) {
            LogUtil.errorWithThrowable(CLASS_NAME, "getVideoInfo", exception);
        } catch (Error e) {
            e.printStackTrace();
        }

        return info;
    }

    protected native void setEncryptKey(byte[] key);

    /**
     * Returns 0 on failure. internalPrepareAsync treats any other value as an asynchronous prepare
     * that has started.
     */
    protected native int _prepareAsync(int unused);

    /**
     * get player state
     * 
     * @return
     */
    public PlayerState getState() {
        return mStates;
    }

    /**
     * get check data source exist
     * 
     * @return
     */
    private boolean existDataSource() {
        return !TextUtils.isEmpty(mPath) || mSegments == null;
    }

    /**
     * prepare, will call native prepareAsync cmd
     * 
     * @throws IllegalStateException
     */
    public void prepareAsync() throws IllegalStateException {

        LogUtil.debug(CLASS_NAME, "prepareAsync", "...... Tag = " + mTag);
        LogUtil.debug(CLASS_NAME, "prepareAsync", "mPath = " + mPath + ", mSegments = " + mSegments + " Tag = " + mTag);

        LogUtil.debug(CLASS_NAME, "prepareAsync", "mIsStoping = " + mIsStoping + ", mNeedStop = " + mNeedStop
                + " Tag = " + mTag);

        // While a stop requested during Preparing is still pending, the call returns without error
        // and without preparing.
        if (mNeedStop) {
            LogUtil.debug(CLASS_NAME, "prepareAsync",
                    "mediaplayer need stop, when stop over call prepare again. will return." + " Tag = " + mTag);
            return;
        }

        // During a native stop the call is dropped too. If the player was reset and given a new
        // source meanwhile, stopComplete sees Initialized and calls prepareAsync itself.
        if (mIsStoping) {
            LogUtil.debug(CLASS_NAME, "prepareAsync", "mediaPlayer is stoping, will return. Tag = " + mTag);
            return;
        }

        // Neither a path nor segments are set. The call fails before reaching
        // internalPrepareAsync, which would otherwise build no JSON.
        if (TextUtils.isEmpty(mPath) && mSegments == null) {
            LogUtil.errorWithThrowable(CLASS_NAME, "prepareAsync " + " Tag = " + mTag,
                    new IllegalArgumentException("source path illegalArgument"));
            throw new IllegalArgumentException("source path illegalArgument");
        }

        internalPrepareAsync();

        return;
    }

    /**
     * enable OpenGL
     * 
     * @param useOpenGL
     */
    protected void enableOpenGL(boolean useOpenGL) {
        // Same device rule as the constructors; false forces openGL 0 everywhere.
        LogUtil.debug(CLASS_NAME, "enableOpenGL", "...........");
        if (useOpenGL) {
            if (!"motorola".equals(Build.MANUFACTURER) && !Build.MODEL.equals("X909")) {
                _setParams("openGL", 1);
            } else {
                _setParams("openGL", 0);
            }
        }

        else {
            _setParams("openGL", 0);
        }
    }

    /** internal prepareAsync */
    private void internalPrepareAsync() {
        LogUtil.debug(CLASS_NAME, "internalPrepareAsync", "....... Tag = " + mTag);
        LogUtil.debug(CLASS_NAME, "internalPrepareAsync", "mStates = " + mStates + ", mIsStoping = " + mIsStoping
                + " Tag = " + mTag);
        // Accepts only Initialized or Stopped with no stop in flight, and throws
        // IllegalStateException otherwise.
        if ((mStates == PlayerState.Initialized || mStates == PlayerState.Stopped) && !mIsStoping) {
            String jsonStr = "";
            // A non-empty path wins over segments. Segments are used only when the path is empty
            // and the array is non-empty, with mOffset as the starting index.
            if (!TextUtils.isEmpty(mPath)) {
                jsonStr = AgreementUtil.generateJSON(mPath, mHeaders);
            } else if (mSegments != null && mSegments.length > 0) {
                jsonStr = AgreementUtil.generateSegmentJSON(mSegments, mOffset, mHeaders);
            }

            LogUtil.debug(CLASS_NAME, "internalPrepareAsync", "jsonStr = " + jsonStr + " Tag = " + mTag);
            // The stored flags and render mode are pushed here, in this order, so that they reach
            // native code before _prepareAsync starts.
            if (!TextUtils.isEmpty(jsonStr)) {
                internalSetDataSource(jsonStr);

                internalSetHardDecode();

                internalSetDownloadingPlayer();

                setRenderParams();

                LogUtil.debug(CLASS_NAME, "internalPrepareAsync", "will call C _prepareAsync. Tag = " + mTag);
                int prepareAsyncSuccess = _prepareAsync(0);
                if (prepareAsyncSuccess == 0) {

                    // The state here is still Initialized or Stopped, so this stop returns at
                    // once. The state is then forced to Error, and the error listener gets
                    // onInfo(1, 0).
                    stop();

                    mStates = PlayerState.Error;
                    LogUtil.error(CLASS_NAME, "internalPrepareAsync", "prepareAsync error Tag = " + mTag);
                    if (mOnErrorListener != null && mStates != PlayerState.Initialized) {
                        mOnErrorListener.onInfo(1, 0);
                    }
                } else {

                    // Preparing lets stop defer itself through mNeedStop and lets prepared accept
                    // a success report.
                    mStates = PlayerState.Preparing;
                }
            } else {
                // AgreementUtil produced an empty string. The player ends in Error, and the
                // listener gets the same onInfo(1, 0) as for a native failure.
                stop();

                mStates = PlayerState.Error;
                if (mOnErrorListener != null && mStates != PlayerState.Initialized) {
                    IllegalArgumentException exception = new IllegalArgumentException("jsonStr is empty");
                    LogUtil.errorWithThrowable(CLASS_NAME, "internalPrepareAsync " + " Tag = " + mTag, exception);
                    mOnErrorListener.onInfo(1, 0);
                }
            }
        } else {
            // Example: calling prepareAsync while Started lands here and throws with that state's
            // toString as the message.
            IllegalStateException exception = new IllegalStateException(mStates.toString());
            LogUtil.errorWithThrowable(CLASS_NAME, "internalPrepareAsync Tag = " + mTag, exception);
            throw new IllegalStateException(mStates.toString());
        }
    }

    /**
     * Set download play.
     * 
     * @param use
     */
    public void enableDownloadingPlay(boolean use) {
        LogUtil.debug(CLASS_NAME, "enableDownloadingPlayer", "begin........... Tag = " + mTag);
        // Stored only; internalSetDownloadingPlayer applies it as the downloadingplay parameter on
        // the next prepare.
        mDownloadingPlay = use;
        LogUtil.debug(CLASS_NAME, "enableDownloadingPlayer", "end........... Tag = " + mTag);
    }

    /**
     * internal set download
     */
    protected void internalSetDownloadingPlayer() {
        LogUtil.debug(CLASS_NAME, "internalSetDownloadingPlayer", "begin.... Tag = " + mTag);
        LogUtil.debug(CLASS_NAME, "internalSetDownloadingPlayer", "mDownloadingPlay = " + mDownloadingPlay + " Tag = "
                + mTag);

        // Sends 1 or 0 on every prepare, so a flag cleared since the last prepare is cleared
        // natively too.
        if (mDownloadingPlay) {
            LogUtil.debug(CLASS_NAME, "internalSetDownloadingPlayer", "will open downloadingPlay . Tag = " + mTag);
            _setParams("downloadingplay", 1);
        } else {
            LogUtil.debug(CLASS_NAME, "internalSetDownloadingPlayer", "will disable downloadingPlay. Tag = "
                    + mTag);
            _setParams("downloadingplay", 0);
        }

        LogUtil.debug(CLASS_NAME, "internalSetDownloadingPlayer", "end.... Tag = " + mTag);
    }

    /**
     * enable hard decode.
     * 
     * @param useHardware
     */
    public void enableHardDecode(boolean useHardware) {
        // Stored only; internalSetHardDecode applies it during the next prepare.
        LogUtil.debug(CLASS_NAME, "enableHardDecode", "begin........... Tag = " + mTag);
        mEnableHardDecode = useHardware;
        LogUtil.debug(CLASS_NAME, "enableHardDecode", "end........... Tag = " + mTag);
    }

    /***
     * is hardDecoding
     */
    public boolean isHardDecoding() {
        LogUtil.debug(CLASS_NAME, "isHardDecoding", "begin........... Tag = " + mTag);
        // Asks native code what it is actually using, which can differ from the requested flag.
        // For example, the excluded device model gets hardware 0 even when hard decoding was
        // requested.
        boolean isUseHardWare = _isUseHardware();
        LogUtil.debug(CLASS_NAME, "isHardDecoding", "isUseHardWare = " + isUseHardWare);
        LogUtil.debug(CLASS_NAME, "isHardDecoding", "end........... Tag = " + mTag);
        return isUseHardWare;
    }

    /** Internal set hardDecode */
    protected void internalSetHardDecode() {
        LogUtil.debug(CLASS_NAME, "internalSetHardDeocde", "begin.... Tag = " + mTag);
        LogUtil.debug(CLASS_NAME, "internalSetHardDeocde", "mEnableHardDecode = " + mEnableHardDecode + " Tag = "
                + mTag);
        // Sends hardware 1 only when the flag is on and the device is not the one excluded
        // manufacturer and model pair; every other case sends 0.
        if (mEnableHardDecode) {
            if ("samsung".equals(Build.MANUFACTURER) && Build.MODEL.equals("SM-G9008V")) {
                LogUtil.debug(CLASS_NAME, "internalSetHardDeocde", "will disable hardDecode. Tag = " + mTag);
                _setParams("hardware", 0);
            } else {
                LogUtil.debug(CLASS_NAME, "internalSetHardDeocde", "will open hardDecode. Tag = " + mTag);
                _setParams("hardware", 1);
            }

        } else {
            LogUtil.debug(CLASS_NAME, "internalSetHardDeocde", "will disable hardDecode. Tag = " + mTag);
            _setParams("hardware", 0);
        }

        LogUtil.debug(CLASS_NAME, "internalSetHardDeocde", "end.... Tag = " + mTag);
    }

    /**
     * internal set data source
     * 
     * @param path
     */
    protected void internalSetDataSource(String path) {
        LogUtil.debug(CLASS_NAME, "internalSetDataSource", "path = " + path + " Tag = " + mTag);

        LogUtil.debug(CLASS_NAME, "internalSetDataSource", "will call c _setDataSource. Tag = " + mTag);
        // The string here is the JSON built in internalPrepareAsync, not a raw address. Headers
        // were already handed to AgreementUtil when it was built, so no separate key and value
        // arrays are sent.
        _setDataSource(path, null, null);
    }

    /**
     * Play video file.
     * 
     * @param path
     */
    public void setDataSource(String path) {
        LogUtil.debug(CLASS_NAME, "setDataSource", "path = " + path + " Tag = " + mTag);
        // Equivalent to setDataSource(path, null), which keeps any headers already stored.
        setDataSource(path, null);
    }

    /**
     * Play video file.
     * 
     * @param context
     * @param uri
     */
    public void setDataSource(Context context, Uri uri) {
        LogUtil.debug(CLASS_NAME, "setDataSource", "uri = " + uri + " Tag = " + mTag);
        setDataSource(context, uri, null);
    }

    /**
     * Play video file.
     * 
     * @param context
     * @param uri
     * @param header
     */
    public void setDataSource(Context context, Uri uri, Map<String, String> header) {
        LogUtil.debug(CLASS_NAME, "setDataSource", "uri = " + uri + " headers = " + header + " Tag = " + mTag);

        String scheme = uri.getScheme();
        if (null == scheme || scheme.equals("file")) {
            setDataSource(uri.getPath());
        } else {
            setDataSource(uri.toString(), header);
        }
    }

    /**
     * Play video file.
     * 
     * @param path
     * @param header
     */
    public void setDataSource(String path, Map<String, String> header) {
        LogUtil.debug(CLASS_NAME, "setDataSource", "path = " + path + " headers = " + header + " Tag = " + mTag);
        // An empty path throws IllegalArgumentException before the state is examined. After that,
        // any state other than Idle throws IllegalStateException, so a used player must go through
        // reset first.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException();
        }
        if (mStates != PlayerState.Idle) {
            LogUtil.error(CLASS_NAME, "setDataSource", new IllegalStateException(mStates.toString()) +" Tag = " + mTag);
            throw new IllegalStateException(mStates.toString());
        }
        Uri uri = Uri.parse(path);
        // Strips a file scheme the same way the Uri overload does, so both entry points store a
        // plain local path.
        mPath = "file".equals(uri.getScheme()) ? uri.getPath() : path;
        // A null map leaves earlier headers in place.
        if (header != null) {
            mHeaders = header;
        }
        // Initialized lets prepareAsync proceed. It also makes stopComplete prepare automatically
        // if a stop is still finishing.
        mStates = PlayerState.Initialized;
    }

    /**
     * Set a group of data sources.
     * 
     * @param segments
     */
    public void setDataSource(Segment[] segments) {
        LogUtil.debug(CLASS_NAME, "setDataSource", "segments = " + segments + " Tag = " + mTag);
        // Starts at index 0 and adds no new headers.
        setDataSource(segments, 0, null);

    }

    /**
     * Set a group of data sources.
     * 
     * @param segments
     * @param defaultIndex
     */
    public void setDataSource(Segment[] segments, int defaultIndex) {
        LogUtil.debug(CLASS_NAME, "setDataSource", "segments = " + segments + " offset = " + defaultIndex + " Tag = "
                + mTag);
        setDataSource(segments, defaultIndex, null);

    }

    /**
     * Set a group of data sources.
     * 
     * @param segments
     * @param offset
     * @param header
     */
    public void setDataSource(Segment[] segments, int offset, Map<String, String> header) {

        LogUtil.debug(CLASS_NAME, "setDataSource", "segments = " + segments + ", offset = " + offset + ", headers = "
                + header + " Tag = " + mTag);
        // The array must be non-empty, and offset must be a valid index. With three segments,
        // offsets 0 to 2 pass, while 3 or -1 throw IllegalArgumentException. These checks come
        // before the state check.
        if (segments == null || segments.length <= 0) {
            throw new IllegalArgumentException("segments illegal");
        }
        if (segments.length - 1 < offset || offset < 0) {
            throw new IllegalArgumentException("offset illegalArgument");
        }
        if (mStates != PlayerState.Idle) {
            LogUtil.errorWithThrowable(CLASS_NAME, "setDataSource", new IllegalStateException(mStates.toString()));
            throw new IllegalStateException(mStates.toString());
        }
        // The array reference is kept, so changes the caller makes to its elements are seen at the
        // next prepare.
        mSegments = segments;
        this.mOffset = offset;
        if (header != null) {
            mHeaders = header;
        }
        mStates = PlayerState.Initialized;
    }

    /** streamEnd */
    protected void streamEnd() {
        // Only writes a log line.
        LogUtil.debug(CLASS_NAME, "streamEnd", "streamEnd....... Tag = " + mTag);
    }

    /**
     * stop; when the native stop finishes, stopComplete is called.
     */
    public void stop() {

        // Stop is asynchronous. From an active or Error state, it turns the sensor off for the FM
        // modes, detaches the surface, and stops native output, audio and the refresh loop. It
        // then marks the player Stopped, with mIsStoping set until stopComplete. Idle, Initialized
        // or Stopped do nothing, Preparing only sets mNeedStop, and any other state, such as End,
        // throws.
        LogUtil.debug(CLASS_NAME, "stop", "stop............ Tag = " + mTag);
        LogUtil.debug(CLASS_NAME, "stop", "mStates = " + mStates);
        // A second stop before stopComplete is refused with only a log line, so the native stop is
        // not issued twice.
        if (mIsStoping) {
            LogUtil.error(CLASS_NAME, "stop", "mediaPlaye is stoping, can't call C stop again.");
            return;
        }

        if (mStates == PlayerState.Prepared || mStates == PlayerState.Started || mStates == PlayerState.Paused
                || mStates == PlayerState.PlaybackCompleted || mStates == PlayerState.Error) {

            // Pairs with _enableSensor in setRenderParams for the two FM modes.
            if (mRenderMode == IMediaPlayerConfig.VRMode.GLASS_FM
                    || mRenderMode == IMediaPlayerConfig.VRMode.NORMAL_FM) {

                _disableSensor();
            }

            detachDisplay();

            LogUtil.debug(CLASS_NAME, "stop", "will call C stop ....");
            _stop();
            audioStop();

            stopRefersh();

            // Stopped is set before the native side confirms; mIsStoping covers the gap until
            // stopComplete.
            mStates = PlayerState.Stopped;

            mIsStoping = true;

            return;
        } else if (mStates == PlayerState.Stopped || mStates == PlayerState.Idle
                || mStates == PlayerState.Initialized) {
            LogUtil.debug(CLASS_NAME, "stop", "already stop or no need stop.");
            return;
        } else if (mStates == PlayerState.Preparing) {
            // Stop cannot run mid-prepare. prepared sees mNeedStop and performs the stop there.
            mNeedStop = true;
            LogUtil.debug(CLASS_NAME, "stop", "currentState is Preparing, can't Stop, stop will postpone call!");
            return;
        } else {

            IllegalStateException exception = new IllegalStateException(mStates.toString());
            LogUtil.errorWithThrowable(CLASS_NAME, "stop Tag =  " + mTag, exception);
            throw new IllegalStateException(mStates.toString());
        }
    }

    /**
     * start
     */
    public void start() {

        LogUtil.debug(CLASS_NAME, "start", "start............ Tag = " + mTag);

        // Accepted from Prepared, Paused or PlaybackCompleted; a second start while Started only
        // logs. The state changes before _start, and the refresh loop begins with an immediate
        // message rather than waiting INTERVAL.
        if (mStates == PlayerState.Prepared || mStates == PlayerState.Paused
                || mStates == PlayerState.PlaybackCompleted) {

            mStates = PlayerState.Started;
            LogUtil.debug(CLASS_NAME, "start", "will Call C start............ Tag = " + mTag);
            _start();
            audioPlay();

            starRefersh();
        } else if (mStates == PlayerState.Started) {
            LogUtil.debug(CLASS_NAME, "start", "already  start............ Tag = " + mTag);
        } else {
            IllegalStateException exception = new IllegalStateException(mStates.toString());
            LogUtil.errorWithThrowable(CLASS_NAME, "start Tag = " + mTag, exception);
            throw new IllegalStateException(mStates.toString());
        }
    }

    /**
     * Pause video play that is being carried out, no reset state.
     * 
     * @throws IllegalStateException
     */
    public void pause() {
        LogUtil.debug(CLASS_NAME, "pause", "pause............ Tag = " + mTag);
        // Only Started can pause; Paused is a no-op and anything else throws. The audio track is
        // stopped and flushed as well as paused, so queued samples are discarded. The refresh loop
        // stays halted until the next start.
        if (mStates == PlayerState.Started) {
            _pause();
            audioPause();
            stopRefersh();
            mStates = PlayerState.Paused;
        } else if (mStates == PlayerState.Paused) {
            LogUtil.debug(CLASS_NAME, "pause", "already pause");
            return;
        } else {
            IllegalStateException exception = new IllegalStateException(mStates.toString());
            LogUtil.errorWithThrowable(CLASS_NAME, "pause Tag = " + mTag, exception);
            throw new IllegalStateException(mStates.toString());
        }
    }

    /**
     * This function can get video resolution width.
     * 
     * @return Resolution width.
     */
    public int getVideoWidth() {
        LogUtil.debug(CLASS_NAME, "getVideoWidth", ".............");
        return _getVideoWidth();
    }

    /**
     * This function can get video resolution height.
     * 
     * @return Resolution height.
     */
    public int getVideoHeight() {
        LogUtil.debug(CLASS_NAME, "getVideoHeight", ".............");
        return _getVideoHeight();
    }

    public int getRoate() {
        return _getRotate();
    }

    /**
     * Whether the player is playing.
     * 
     * @return true when the player state is Started, otherwise false.
     */
    public boolean isPlaying() {
        // Only Started counts: Paused, Prepared and PlaybackCompleted all return false.
        if (mStates == PlayerState.Started) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Skip to video playback locations.
     * 
     * @param msec
     * @throws IllegalStateException
     */
    public void seekTo(int msec) {
        LogUtil.debug(CLASS_NAME, "seekTo", "msec = " + msec + " Tag = " + mTag);

        // Allowed in Prepared, Started, Paused and PlaybackCompleted. Seeks are coalesced: while
        // one is in flight, later targets only overwrite mSeekMsec, and seekComplete issues one
        // more seek to the newest. Example: seekTo(5000), seekTo(8000) and seekTo(9000) in quick
        // succession send only 5000 and then 9000 to native code.
        if (mStates == PlayerState.Paused || mStates == PlayerState.PlaybackCompleted
                || mStates == PlayerState.Prepared || mStates == PlayerState.Started) {
            // Stored before the in-flight check, so both the queued case and getCurrentPosition
            // see the newest target.
            mSeekMsec = msec;
            if (mIsSeeking) {
                LogUtil.debug(CLASS_NAME, "seekTo", "will again seek isSeeking , Tag = " + mTag);
                mNeedSeekAgain = true;
            } else {

                mIsSeeking = true;
                LogUtil.debug(CLASS_NAME, "seekTo", "will call C seekTo ");
                _seekTo(msec);

                // Position captured right after the seek request. getCurrentPosition keeps
                // reporting mSeekMsec while native code still returns this same value.
                mSeekLastPos = _getCurrentPosition();

            }

        } else {
            IllegalStateException exception = new IllegalStateException(mStates.toString());
            LogUtil.errorWithThrowable(CLASS_NAME, "seekTo Tag = " + mTag, exception);
            throw new IllegalStateException(mStates.toString());
        }
    }

    /**
     * Playback position of obtaining current video.
     * 
     * @return The current locations of video playback.
     */
    public int getCurrentPosition() {
        // Hides the jump back while a seek settles. During a seek it returns the target, and
        // afterwards it still returns the target until the native position differs from
        // mSeekLastPos. Example: at 10000, seekTo(60000) records mSeekLastPos 10000. Calls then
        // return 60000 while seeking and while native code still says 10000, then the native value
        // once it reads, say, 60040.
        int currentPosition = mSeekMsec;
        if (!mIsSeeking) {
            currentPosition = _getCurrentPosition();
            if (currentPosition == mSeekLastPos) {
                currentPosition = mSeekMsec;
            }
        }
        LogUtil.debug(CLASS_NAME, "getCurrentPosition", "currentPosition = " + currentPosition);
        return currentPosition;
    }

    /**
     * Get buffered progress.
     */
    public int getBufferredPosition() {
        return _getBufferredPosition();
    }

    /**
     * Get media file length.
     */
    public int getDuration() {
        LogUtil.debug(CLASS_NAME, "getDuration", "....... Tag = " + mTag);
        return _getDuration();
    }

    /**
     * Set buffer capacity.
     */
    public void setMaxCacheSize(long uMaxCacheSize) {
        LogUtil.debug(CLASS_NAME, "setMaxCacheSize", "....... Tag = " + mTag);
        // Passed straight to native code with no state check, so it can be called in any state.
        _setMaxCacheSize(uMaxCacheSize);
    }

    /**
     * Set the high cache time threshold of the buffer.
     */
    public void setHeighCacheTime(int nMaxDuration) {
        // Takes milliseconds, matching the durationMs parameter of the native call; there is no
        // state check.
        _setHeighCacheTime(nMaxDuration);
    }

    /**
     * Set the low cache time threshold of the buffer.
     */
    public void setLowCacheTime(int nLowDuration) {
        _setLowCacheTime(nLowDuration);
    }

    /** Start refreshing the playback position. */
    private void starRefersh() {
        // Posts MSG_REFERENCE_POSITION without delay. Later copies are posted INTERVAL apart by
        // starRefershDelayed, which positionChanged calls.
        if (mEventHandler != null) {
            mEventHandler.sendEmptyMessage(MSG_REFERENCE_POSITION);
        }
    }

    /**
     * Schedule the next playback position refresh.
     */
    private void starRefershDelayed() {
        if (mEventHandler != null) {
            mEventHandler.sendEmptyMessageDelayed(MSG_REFERENCE_POSITION, INTERVAL);
        }
    }

    /**
     * Removes pending refresh messages so that none stays queued. Called from pause, stop,
     * completion, release and reset.
     */
    private void stopRefersh() {
        LogUtil.debug(CLASS_NAME, "stopRefersh", "......");
        if (mEventHandler != null) {
            if (mEventHandler.hasMessages(MSG_REFERENCE_POSITION)) {
                mEventHandler.removeMessages(MSG_REFERENCE_POSITION);
            }

        }
    }

    /**
     */
    public void disableSensor() {
        // Only the two FM modes have the sensor turned off; other modes are left as they are.
        if (mRenderMode == IMediaPlayerConfig.VRMode.GLASS_FM || mRenderMode == IMediaPlayerConfig.VRMode.NORMAL_FM) {

            _disableSensor();
        }
    }

    /**
     * Release resources.
     */
    public void release() {
        // Release is immediate only when nothing is pending: no deferred stop, no stop in flight,
        // and state Idle, Initialized or Stopped. In that case it frees the native player and the
        // AudioTrack, clears queued handler messages, sets End and removes the player from
        // MediaPlayerCachePool. Otherwise it sets mNeedRelease and parks the player in the pool,
        // so stopComplete can call release again after the native stop.
        LogUtil.debug(CLASS_NAME, "release", "begin........... Tag = " + mTag);
        // Halts the refresh loop first, in both branches.
        stopRefersh();

        LogUtil.debug(CLASS_NAME, "release", "mStates = " + mStates + ", mNeedStop = " + mNeedStop + ", mIsStoping = "
                + mIsStoping + " Tag = " + mTag);

        if (!mNeedStop
                && (mStates == PlayerState.Idle || mStates == PlayerState.Initialized || mStates == PlayerState.Stopped)
                && !mIsStoping) {

            mNeedRelease = false;

            mStates = PlayerState.End;

            LogUtil.debug(CLASS_NAME, "release", "will call C _release");
            _release();

            // Clears every queued message and callback on the handler, including native events
            // already posted.
            mEventHandler.removeCallbacksAndMessages(null);
            if (mAudio != null) {
                mAudio.release();
                mAudio = null;
            }

            // Pairs with putMediaPlayer in the deferred branch below.
            MediaPlayerCachePool.removeMediaPlayer(this);

        } else {

            mNeedRelease = true;

            LogUtil.debug(CLASS_NAME, "release", "will put mediaPlayer to pool. ");

            MediaPlayerCachePool.putMediaPlayer(this);
        }

        // Listener references are dropped in both branches, so a parked player no longer calls
        // back through these seven fields.
        mOnSeekCompleteListener = null;
        mOnErrorListener = null;
        mOnBufferingUpdateListener = null;
        mOnCompletionListener = null;
        mOnPreparedListener = null;
        mOnVideoSizeChangedListener = null;
        mOnInfoListener = null;
        LogUtil.debug(CLASS_NAME, "release", "end........... Tag = " + mTag);

    }

    /**
     * setOnSeekCompleteListener, when seek over will call back
     * 
     * @param listener
     */
    public void setOnSeekCompleteListener(OnStopListener listener) {
        // Its onStop is what seekComplete calls once the last queued seek has finished.
        mOnSeekCompleteListener = listener;
    }

    /**
     * setOnBufferingUpdateListener. Called back with the buffering percentage.
     * 
     * @param listener
     */
    public void setOnBufferingUpdateListener(OnProgressListener listener) {
        // Receives only the percentage from bufferingUpdate, and nothing while the state is Error.
        mOnBufferingUpdateListener = listener;
    }

    /**
     * seek Complete
     */
    protected void seekComplete() {
        LogUtil.debug(CLASS_NAME, "seekComplete", "seekComplete....... Tag = " + mTag);
        // If seekTo queued another target meanwhile, this seeks again to the newest mSeekMsec and
        // keeps mIsSeeking true. Seeking ends and the listener fires only when nothing is queued,
        // so one callback covers a burst of seeks.
        if (mNeedSeekAgain) {
            LogUtil.debug(CLASS_NAME, "seekComplete", "will again seek ,mSeekMsec = " + mSeekMsec + " , Tag = "
                    + mTag);
            mNeedSeekAgain = false;

            LogUtil.debug(CLASS_NAME, "seekComplete", "will call C seekTo ");
            _seekTo(mSeekMsec);
            mSeekLastPos = _getCurrentPosition();
        } else {

            mIsSeeking = false;
            if (mOnSeekCompleteListener != null) {
                LogUtil.debug(CLASS_NAME, "seekComplete", "will notification onSeekComplete....... Tag = " + mTag);
                mOnSeekCompleteListener.onStop();
            }
        }
    }

    /** buffering */
    protected void bufferingUpdate(int uPercentage, int nPos) {
        LogUtil.debug(CLASS_NAME, "bufferingUpdate", "percent = " + uPercentage + ", bufferSize = " + nPos + " Tag = "
                + mTag);
        // Reports after an error are ignored, and nPos is only logged, never passed on.
        if (mStates == PlayerState.Error) {
            return;
        }

        if (mOnBufferingUpdateListener != null) {

            mOnBufferingUpdateListener.onProgress(uPercentage);
        }
    }

    /**
     * set OnErrorListener
     * 
     * @param listener
     */
    public void setOnErrorListener(OnInfoListener listener) {
        // This listener's onInfo receives the codes passed in error, prepared and
        // internalPrepareAsync.
        mOnErrorListener = listener;
    }

    /**
     * error
     * 
     * @param what
     * @param extra
     * @param obj
     */
    protected void error(int what, int extra, Object obj) {

        LogUtil.debug(CLASS_NAME, "error", "what = " + what + ", extra = " + extra + ", obj = " + obj + " Tag = " + mTag);
        // Any error ends seek tracking, so getCurrentPosition reads native code again instead of
        // the seek target.
        mIsSeeking = false;
        switch (what) {

        // Network jitter is tolerated. Playback stops only if NetworkUtil reports no network or
        // ThrottleGate.checkRateLimit returns false; then the state becomes Error and the listener
        // gets onInfo(3, 0). Otherwise nothing changes.
        case MSG_MEDIA_NETWORK_JITTER:
            LogUtil.debug(CLASS_NAME, "error", "MSG_MEDIA_NETWORK_JITTER....");

            boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(mContext);
            boolean isContiuneToPlay = ThrottleGate.checkRateLimit();

            LogUtil.debug(CLASS_NAME, "error", "networkAvailable = " + isNetworkAvailable + ", continuePlay = "
                    + isContiuneToPlay);

            if (!isNetworkAvailable || !isContiuneToPlay) {
                LogUtil.debug(CLASS_NAME, "error", "will call stop.");

                stop();

                mStates = PlayerState.Error;

                if (mOnErrorListener != null) {
                    mOnErrorListener.onInfo(3, 0);
                }
                return;
            }
            break;
        // A stream error always stops, ends in Error and reports onInfo(2, 0).
        case MEDIA_STREAM_ERROR:
            LogUtil.debug(CLASS_NAME, "error", "MEDIA_STREAM_ERROR....");
            stop();
            mStates = PlayerState.Error;

            if (mOnErrorListener != null) {
                mOnErrorListener.onInfo(2, 0);
            }
            break;
        // Any other code stops and forwards obj with code 5. The state is left as stop left it,
        // not forced to Error.
        default:
            LogUtil.warn(CLASS_NAME, "error", "unknown error.");
            stop();

            if (mOnErrorListener != null) {
                mOnErrorListener.onInfo(5, obj);
            }
            break;
        }
    }

    /**
     * position Change
     */
    protected void positionChanged() {

        // Reads the position, which may be the seek target, and the buffered position. It
        // schedules the next refresh before calling out, so the loop keeps running until
        // stopRefersh even if the listener throws. Both values then go to the listener's onError.
        int currentPosition = getCurrentPosition();

        int bufferredPosition = getBufferredPosition();
        starRefershDelayed();

        if (mOnPositionChangeListener != null) {
            mOnPositionChangeListener.onError(currentPosition, bufferredPosition);
        }
    }

    /**
     * set OnPositionChangeListener
     * 
     * @param listener
     */
    public void setOnPositionChangeListener(OnErrorListener listener) {
        // Its onError receives the current and buffered positions from positionChanged on every
        // refresh.
        mOnPositionChangeListener = listener;
    }

    /**
     * seting infolistener
     * 
     * @param listener
     */
    public void setOnInfoListener(OnStreamErrorListener listener) {
        this.mOnInfoListener = listener;
    }

    /**
     * seting setOnDownloadingPlayError
     * 
     * @param listener
     */
    public void setOnDownloadingPlayError(OnDownloadingPlayErrorListener listener) {
        this.mOnDownloadingPlayError = listener;
    }

    /** stop Complete */
    final synchronized void stopComplete() {
        // Runs after a native stop finishes and completes whatever waited for it. A deferred
        // release is carried out. An Initialized player, one given a new source after reset, is
        // prepared now, because its earlier prepareAsync was dropped. A player left Preparing by
        // prepared's deferred stop becomes Stopped.
        LogUtil.debug(CLASS_NAME, "stopComplete", "begin............. Tag = " + mTag);

        LogUtil.debug(CLASS_NAME, "stopComplete", "will reset mIsStoping. Tag = " + mTag);
        // Cleared first, so release and prepareAsync below do not see a stop in flight and return
        // early.
        mIsStoping = false;
        LogUtil.debug(CLASS_NAME, "stopComplete", "mStates = " + mStates + ", mNeedRelease = " + mNeedRelease
                + " Tag = " + mTag);

        if (mNeedRelease) {
            LogUtil.debug(CLASS_NAME, "stopComplete", "will call release, Tag = " + mTag);
            release();
        } else {

            if (mStates == PlayerState.Initialized) {
                try {
                    LogUtil.debug(CLASS_NAME, "stopComplete", "mediaplayer stopComplete, will call prepareAsync. Tag = "
                            + mTag);
                    prepareAsync();
                } catch (IllegalStateException exception) {
                    LogUtil.error(CLASS_NAME, "stopComplete", "StateException  Tag = " + mTag);
                } catch (IllegalArgumentException ie) {
                    LogUtil.warn(CLASS_NAME, "stopComplete", "data Source is empty, count't prepareAsync. Tag = "
                            + mTag);
                }

            } else if (mStates == PlayerState.Preparing) {
                mStates = PlayerState.Stopped;
            }
        }

        LogUtil.debug(CLASS_NAME, "stopComplete", "end............. Tag = " + mTag);
    }

    /**
     * set OnCompletionListener
     * 
     * @param listener
     */
    public void setOnCompletionListener(OnPrepareListener listener) {
        // Its onPrepare is called by completion when a Started player reaches the end.
        mOnCompletionListener = listener;
    }

    /**
     * set OnPreparedListener
     * 
     * @param listener
     */
    public void setOnPreparedListener(OnCompletionListener listener) {
        // Its onCompletion is called by prepared after a successful prepare.
        mOnPreparedListener = listener;
    }

    /**
     * set OnVideoSizeChangedListener
     * 
     * @param listener
     */
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    /**
     * prepared
     * 
     * @param isSuccess
     */
    protected void prepared(boolean isSuccess) {
        LogUtil.debug(CLASS_NAME, "prepared", "begin ....... Tag = " + mTag);
        LogUtil.debug(CLASS_NAME, "prepared", "mStates = " + this.mStates + ", Tag = " + mTag);
        LogUtil.debug(CLASS_NAME, "prepared", "isSuccess = " + isSuccess + ", Tag = " + mTag);
        // A stop requested while Preparing runs now. The state is set to Prepared only for the
        // call so that stop passes its state check, then restored. Example: in Preparing, stop()
        // sets mNeedStop. prepared(true) then stops natively and puts the state back to Preparing,
        // and stopComplete later makes it Stopped. No prepared callback is delivered on this path.
        if (mNeedStop) {

            LogUtil.debug(CLASS_NAME, "prepared", "prepareing call stop, now need awaken stop. Tag = " + mTag);
            PlayerState curState = this.mStates;
            if (curState == PlayerState.Idle || curState == PlayerState.Initialized
                    || curState == PlayerState.Preparing) {
                this.mStates = PlayerState.Prepared;
                stop();
                this.mStates = curState;
            }

            mNeedStop = false;

        } else {

            if (isSuccess) {
                LogUtil.debug(CLASS_NAME, "prepared", "prepare success. , Tag = " + mTag);
                PlayerState curstate = this.mStates;

                // Success counts only while still Preparing, so a late report after a reset or
                // failure changes nothing.
                if (curstate == PlayerState.Preparing) {
                    this.mStates = PlayerState.Prepared;

                    if (mOnPreparedListener != null) {
                        LogUtil.debug(CLASS_NAME, "prepared", "mOnPreparedListener != null. Tag = " + mTag);
                        mOnPreparedListener.onCompletion();
                    } else {
                        LogUtil.debug(CLASS_NAME, "prepared", "mOnPreparedListener == null. Tag = " + mTag);
                    }
                }
            } else {
                LogUtil.debug(CLASS_NAME, "prepared", "prepare fail. , Tag = " + mTag);
                PlayerState currentState = this.mStates;
                // Failure also stops through the temporary Prepared state, then ends in Error with
                // onInfo(1, 0), the same code as a native prepare failure.
                if (currentState == PlayerState.Preparing) {
                    this.mStates = PlayerState.Prepared;
                    stop();
                    this.mStates = PlayerState.Error;
                    if (mOnErrorListener != null && mStates != PlayerState.Initialized) {
                        mOnErrorListener.onInfo(1, 0);
                    }

                }
            }

        }
        LogUtil.debug(CLASS_NAME, "prepared", "end ....... Tag = " + mTag);

    }

    /**
     * video size changed
     * 
     * @param nWidth
     * @param nHeight
     */
    protected void videoSizeChanged(int nWidth, int nHeight) {
        LogUtil.debug(CLASS_NAME, "videoSizeChanged", "width = " + nWidth + ", height = " + nHeight + " Tag = " + mTag);

        // Passes this player and the new size, with no state check.
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, nWidth, nHeight);
        }
    }

    /**
     * completion
     */
    protected void completion() {

        LogUtil.debug(CLASS_NAME, "completion", "completion....... Tag = " + mTag);
        // Only a Started player completes. The refresh loop stops, and start is accepted again
        // from PlaybackCompleted.
        if (mStates == PlayerState.Started) {
            mStates = PlayerState.PlaybackCompleted;
            stopRefersh();
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onPrepare();
            }
        }

    }

    /**
     * detach display
     */
    public void detachDisplay() {

        LogUtil.debug(CLASS_NAME, "detachDisplay", "....... Tag = " + mTag);
        LogUtil.debug(CLASS_NAME, "detachDisplay", "will call C _detachSurface  Tag = " + mTag);
        // Also called by stop, before the native stop.
        _detachSurface();
    }

    /**
     * setDisplay
     * 
     * @param holder
     */
    public void setDisplay(SurfaceHolder holder) {

        LogUtil.debug(CLASS_NAME, "setDisplay", "surfaceHolder is null = " + (holder == null) + " Tag = " + mTag);

        // Null holders, and holders without a surface, are ignored, so passing null does not
        // change the surface native code holds.
        if (holder != null && holder.getSurface() != null) {
            LogUtil.debug(CLASS_NAME, "setDisplay", "will call C _setVideoSurface Tag = " + mTag);
            _setVideoSurface(holder.getSurface());
        }
    }

    /**
     * setSurface
     * 
     * @param surface
     */
    public void setSurface(Surface surface) {
        LogUtil.debug(CLASS_NAME, "setSurface", "surface is null = " + (surface == null) + " Tag = " + mTag);

        if (surface != null) {
            LogUtil.debug(CLASS_NAME, "setSurface", "will call C _setVideoSurface Tag = " + mTag);
            _setVideoSurface(surface);
        }

    }

    /**
     * set RenderParams
     */
    protected void setRenderParams() {

        // Runs during each prepare. NORMAL sends mode 0 and leaves the sensor alone. GLASS_FM and
        // NORMAL_FM send their mode value, enable the sensor and push the current display rotation
        // from getRotation.
        if (mRenderMode == IMediaPlayerConfig.VRMode.NORMAL) {
            _setParams("VR_MODE", RENDER_NORMAL);
        } else {
            if (mRenderMode == IMediaPlayerConfig.VRMode.GLASS_FM) {
                _setParams("VR_MODE", RENDER_GLASS_FM);
            } else if (mRenderMode == IMediaPlayerConfig.VRMode.NORMAL_FM) {
                _setParams("VR_MODE", RENDER_NORMAL_FM);
            }
            _enableSensor();
            _updateOrientation(getRotation());
        }
    }

    /**
     * The current operation get device direction
     */
    private int getRotation() {
        // Maps the display rotation to 0 to 3, in order from ROTATION_0 to ROTATION_270, with 1 as
        // the fallback for any other value.
        int ori = 0;

        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
        case Surface.ROTATION_0:
            ori = 0;
            break;
        case Surface.ROTATION_90:
            ori = 1;
            break;
        case Surface.ROTATION_180:
            ori = 2;
            break;
        case Surface.ROTATION_270:
            ori = 3;
            break;
        default:
            ori = 1;
        }

        return ori;
    }

    /**
     * Create the AudioTrack for the decoded audio stream.
     * 
     * @param rate
     * @param channels
     */
    final void newAudioTrack(int rate, int channels) {

        // Replaces any earlier track, so at most one AudioTrack is held, and hands the new one to
        // native code. Mono is used for one channel and stereo for any other count. The buffer is
        // twice the platform minimum for 16-bit PCM; for example, rate 44100 with 2 channels gives
        // a stereo streaming track of 2 × getMinBufferSize(44100, stereo, 16-bit).
        LogUtil.debug(CLASS_NAME, "newAudioTrack", "begin......... Tag = " + mTag);
        LogUtil.debug(CLASS_NAME, "newAudioTrack", "rate = " + rate + ", channels = " + channels + " Tag = " + mTag);

        try {

            if (mAudio != null) {
                mAudio.release();
                mAudio = null;
            }

            // channelMask holds the channel mask, and channels keeps the stream's channel count
            int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;

            int minBufferSize = AudioTrack.getMinBufferSize(rate, channelMask, AudioFormat.ENCODING_PCM_16BIT) * 2;
            LogUtil.debug(CLASS_NAME, "newAudioTrack", "MinBufferSize = " + minBufferSize);

            mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelMask, AudioFormat.ENCODING_PCM_16BIT,
                    minBufferSize, AudioTrack.MODE_STREAM);

        } catch (Exception exception) {

            // One retry with identical settings. If it fails too, mAudio stays null, native code
            // never receives a track, and the video plays without sound.
            int channelMask = channels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;

            try {
                int minBufferSize = AudioTrack.getMinBufferSize(rate, channelMask, AudioFormat.ENCODING_PCM_16BIT) * 2;
                LogUtil.warn(CLASS_NAME, "newAudioTrack", "exception, MinBufferSize = " + minBufferSize);

                mAudio = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channelMask, AudioFormat.ENCODING_PCM_16BIT,
                        minBufferSize, AudioTrack.MODE_STREAM);
            } catch (Exception e) {

                mAudio = null;

                LogUtil.error(CLASS_NAME, "newAudioTrack", "this video will quietly played. Tag = " + mTag);
            }
        }

        // Only a created track is passed on. The audio helpers below check for null and
        // STATE_INITIALIZED before touching it.
        if (mAudio != null) {
            _audioTrackReady(mAudio);
        }
        LogUtil.debug(CLASS_NAME, "newAudioTrack", "end......... Tag = " + mTag);
    }

    /**
     * audio open
     */
    private void audioPlay() {
        LogUtil.debug(CLASS_NAME, "audioPlay", "audioPlay......... Tag = " + mTag);
        // Only an initialized track plays; an uninitialized one is skipped without error.
        if (mAudio != null && mAudio.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudio.play();
        }
    }

    /**
     * audio pause
     */
    private void audioPause() {
        LogUtil.debug(CLASS_NAME, "audioPause", "audioPause......... Tag = " + mTag);
        if (mAudio != null && mAudio.getState() == AudioTrack.STATE_INITIALIZED) {

            // Stop and flush drop queued samples before pausing, so nothing stale plays when the
            // track resumes.
            mAudio.stop();
            mAudio.flush();
            mAudio.pause();
        }
    }

    /**
     * audio stop
     */
    private void audioStop() {
        LogUtil.debug(CLASS_NAME, "audioStop", "audioStop......... Tag = " + mTag);
        if (mAudio != null && mAudio.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudio.stop();
            mAudio.flush();
        }
    }

    /**
     * audio flush
     */
    private void audioFlush() {
        LogUtil.debug(CLASS_NAME, "audioFlush", "audioFlush......... Tag = " + mTag);
        // Drops queued audio, then puts the track back in line with the player. It plays when
        // Started, pauses when Paused and stays stopped in any other state.
        if (mAudio != null && mAudio.getState() == AudioTrack.STATE_INITIALIZED) {
            mAudio.stop();
            mAudio.flush();

            if (mStates == PlayerState.Started) {
                mAudio.play();
            } else if (mStates == PlayerState.Paused) {
                mAudio.pause();
            }
        }
    }

    /**
     * reset
     */
    public void reset() {
        // Returns to Idle so setDataSource is accepted again, even while the native stop it
        // triggered is still running. It clears the seek state and the source but keeps the
        // headers, mOffset and the enable flags. If a new source is set before stopComplete,
        // stopComplete prepares it.
        LogUtil.debug(CLASS_NAME, "reset", "reset begin ........... Tag = " + mTag);
        stopRefersh();
        // When Preparing, this only sets mNeedStop; the state is still forced to Idle below.
        stop();

        mStates = PlayerState.Idle;
        mIsSeeking = false;
        mNeedSeekAgain = false;
        mSeekMsec = 0;
        mSeekLastPos = 0;
        mPath = "";
        mSegments = null;
        LogUtil.debug(CLASS_NAME, "reset", "reset end ........... Tag = " + mTag);

    }

    /**
     * setImageFormat
     * 
     * @param imageFormat
     */
    protected static void setSurfaceImageFormat(int imageFormat) {

        LogUtil.debug(CLASS_NAME, "setSurfaceImageFormat", "imageFormat = " + imageFormat);
        // The value applies to every player in the process.
        mSurfaceImageFormat = imageFormat;
    }

    /**
     * get ImageFormat
     * 
     * @return the surface image format
     */
    public static int getSurfaceImageFormat() {

        LogUtil.debug(CLASS_NAME, "getSurfaceImageFormat", "mSurfaceImageFormat = " + mSurfaceImageFormat);
        return mSurfaceImageFormat;
    }

    /** Called by native code; forwards an event to the player's handler. */
    private static void postEventFromNative(Object mediaplayer_ref, int what, int arg1, int arg2, Object obj) {
        // Entry point for native events; the reference is the WeakReference given to _setup.
        // Events for a player already collected, or for one without a handler, are dropped.
        // Otherwise what, arg1, arg2 and obj are posted unchanged, so they are handled on the
        // handler's thread rather than the native caller's.
        if (mediaplayer_ref == null) {
            return;
        }
        QMediaPlayer mediaPlayer = (QMediaPlayer) ((WeakReference) mediaplayer_ref).get();
        if (mediaPlayer == null) {
            return;
        }

        if (mediaPlayer.mEventHandler != null) {
            Message m = mediaPlayer.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mediaPlayer.mEventHandler.sendMessage(m);
        }

    }

    /**
     * staticInit
     */
    public static void staticInit() {
        // Calls native _init with three empty strings and the device SDK level. It is static and
        // needs no player instance.
        final int SDK_VERSION = android.os.Build.VERSION.SDK_INT;
        LogUtil.debug(CLASS_NAME, "static", "version = " + SDK_VERSION);

        _init("", "", "", SDK_VERSION);
    }

}
