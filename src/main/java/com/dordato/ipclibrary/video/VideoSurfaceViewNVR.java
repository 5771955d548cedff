/*
 * Plays one channel of an NVR's live stream inside a GLSurfaceView, decoding it in one of two
 * ways. In the hardware path, a MediaCodec thread feeds raw frames from the IvyIo SDK to a decoder
 * that renders straight onto this view's surface. In the software path, a thread pulls YUV420P
 * planes from the SDK and the view's own renderer draws them with a GLES2 shader. openNVRVideo
 * starts the draw threads and then asks the SDK to open the stream on a background executor;
 * closeVideo stops the threads first and then closes the stream. The threads share several pieces
 * of state with the main-thread Handler: the volatile isDraw flag, the SDK handle and channel, the
 * plane buffers, the last key frame kept for snapshots, and the flow values behind the
 * once-a-second speed display. The hardware thread falls back to the software thread when the
 * stream format, decoder setup or decoding fails.
 */
package com.dordato.ipclibrary.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.SoundPool;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;

import com.ivyio.sdk.FrameData;
import com.ivyio.sdk.IvyIoInteger;
import com.ivyio.sdk.IvyIoSdkJni;
import com.ivyio.sdk.OpenVideoArgsType0;
import com.dordato.ipclibrary.R;
import com.dordato.ipclibrary.common.Global;
import com.dordato.ipclibrary.common.Logs;
import com.dordato.ipclibrary.model.IvyNVR;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.dordato.ipclibrary.util.CommonUtil;
import com.dordato.ipclibrary.util.StringUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Arrays;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoSurfaceViewNVR extends GLSurfaceView implements GLSurfaceView.Renderer{
	/**
	 * Stall window for mStreamConnect: if no frame has arrived for 3000 ms, the flow history is
	 * zeroed.
	 */
	private static final int TIME_POLLING = 3000;
	private static final String TAG = "VideoSurfaceView";
	private static final boolean LOG = false;
	/**
	 * Plane buffers sized for luma up to 1920x1920; each chroma plane is a quarter of that
	 * (1920*480 = 921600 = 1920*1920/4). The soft decode thread fills them through JNI and
	 * onDrawFrame reads them.
	 */
	private byte[] yPlane = new byte[1920*1920];
	private byte[] uPlane = new byte[1920*480];
	private byte[] vPlane = new byte[1920*480];
	private SoftH265DecodeThread h265DecodeThread;
	/**
	 * Loop condition for both decode threads; stopDraw clears it and then joins them, so it must
	 * be set before any thread starts.
	 */
	private volatile boolean isDraw = false;
	private SoundPool soundPool;
	private int nvrSDKHandler = -1;
	private int nvrChannel = -1;
	private INVRLiveVideoView _liveVideoView;
	private FrameData snapFrameData;
	private MediaCodecLowThread mediaCodecLowThread;
	/**
	 * Stays true until the first frame has been reported to the listener; clearVideoView sets it
	 * back so the next session reports again.
	 */
	public boolean isFirstGetData = true;
	public int surfaceWidth = 0;
 	public int surfaceHeight = 0;
	/**
	 * Ring of the last ten flow samples, written by getCurrFlowValue; zero entries are left out of
	 * the average.
	 */
	private int lastFlowValue[] = new int[]{0,0,0,0,0,0,0,0,0,0};
	private int lastFlowValueIndex = 0;
	/**
	 * Wall-clock milliseconds of the last frame received; while it is 0 the stall check in
	 * mStreamConnect is skipped.
	 */
	public long currentTime = 0;
	private Handler mHandler = new Handler();
	/**
	 * supportHardDecode returns false when Build.MODEL ends with one of these strings or
	 * Build.MANUFACTURER equals one exactly.
	 */
	private String[] supportHardDecodeWeakMobile = new String[]{"HUAWEI P6-T00","H60-L01","Coolpad 8675","smartisan"};
	private final Object finalOBJ = new Object();
	private boolean isH265Decode = true;
	/**
	 * startDraw picks this MIME from isH265Decode; the hardware thread then overwrites it from the
	 * first frame's fmt before creating the decoder.
	 */
	private String key_mime = "video/avc";
	/**
	 * Full-screen quad in clip space, in triangle-strip order (bottom-left, bottom-right,
	 * top-left, top-right).
	 */
	private  float vertexVertices[] = {
			-1.0f, -1.0f, 
			1.0f, -1.0f,
			-1.0f,  1.0f,
			1.0f,  1.0f, 
		};
	
	/**
	 * Paired vertex by vertex with vertexVertices; the bottom-left corner samples t=1, so the
	 * first uploaded row, the top of the image, appears at the top of the screen.
	 */
	private  float textureVertices[] = {
			0.0f, 1.0f, 
			1.0f, 1.0f,
			0.0f,  0.0f,
			1.0f,  0.0f, 
		};
	
	
	public int m_textureUniformY,m_textureUniformU,m_textureUniformV;
	public int ATTRIB_VERTEX=0;
	public int ATTRIB_TEXTURE=0;
	public int m_textureid_y,m_textureid_u,m_textureid_v;
	public int p = 0;
	private static final int INDEX_ILLEGATLITY_TIMES =1000;//索引非法的次数，如果超过该值，则切换为软解码
	ByteBuffer vertexVertices_buffer = null,   textureVertices_buffer=null;  
	/**
	 * Out-parameters of getStreamYUV420P. Width and height start at -1, so onDrawFrame draws
	 * nothing until the first software frame has arrived.
	 */
	private IvyIoInteger width = new IvyIoInteger(-1);
	private IvyIoInteger height = new IvyIoInteger(-1);
	IvyIoInteger key  = new IvyIoInteger(0);
	IvyIoInteger bitRate  = new IvyIoInteger(0);
	IvyIoInteger frameRate  = new IvyIoInteger(0);
	/**
	 * Software-path snapshot request; the next onDrawFrame consumes it through
	 * snapPictureProc_softdecode.
	 */
	private boolean needSnap = false;
	private String snapFilePath = "";
	private boolean isHardDecode = false;
	/**
	 * Guards openNVRVideo against a second open; only closeVideo sets it back to true.
	 */
	private boolean isCloseVideo = true;
	/**
	 * Posted on the first frame and reposted every 3000 ms until clearVideoView removes it. For
	 * example, a last frame at 10000 ms and a check at 13500 ms gives 3500 >= 3000, so the meter
	 * is reset.
	 */
	Runnable mStreamConnect = new Runnable(){
		@Override
		public void run() {
			if(currentTime != 0 && new Date().getTime() - currentTime >=TIME_POLLING){//TIME_POLLING 毫秒没有取到数据，取网络出现了问题
				// Clearing both the current value and the whole ring makes the next
				// getCurrFlowValue return 0 instead of an old average.
				curr_flow_value =0;
				for(int i=0;i<lastFlowValue.length;i++){
					lastFlowValue[i] = 0;
				}
			}
			// Reposts unconditionally, so the check keeps running until removeCallbacks is called.
			mHandler.postDelayed(mStreamConnect, TIME_POLLING);
		}
	};
	
	public VideoSurfaceViewNVR(Context context, AttributeSet attrs) {
		// The renderer must be configured inside the constructor, before the view is attached;
		// sound and snapshot setup follow.
		super(context, attrs);
		initH265PlayParam();
		initVideoSurfaceView(context);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Runs on the GL thread each time a context is created, so shaders, textures and attribute
		// pointers are rebuilt for the new context.
		setDrawingCacheEnabled(true);
		initShaders();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The GL thread records the new size, which getSoftDecodePicture later uses for readback.
		initVideoSurfaceViewWH();
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		GLES20.glViewport(0, 0, width, height);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		super.surfaceChanged(holder, format, width, height);
		initVideoSurfaceViewWH();
		this.surfaceWidth = width;
		this.surfaceHeight = height;
		// Fixes the surface buffer to the view size, so readback dimensions and viewport match.
		getHolder().setFixedSize(surfaceWidth, surfaceHeight);
	}
	/**
	 * Resets first-frame state and stops the threads; firstFrameNotify and a failed close remove
	 * it from the Handler.
	 */
	Runnable stopVideoRunnable = new Runnable() {
		
		@Override
		public void run() {
			Logs.e("trigger the stop video runnable "+ VideoSurfaceViewNVR.this.isFirstGetData);
			clearVideoView();
			stopDraw();
		}
	};
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Threads are stopped before the superclass tears the surface down, so neither decoder
		// writes to a released surface.
		stopDraw();
		super.surfaceDestroyed(holder);
	}

	/**
	 * Stores the handle and channel, then starts exactly one decode thread if none exists. The
	 * hardware path pauses the GL renderer because MediaCodec draws on the surface itself; the
	 * software path resumes it so requestRender reaches onDrawFrame.
	 */
	public void startDraw(int sdkHandler, int channel) {
		nvrSDKHandler = sdkHandler;
		nvrChannel = channel;
		isDraw = true;
		
			if (isHardDecode) {
				onPause();
				if (isH265Decode) {
					key_mime = "video/hevc";
				} else {
					key_mime = "video/avc";
				}
				if (mediaCodecLowThread == null) {
					mediaCodecLowThread = new MediaCodecLowThread();
					mediaCodecLowThread.start();
				}
			} else {
				onResume();
				if (h265DecodeThread == null) {
					h265DecodeThread = new SoftH265DecodeThread();
					h265DecodeThread.start();
				}
			}
			// Starts the once-a-second flow refresh, which stopDraw removes again.
			startNetFlowListener();
		}
	
	private void initH265PlayParam() {
		// The GLES2 context version has to be set before setRenderer, which starts the GL thread.
		setEGLContextClientVersion(2);
		setRenderer(this);
		setRenderMode(RENDERMODE_WHEN_DIRTY);//非连续绘制，手动调用requestRender
	}

	/**
	 * Clears isDraw and joins each thread, retrying after an interrupt, so the method returns only
	 * after that thread has left its loop. It blocks the caller for up to one loop pass.
	 */
	public void stopDraw() {
		isDraw = false;
		stopNetFlowListener();
		if(h265DecodeThread!=null){
			while (true) {
				try {
					h265DecodeThread.join();
					break;
				} catch (InterruptedException e) {
				}
			}

		}

			// Cleared even when no thread existed, so the next startDraw creates a fresh one.
			h265DecodeThread = null;

		if (mediaCodecLowThread != null) {
			while (true) {
				try {
					mediaCodecLowThread.join();
					break;
				} catch (InterruptedException e) {
				}
			}

			mediaCodecLowThread = null;
		}

		// Resets isFirstGetData and stops the stall check.
		clearVideoView();
	}


	private void initVideoSurfaceView(Context c) {
		// snapPicture and snap play sample ID 1, the one loaded here.
		soundPool = new SoundPool(5, AudioManager.STREAM_RING, 5);
		soundPool.load(c, R.raw.paizhao,1);
		snapFrameData = new FrameData();
	}

	/**
	 * Only raises the software-path snapshot flag, so the file is written on the next onDrawFrame.
	 */
	public void snapPicture(String snapFilePath) {
		soundPool.play(1, 1, 1, 0, 0, 1);
		needSnap = true;
		this.snapFilePath = snapFilePath;
	}


	private void initVideoSurfaceViewWH() {
		surfaceWidth =getWidth();
		surfaceHeight = getHeight();

	}
	
	public void clearVideoView() {
		isFirstGetData = true;
		mHandler.removeCallbacks(mStreamConnect);
	}
	
	/**
	 * Stores the current sample in the next ring slot and averages the positive entries. For
	 * example, with a ring of {100, 200, 0, ...} and a current value of 300 at index 2, the result
	 * is (100+200+300)/3 = 200. getCurrFlowThread calls it once a second, so the ring spans about
	 * ten seconds.
	 */
	public int getCurrFlowValue() {
		if(lastFlowValueIndex >=10) {// 取最近10次结果的平均值
			lastFlowValueIndex = 0;
		}
		if(curr_flow_value<0)curr_flow_value = 0;
		lastFlowValue[lastFlowValueIndex] = curr_flow_value;
		int mCurrFlow = 0;
		int count = 0;
		for(int i : lastFlowValue) {
			if(i>0) {
				mCurrFlow += i;
				count++;
			}
		}
		lastFlowValueIndex++;
		return count==0?0:mCurrFlow/count;
	}
	/**
	 * Last flow figure from a decode thread: miss on the software path, the out count on the
	 * hardware path. Decode threads write it and the main thread reads it.
	 */
	private int curr_flow_value;

	/**
	 * 第一帧数据到来会执行回调
	 */
	private void firstFrameNotify(){
		// Called by the hardware thread after every rendered output frame but acts only while
		// isFirstGetData is true. With no listener the flag stays true, so a later frame tries
		// again. The hard branch builds a preview from the stored key frame via raw2rgb and may
		// pass a null bitmap.
		if(isFirstGetData){
			mHandler.removeCallbacks(stopVideoRunnable);
			if(_liveVideoView != null){
				isFirstGetData = false;
				mHandler.post(mStreamConnect);
				mHandler.post(new Runnable(){

					@Override
					public void run() {
						if(isHardDecode){
							Bitmap finalInBitmap = null;
							if(snapFrameData!=null && snapFrameData.data!=null){
								byte[] bmp = raw2rgb(nvrSDKHandler, snapFrameData.data, nvrChannel);
								if(bmp!=null){
									finalInBitmap = BitmapFactory.decodeByteArray(bmp, 0, bmp.length);
								}
							}
							_liveVideoView.firstFrameDone(finalInBitmap);
						}else{
							final Bitmap finalInBitmap = getSoftDecodePicture();
							if (finalInBitmap == null) {
								return;
							}
							mHandler.post(new Runnable(){
								@Override
								public void run() {
									_liveVideoView.firstFrameDone(finalInBitmap);
								}
							});
						}

					}

				});
			}
		}
	}
	/**
	 * Converts the stored key frame and, if the bytes will not decode into a Bitmap, tries again
	 * 100 ms later; the chain ends once a bitmap decodes or raw2rgb returns null.
	 */
	private Runnable getHardDecodeFirstFrame = new Runnable(){
		@Override
		public void run() {
				if(snapFrameData!=null){
					byte[] curBMP = raw2rgb(nvrSDKHandler, snapFrameData.data, nvrChannel);
					if(curBMP!=null){
						Bitmap curBitmap = BitmapFactory.decodeByteArray(curBMP, 0, curBMP.length);
						if(curBitmap == null){
							mHandler.postDelayed(getHardDecodeFirstFrame,100);
						}
					}
				}
		}
		
	};

	private void startHardDecodeFrameListener(){
		// Removing before posting keeps at most one retry chain pending.
		mHandler.removeCallbacks(getHardDecodeFirstFrame);
		mHandler.post(this.getHardDecodeFirstFrame);
	}
	private void stopHardDecodeFrameListener(){
		mHandler.removeCallbacks(getHardDecodeFirstFrame);
	}

	/**
	 * Logs device details and rejects devices listed in supportHardDecodeWeakMobile.
	 */
	private boolean supportHardDecode(){
		Logs.d("Android OS Version:"+android.os.Build.VERSION.SDK_INT+"\nModel:"+android.os.Build.MODEL+"\nManufacturer:"+android.os.Build.MANUFACTURER);
		for(String s:supportHardDecodeWeakMobile){
			if(android.os.Build.MODEL.endsWith(s)){
				return false;
			}else if(android.os.Build.MANUFACTURER.equals(s)){
				return false;
			}
		}
		return true;
	}
	/**
	 * Runs on the GL thread after each requestRender. It draws the latest planes, then serves a
	 * pending software snapshot, then reads the first drawn frame back as the listener's preview.
	 */
	@Override
	public void onDrawFrame(GL10 arg0) {
		if (yPlane != null && uPlane != null && vPlane != null && -1 != width.intValue()
				&& -1 != height.intValue()) {
			ByteBuffer ys= ByteBuffer.wrap(yPlane);
			ByteBuffer us= ByteBuffer.wrap(uPlane);
			ByteBuffer vs= ByteBuffer.wrap(vPlane);
			DisplayImage(ys,us,vs,width.intValue(),height.intValue());
			snapPictureProc_softdecode();
			if (_liveVideoView != null && isFirstGetData) {
				final Bitmap bitmap = getSoftDecodePicture();
				if (bitmap != null) {
					// Cleared only after a non-null readback, so an empty first read is retried on
					// the next frame.
					isFirstGetData = false;
					mHandler.post(mStreamConnect);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							_liveVideoView.firstFrameDone(bitmap);
						}
					});
				}
			}
		}
	}

	/**
	 * Uploads Y at full size and U and V at half width and height (a 1280x720 frame gives 640x360
	 * chroma) into texture units 0, 1 and 2, matching the sampler uniforms, then draws the
	 * four-vertex quad. It relies on the attribute pointers set in initShaders.
	 */
	int  DisplayImage(ByteBuffer y_plane,ByteBuffer u_plane,ByteBuffer v_plane, int frame_width, int frame_height)
	{ 
		
		GLES20.glEnableVertexAttribArray(ATTRIB_VERTEX);
		GLES20.glEnableVertexAttribArray(ATTRIB_TEXTURE);
		//Y
		GLES20.glActiveTexture(33984);
		GLES20.glBindTexture(3553, m_textureid_y);
		GLES20.glTexImage2D(3553, 0, 6409, frame_width, frame_height, 0, 6409, 5121, y_plane);
		GLES20.glUniform1i(m_textureUniformY, 0);
		//U
		GLES20.glActiveTexture(33985);
		GLES20.glBindTexture(3553, m_textureid_u);
		int width = frame_width/2;
		int height = frame_height/2;
		GLES20.glTexImage2D(3553, 0, 6409, width, height, 0, 6409, 5121, u_plane);
		GLES20.glUniform1i(m_textureUniformU, 1);
		//V
		GLES20.glActiveTexture(33986);
		GLES20.glBindTexture(3553, m_textureid_v);
		GLES20.glTexImage2D(3553, 0, 6409, width, height, 0, 6409, 5121, v_plane);
		GLES20.glUniform1i(m_textureUniformV, 2);
		
		GLES20.glDrawArrays(5, 0, 4);
		GLES20.glDisableVertexAttribArray(ATTRIB_VERTEX);
		GLES20.glDisableVertexAttribArray(ATTRIB_TEXTURE);
		return 1;

	}

	// Vertex Shader input
	private final static String vertexShaderString = 
		"attribute vec4 vertexIn;"
		+ "attribute vec2 textureIn;"
		+ "varying vec2 textureOut;"
		+ "void main() {" 
		+ "gl_Position = vertexIn;"
		+ "textureOut = textureIn;" 
		+ "}";
	
	/**
	 * Samples the three single-channel planes, centres chroma on zero by subtracting 0.5, and
	 * applies a fixed matrix; GLSL mat3 is column-major, so the first column holds the Y weights.
	 */
	private static final String yuvFragmentShaderString = 
		" uniform sampler2D tex_y;\n" +
		"uniform sampler2D tex_u;\n" +
		"uniform sampler2D tex_v;\n" +
		"varying highp vec2 textureOut;\n" +
		"void main()\n" +
		"{\n" +
		"    mediump vec3 yuv;\n" +
		"    lowp vec3 rgb;\n" +
		"    yuv.x = texture2D(tex_y, textureOut).r;\n" +
		"    yuv.y = texture2D(tex_u, textureOut).r - 0.5 ;\n" +
		"    yuv.z = texture2D(tex_v, textureOut).r - 0.5 ;\n" +
		"    rgb = mat3(      1,       1,      1,\n" +
		"                     0, -.18732, 1.8556,\n" +
		"               1.57481, -.46813,      0) * yuv;\n" +
		"    gl_FragColor = vec4(rgb, 1);\n" +
		"}";

		/**
		 * Must run with the GL context current. The order matters: buffers are created before the
		 * program, the program is in use before the samplers are looked up, and the attribute
		 * pointers are bound once here for DisplayImage to reuse.
		 */
		void initShaders()
		{
			createBuffers(vertexVertices, textureVertices);
			p = createProgram(vertexShaderString, yuvFragmentShaderString);
				
			 // A failed lookup is only logged; the location stays -1.
			 if(-1==(ATTRIB_VERTEX = GLES20.glGetAttribLocation(p, "vertexIn"))){
				Log.i(TAG, "glGetAttribLocation : " + 0);

			 }
				
				
			 if(-1==(ATTRIB_TEXTURE = GLES20.glGetAttribLocation(p, "textureIn"))){
				 Log.i(TAG, "glGetAttribLocation : " + 0);

			 }
				
			
				
				GLES20.glUseProgram(p);
				
				// Get the samplers
				m_textureUniformY = GLES20.glGetUniformLocation(p, "tex_y");
				m_textureUniformU = GLES20.glGetUniformLocation(p, "tex_u");
				m_textureUniformV = GLES20.glGetUniformLocation(p, "tex_v");
				
				
				
				// The three plane textures are created one by one with identical filtering and
				// wrap parameters.
				int[] textures = new int[1];
				GLES20.glGenTextures(1,textures,0);
				 m_textureid_y = textures[0];
				 GLES20.glBindTexture(3553, m_textureid_y);
			        GLES20.glTexParameteri(3553, 10240, 9729);
			        GLES20.glTexParameteri(3553, 10241, 9729);
			        GLES20.glTexParameteri(3553, 10242, 33071);
			        GLES20.glTexParameteri(3553, 10243,33071);
			        int[] textures1= new int[1];
					GLES20.glGenTextures(1,textures1,0);
					 m_textureid_u = textures1[0];
					 GLES20.glBindTexture(3553, m_textureid_u);
				        GLES20.glTexParameteri(3553, 10240, 9729);
				        GLES20.glTexParameteri(3553, 10241, 9729);
				        GLES20.glTexParameteri(3553, 10242, 33071);
				        GLES20.glTexParameteri(3553, 10243,33071);
				        
						int[] textures2= new int[1];
						GLES20.glGenTextures(1,textures2,0);
						 m_textureid_v = textures2[0];
						 GLES20.glBindTexture(3553, m_textureid_v);
					        GLES20.glTexParameteri(3553, 10240, 9729);
					        GLES20.glTexParameteri(3553, 10241, 9729);
					        GLES20.glTexParameteri(3553, 10242, 33071);
					        GLES20.glTexParameteri(3553, 10243, 33071);
				
					        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
							GLES20.glClear(16384);
							// The pointers refer to client-side direct buffers, which the fields
							// keep reachable for as long as drawing continues.
							GLES20.glVertexAttribPointer(ATTRIB_VERTEX, 2, 5126, false, 0, vertexVertices_buffer);
							GLES20.glVertexAttribPointer(ATTRIB_TEXTURE, 2, 5126, false, 0, textureVertices_buffer);
							GLES20.glUniform1i(m_textureUniformV, 2);
				
		}
		
		/**
		 * Direct, native-order buffers are needed because GL reads them from native memory: 8
		 * floats * 32 bits / 8 = 32 bytes each. The vertex buffer is rebuilt on every call, the
		 * texture buffer only once.
		 */
		private void createBuffers(float[] vertex, float[] texture) {
			
			 vertexVertices_buffer = ByteBuffer.allocateDirect(vertex.length * (Float.SIZE)/ 8); 
			 vertexVertices_buffer.order(ByteOrder.nativeOrder());  

				vertexVertices_buffer.asFloatBuffer().put(vertex);
				vertexVertices_buffer.position(0);  
				if (textureVertices_buffer == null) {  
					textureVertices_buffer = ByteBuffer.allocateDirect(texture.length * (Float.SIZE)/ 8);  
				    textureVertices_buffer.order(ByteOrder.nativeOrder());

					textureVertices_buffer.asFloatBuffer().put(texture);
					textureVertices_buffer.position(0);    
				}
		}
		
		/**
		 * Returns 0 when program creation or linking fails, deleting the failed program; the
		 * shader handles from loadShader may themselves be 0.
		 */
		public int createProgram(String vertexSource, String fragmentSource) {
			int vertexShader = loadShader(35633, vertexSource);
			int pixelShader = loadShader(35632, fragmentSource);

			int program = GLES20.glCreateProgram();

			if (program != 0) {
				GLES20.glAttachShader(program, vertexShader);
				GLES20.glAttachShader(program, pixelShader);
				GLES20.glLinkProgram(program);
				int[] linkStatus = new int[1];
				GLES20.glGetProgramiv(program, 35714, linkStatus, 0);
				if (linkStatus[0] != 1) {
					GLES20.glDeleteProgram(program);
					program = 0;
				}
			}
			return program;
		}
		/**
		 * Returns 0 when creation or compilation fails, deleting the failed shader.
		 */
		private int loadShader(int shaderType, String source) {
			int shader = GLES20.glCreateShader(shaderType);
			if (shader != 0) {
				GLES20.glShaderSource(shader, source);
				GLES20.glCompileShader(shader);
				int[] compiled = new int[1];
				GLES20.glGetShaderiv(shader, 35713, compiled, 0);
				if (compiled[0] == 0) {
					GLES20.glDeleteShader(shader);
					shader = 0;
				}
			}
			return shader;
		}


	/**
	 * Reads surfaceWidth x surfaceHeight pixels from the current framebuffer, so it needs the GL
	 * context current on the calling thread. On a little-endian device each RGBA pixel reads as
	 * 0xAABBGGRR; swapping the low and third bytes gives Android's 0xAARRGGBB. For example,
	 * 0xFF0000FF becomes 0xFFFF0000, which is red.
	 */
	public Bitmap getSoftDecodePicture() {
		Bitmap finalInBitmap;
		int w = surfaceWidth, h = surfaceHeight;
		int bitmapBuffer[] = new int[w * h];
		int bitmapSource[] = new int[w * h];
		IntBuffer intBuffer = IntBuffer.wrap(bitmapBuffer);
		intBuffer.position(0);
		GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, intBuffer);
		// 交换R、B通道并上下翻转
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				int pix = bitmapBuffer[i * w + j];
				int pb = (pix >> 16) & 0xff;
				int pr = (pix << 16) & 0x00ff0000;
				int pix1 = (pix & 0xff00ff00) | pr | pb;
				// GL rows start at the bottom, so row i is written to row h-i-1 to flip the image
				// upright.
				bitmapSource[(h - i - 1) * w + j] = pix1;
			}
		}
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		bmp.copyPixelsFromBuffer(intBuffer);
		// RGB_565 drops alpha and reduces colour depth in the returned bitmap.
		finalInBitmap = Bitmap.createBitmap(bitmapSource, w, h, Bitmap.Config.RGB_565);
		return finalInBitmap;
	}

	/**
	 * Reposts itself before doing its work, so the one-second cycle continues until
	 * stopNetFlowListener removes it.
	 */
	private Runnable getCurrFlowThread = new Runnable() {

		@Override
		public void run() {
			// 每秒获取一次网速
			mHandler.postDelayed(getCurrFlowThread, 1000);
			if (_liveVideoView != null) {
				String currFlow = StringUtils.convert2FlowUnit(getCurrFlowValue());
				_liveVideoView.netFlowSpeedRefresh(currFlow);
			}
		}

	};
	/******************
	Video
	********************/
	public void openNVRVideo(IvyNVR nvr,final int c,final int streamType,INVRLiveVideoView videoView){
		// Returns at once if a stream is already open. Drawing starts before the SDK call, and
		// until the SDK handle is valid the threads just poll. The channel becomes a bitmask
		// (channel 3 gives 1<<3 = 8), and the result is delivered on the main thread.
		if(!isCloseVideo)return;
		isCloseVideo = false;
		// A null view keeps the earlier listener.
		if(videoView!=null)_liveVideoView = videoView;
		startDraw(nvr.getSDKHandler(),c);//通道直接使用
		Global.single_es.execute(new Runnable() {
			
			@Override
			public void run() {
				Logs.d("openNVRVideo start."+"handle="+nvrSDKHandler);
				OpenVideoArgsType0 openStreamArgs = new OpenVideoArgsType0();
				final int v = 1 << c;
				openStreamArgs.streamType = streamType;
				final int result = IvyIoSdkJni.openVideo(nvrSDKHandler,openStreamArgs,30*1000,v);
				Logs.d("openNVRVideo end."+"handle="+nvrSDKHandler+",result="+result+",multiChannel="+v);
				if(result ==0) {
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							if(_liveVideoView!=null)_liveVideoView.openVideoSuccess(nvrSDKHandler);
						}

					});
				}else{
					mHandler.post(new Runnable(){

						@Override
						public void run() {
							if(_liveVideoView!=null)_liveVideoView.onOpenVideoFail(result);
						}});
				}
			}
		});
	}

	/**
	 * Stops the threads and the retry chain first so nothing reads from the stream while the SDK
	 * closes it; isCloseVideo is set at once, before the close finishes.
	 */
	public void closeVideo(final int c){
		stopDraw();//关闭副线程，即不再进行获取、解码等操作
		stopHardDecodeFrameListener();
		isCloseVideo = true;
		Global.single_es.execute(new Runnable() {
			
			@Override
			public void run() {
				Logs.d("closeNVRVideo start."+"handle="+nvrSDKHandler);
				final int v = 1 << c;
				final int result = IvyIoSdkJni.closeVideo(nvrSDKHandler,30*1000,v);
				Logs.d("closeNVRVideo end."+"handle="+nvrSDKHandler+",result="+result+",multiChannel="+v);
				if(result == 0) {
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if(_liveVideoView!=null)_liveVideoView.closeVideoSuccess();
						}
					});
				}else{
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							// A failed close cancels any pending stopVideoRunnable before telling
							// the listener.
							mHandler.removeCallbacks(stopVideoRunnable);
							if(_liveVideoView!=null)_liveVideoView.closeVideoFail(result);
						}
					});
				}
			}
		});

	}

	/**
	 * Has the SDK turn a raw key frame into picture bytes in a 10 MiB scratch array (10485760
	 * bytes) and returns only the first out bytes, or null on a nonzero result. Callers decode the
	 * output with BitmapFactory.
	 */
	private byte[] raw2rgb(int handler,byte[] raw,int channel){
		byte[] tmp = new byte[1024*1024*10];
		IvyIoInteger out = new IvyIoInteger(0);
		int result = IvyIoSdkJni.keyFrame2Picture(handler,raw, tmp, out,channel);
		if(result == 0){
			return Arrays.copyOfRange(tmp, 0, out.intValue());
		}else{
			return null;
		}
	}
	
	/**
	 * In the hard path, snapshots are taken from the last stored key frame. In the soft path, the
	 * request is deferred to the next drawn frame and success is reported before the file is
	 * written. The sound plays on the caller's thread whatever the outcome.
	 */
	public void snap(boolean isNeedSound,final String bmpPath,final  ISdkCallback callback){
		Global.es.execute(new Runnable() {
			@Override
			public void run() {
				if(isHardDecode){
					Logs.i("netSnapPicture start");
					// With no key frame stored yet, or a failed conversion or decode, the
					// caller gets onError(-1).
					if(snapFrameData!=null && snapFrameData.data!=null){
						byte[] curBMP = raw2rgb(nvrSDKHandler, snapFrameData.data, nvrChannel);
						if(curBMP!=null){
							Bitmap curBitmap = BitmapFactory.decodeByteArray(curBMP, 0, curBMP.length);
							if(curBitmap == null){
								// Re-arms the 100 ms retry chain before reporting failure.
								mHandler.postDelayed(getHardDecodeFirstFrame,100);
								postError(callback, -1);
							}else{
								CommonUtil.saveBmp2file(curBitmap, bmpPath);
								if(callback!=null){
									postSuccess(callback, null);
								}
							}
						}else{
							postError(callback, -1);
						}
					}else{
						postError(callback, -1);
					}

				}else{
					needSnap = true;
					snapFilePath = bmpPath;
					if(callback!=null){
						postSuccess(callback,null);
					}
				}

			}
		});
		if(isNeedSound){
			soundPool.play(1, 1, 1, 0, 0, 1);
		}
	}

	/**
	 * Both helpers deliver on the main thread and ignore a null callback.
	 */
	private <T> void postSuccess(final ISdkCallback<T> callback,final T t){
		if(callback !=null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onSuccess(t);
				}
			});
		}
	}
	private void postError(final ISdkCallback callback,final int error)
	{
		if(callback !=null){
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					callback.onError(error);
				}
			});
		}
	}
	private void startNetFlowListener(){
		// Removing first means a repeated startDraw never doubles the one-second refresh.
		mHandler.removeCallbacks(getCurrFlowThread);
		mHandler.post(getCurrFlowThread);
	}

	/**
	 * 关闭网络流速监听
	 */
	private void stopNetFlowListener(){
		mHandler.removeCallbacks(getCurrFlowThread);
	}

	/**
	 * 仅对软解码有效，若需要拍照，此步曝光后需要截取图像，进行保存到本地
	 */
	private void snapPictureProc_softdecode() {
		if (needSnap) {
			// Cleared before the capture, so a null readback does not leave the request pending.
			needSnap = false;
			final Bitmap inBitmap = getSoftDecodePicture();
			if (inBitmap == null) {
				return;
			}
			CommonUtil.saveBmp2file(inBitmap,snapFilePath);
		}

	}

	/**
	 * 软解码H265
	 */
	private class SoftH265DecodeThread extends Thread{
		/**
		 * Frames fetched since the last key frame, used only for the logged wait figure.
		 */
		private int frameCount = 0;
		@Override
		public void run() {
			Logs.d("SoftH265DecodeThread start.");
			while (isDraw) {
				// Waits in 15 ms steps until openNVRVideo's handle is valid.
				if (nvrSDKHandler <= 0) {
					Logs.e("cameraHandlerNo is invalid. nvrSDKHandler="+nvrSDKHandler);
					SystemClock.sleep(15);
					continue;
				}
				IvyIoInteger miss = new IvyIoInteger(0);
				// Fills the shared planes and the width, height, key and flow out-parameters in
				// one SDK call.
				int result = IvyIoSdkJni.getStreamYUV420P(nvrSDKHandler, yPlane, uPlane, vPlane, width, height, key, bitRate, frameRate, miss, nvrChannel);
				if (result == 0) {
					final long nowTime=new java.util.Date().getTime();
					frameCount++;
					// Only schedules a draw; onDrawFrame reads the planes later on the GL thread.
					requestRender();//调用此方法能够让renderer请求调用onDrawFrame
					currentTime = System.currentTimeMillis();
					curr_flow_value = miss.intValue();
					long costTime = (new java.util.Date().getTime())-nowTime;//同步数据耗费时间
					// On a key frame it logs 3000/frameCount - costTime (50 frames and 2 ms cost
					// give 58), sleeps 30 ms and restarts the count. frameCount is at least 1
					// here, so the division is defined.
					if(key.intValue() ==1){
						Logs.d("FosSdkJNI.frameData.pts  - last_pts ,播放等待时间="+(int)((3000/frameCount)-costTime));
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						frameCount = 0;
					}
				} else {
					// Backs off 5 ms when no frame is ready.
					SystemClock.sleep(5);
				}
			}
		}
	}
	/**
	 * 硬解码
	 */
	private class MediaCodecLowThread extends Thread {
		private MediaCodec decoder;
		/**
		 * IFrameData holds the probed first frame; FistFrameData stays false until the decoder's
		 * first output; isFistIF turns true once a key frame has been accepted.
		 */
		FrameData frameData;
		boolean isFistIF;
		FrameData IFrameData = new FrameData();
		boolean FistFrameData = false;
		@Override
		public void run() {
			Logs.d("MediaCodecLowThread thread start. :"+this.getId());
			// MediaCodec needs a valid output surface before configure.
			while (!getHolder().getSurface().isValid() && isDraw) {
				Logs.e("surface is invalid.");
				SystemClock.sleep(50);
			}

			while (isDraw) {
				IvyIoInteger out = new IvyIoInteger(0);
				// Probes frames until one carries data, then picks the MIME from fmt: 0 for AVC, 1
				// for HEVC, and 3 hands off to software decoding. Any other value keeps the
				// current key_mime.
				int ret=IvyIoSdkJni.getRawStreamData(nvrSDKHandler, 0, IFrameData, out, nvrChannel);
				if (ret!=0||IFrameData.dataLen <= 0) {
					SystemClock.sleep(50);
					continue;
				}
				if(IFrameData.fmt==0){
					key_mime="video/avc";
				}else if(IFrameData.fmt==1){
					key_mime="video/hevc";
				}else if (IFrameData.fmt==3){
					{
						VideoSurfaceViewNVR.this.onResume();
						h265DecodeThread = new SoftH265DecodeThread();
						h265DecodeThread.start();
					}
					return ;
				}
				break;

			}
			// The format is fixed at 1920x1080 with the surface as output, so decoded frames go
			// straight to the screen.
			MediaFormat format = MediaFormat.createVideoFormat(key_mime, 1920, 1080);
			try {
				decoder = MediaCodec.createDecoderByType(key_mime);
				format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 0);
				format.setInteger(MediaFormat.KEY_FRAME_RATE, 30);
				format.setInteger(MediaFormat.KEY_BIT_RATE, 1024 * 1024);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					format.setInteger("bitrate-mode", MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_VBR);
				}
				decoder.configure(format, getHolder().getSurface(), null, 0);
				decoder.start();
			} catch (Throwable e) {
				Logs.e("硬解码初始化或配置时异常，改为软解码，Exception="+e.getMessage());
				e.printStackTrace();
				if (decoder != null) {
					decoder.stop();
					decoder.release();
					decoder = null;
				}
				{
					VideoSurfaceViewNVR.this.onResume();
					h265DecodeThread = new SoftH265DecodeThread();
					h265DecodeThread.start();
				}
				return ;
			}

			// Legacy input buffer array, indexed by the value dequeueInputBuffer returns.
			ByteBuffer[] inputBuffers = decoder.getInputBuffers();
			boolean switch2SoftDecode = false;
			// 连续未取到输出的次数，取到输出帧后清零
			int dequeueInputBufferEmptyTimes = 0;
			while (isDraw) {
				if (nvrSDKHandler <= 0) {
					SystemClock.sleep(15);
					continue;
				}
				if(frameData==null){
					frameData = new FrameData();
				}
				try {
					IvyIoInteger out = new IvyIoInteger(0);
					int ret;
					// Until the first output appears, the probed frame is queued again on every
					// pass with ret forced to 0; frameData then keeps pointing at IFrameData for
					// later reads.
					if (IFrameData!=null&&!FistFrameData) {
						frameData = IFrameData;
						ret=0;
					}else{
						ret =IvyIoSdkJni.getRawStreamData(nvrSDKHandler, 0 , frameData, out, nvrChannel);
					}

					if (frameData.dataLen <= 0 || ret!=0||frameData.data==null) {
						SystemClock.sleep(15);
						continue;
					}
					// Non-key frames are dropped until the first key frame, because the decoder
					// cannot start from them.
					if(frameData.key==0&&!isFistIF) {
						SystemClock.sleep(15);
						continue;
					}
					isFistIF = true;
					int size = 0;
					if(frameData.data!=null){
						size = frameData.data.length;
					}
					if(ret!=0)continue;
					// Waits up to 15 ms (15*1000 microseconds) for a free input buffer.
					int inIndex = decoder.dequeueInputBuffer(15 * 1000);
					if (inIndex >= 0) {
						if (size > 0) {
							// Key frames are copied into a fresh array so that later reads into
							// frameData cannot change the snapshot source.
							if(frameData.key==1){//若是关键帧，则后续可拍照使用
								snapFrameData.dataLen = frameData.dataLen;
								snapFrameData.video_w = frameData.video_w;
								snapFrameData.video_h = frameData.video_h;
								snapFrameData.frameTag = frameData.frameTag;
								snapFrameData.pts = frameData.pts;
								snapFrameData.fmt = frameData.fmt;
								byte[] keyFrameCopy = new byte[frameData.data.length];
								System.arraycopy(frameData.data, 0, keyFrameCopy, 0, frameData.data.length);
								snapFrameData.data = keyFrameCopy;
							}
							currentTime = System.currentTimeMillis();
							curr_flow_value = out.intValue();
							ByteBuffer inputBuffer = inputBuffers[inIndex];
							inputBuffer.clear();
							inputBuffer.put(frameData.data, 0, frameData.data.length);
							decoder.queueInputBuffer(inIndex, 0, size, 0, 0);
						} else {
							decoder.queueInputBuffer(inIndex, 0, 0, 0, 0);
						}
					}else{
						// Failures accumulate here and in the no-output branch; once past
						// INDEX_ILLEGATLITY_TIMES the loop exits and software decoding takes over.
						dequeueInputBufferEmptyTimes++;
						if(dequeueInputBufferEmptyTimes>INDEX_ILLEGATLITY_TIMES){
							Logs.d("dequeueInputBuffer<0 "+dequeueInputBufferEmptyTimes+" times,change to soft decode.");
							switch2SoftDecode = true;
							break;
						}
					}
					MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
					// Non-blocking output poll; releasing with true renders the frame onto the
					// surface.
					int outIndex = decoder.dequeueOutputBuffer(info, 0);
					if (outIndex >= 0) {
						FistFrameData = true;
						decoder.releaseOutputBuffer(outIndex, true);
						firstFrameNotify();
						// Any output frame resets the failure count.
						dequeueInputBufferEmptyTimes = 0;
					} else if (size > 0) {
						dequeueInputBufferEmptyTimes++;
					}
				}catch (Throwable e){
					Logs.e("decode exception, change to soft decode, Throwable="+e.getMessage());
					switch2SoftDecode = true;
					break;

				}

			}
			try {
				// The decoder is released after every loop exit, whether stopDraw ended it or a
				// fallback did.
				decoder.stop();
				decoder.release();
				decoder = null;
			}catch (Throwable t){
				Logs.e("解码器释放时异常，Throwable="+t.getMessage());
			}
			// Fallback resumes GL rendering and stores the new thread in h265DecodeThread, where
			// stopDraw can join it.
			if(switch2SoftDecode){
				{
					VideoSurfaceViewNVR.this.onResume();
					h265DecodeThread = new SoftH265DecodeThread();
					h265DecodeThread.start();
				}
				return ;
			}
		}
	}

}
