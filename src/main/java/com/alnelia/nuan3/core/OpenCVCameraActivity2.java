/*
 * Portrait camera screen that runs each OpenCV preview frame through AppActivity's native frame
 * handler and shows the result, with a beauty slider and a sticker list drawn over it. Frames
 * arrive in onCameraFrame, are converted, mirrored for the front camera, rotated upright, handed
 * over by native address, then turned back and rescaled for display. A volatile flag set by the
 * shutter button asks the next frame to save a copy to app storage, after which AppActivity is
 * started again. The on-screen controls are switched by updateViewStatus between normal, beauty
 * and sticker states, and a tap outside the board returns to normal.
 */
package com.alnelia.nuan3.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.elex.nikkigp.R;

import java.io.File;
import java.nio.ByteBuffer;

import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewFrame;
import org.opencv.android.CameraBridgeViewBase.CvCameraViewListener2;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class OpenCVCameraActivity2 extends Activity implements CvCameraViewListener2{

    protected OpenCVCameraView2 mOpenCVCameraView2;
    protected ImageButton mTakeCamBtn;
    protected ImageButton mSwitchCamBtn;
    protected ImageButton mBackBtn;
    protected ImageButton mBeautyBtn;
    protected ImageButton mStickersBtn;
    protected ImageButton mHintBtn;
    /**
     * Set on the UI thread by the shutter button and read and cleared in onCameraFrame, so the
     * write must be visible to the frame callback.
     */
    protected volatile boolean mWillCapturePicture;
    protected int mGameWidth;
    protected int mGameHeight;
    protected ImageView mLine;
    protected ImageView mBoard;
    protected ImageView mBeauty;
    protected SeekBar mSeekBar;
    protected HorizontalListView mListview;
    /**
     * Holds one of INIT, NORMAL, BEAUTY or STICKERS; updateViewStatus ignores a request for the
     * state already held.
     */
    protected int mViewStatus;
    
    /**
     * INIT is only a starting value that no request uses, so the first updateViewStatus(NORMAL)
     * call is never skipped.
     */
    private final int INIT=0;
    private final int NORMAL=1;
    private final int BEAUTY=2;
    private final int STICKERS=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opencv_layout2);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        					WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mOpenCVCameraView2 = findViewById(R.id.opencv_camera_view);
        if (mOpenCVCameraView2 == null) {
            Log.d("OpenCVCameraActivity2", "mOpenCVCameraView2 is null");
        }

        // Starts on the front camera when the device reports one, otherwise the back camera.
        mOpenCVCameraView2.setCameraIndex(checkCameraFront() ? CameraBridgeViewBase.CAMERA_ID_FRONT : CameraBridgeViewBase.CAMERA_ID_BACK);
        mOpenCVCameraView2.setVisibility(SurfaceView.VISIBLE);
        mOpenCVCameraView2.setCvCameraViewListener(this);
        // Media-overlay z-order keeps the preview surface behind the window, so the buttons in the
        // layout stay visible over it.
        mOpenCVCameraView2.setZOrderMediaOverlay(true);
        mOpenCVCameraView2.enableView();


        mTakeCamBtn = findViewById(R.id.take_cam_btn);
        mTakeCamBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCapturedPhoto();
            }
        });

        mSwitchCamBtn = findViewById(R.id.switch_cam_btn);
        // Without a front camera the switch button is hidden but keeps its space, and the back
        // camera is used.
        if(checkCameraFront() == false) {
        	mSwitchCamBtn.setVisibility(View.INVISIBLE);
        }
        else {
	        mSwitchCamBtn.setOnClickListener(new OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                mOpenCVCameraView2.swapCamera();
	            }
	        });
        }
        
        mBackBtn = findViewById(R.id.back_btn);
        mBackBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to AppActivity without the prev_act extra that backToGame adds after a
                // photo.
                startActivity(new Intent(OpenCVCameraActivity2.this, AppActivity.class));
            }
        });
        
        mBeautyBtn = findViewById(R.id.btn_beauty);
        mBeautyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	updateViewStatus(BEAUTY);
            }
        });
        
        mStickersBtn = findViewById(R.id.btn_stickers);
        mStickersBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	updateViewStatus(STICKERS);
            }
        });
        
        mHintBtn = findViewById(R.id.btn_hint);
        mHintBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	final FrameLayout layout = findViewById(R.id.frame_layout);
            	NNAlertView alert = new NNAlertView(layout.getContext());
                alert.setTitle(AppActivity.getCameraHintTitle());
                alert.setMessage(AppActivity.getCameraHintDesc());
                alert.show();
            }
        });
        
        mLine = findViewById(R.id.back_line);
        mBoard = findViewById(R.id.back_board);
        mBeauty = findViewById(R.id.back_beauty);
        
        mSeekBar = findViewById(R.id.sliderbar);
        // Maps the stored beauty value onto the slider's 0 to 100 scale, then stores it again from
        // that percentage. For example, value 3 with max 10 gives 0.3, then 30 for the slider,
        // then 30 * 10 / 100 = 3 written back.
        double temp = AppActivity.getCameraBeautyValue() / (int)AppActivity.getCameraBeautyValueMax();
        temp *= 100;
        mSeekBar.setProgress((int)(temp));
        temp = temp*AppActivity.getCameraBeautyValueMax()/100;
        AppActivity.setCameraBeautyValue(temp);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Scales the slider position back to the beauty range. For example, progress 50
				// with max 10 stores 5.
				double temp = progress * AppActivity.getCameraBeautyValueMax()/100;
				AppActivity.setCameraBeautyValue(temp);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
        });
        
        mListview = findViewById(R.id.listview);
        MyAdapter adapter = new MyAdapter();
        mListview.setAdapter(adapter);

        Intent intent = getIntent();
        mGameWidth = intent.getIntExtra("game_width", 0);
        mGameHeight = intent.getIntExtra("game_height", 0);
        Log.d("OpenCVCameraActivity2", "onCreate game_width:"+mGameWidth+", game_height:"+mGameHeight);

        mWillCapturePicture = false;
        // Set to INIT first so the next call really applies NORMAL instead of returning early.
        mViewStatus = INIT;
        updateViewStatus(NORMAL);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("OpenCVCameraActivity2", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        Log.d("OpenCVCameraActivity2", "onStop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        Log.d("OpenCVCameraActivity2", "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d("OpenCVCameraActivity2", "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCameraViewStarted(int width, int height) {
        mOpenCVCameraView2.setResolution((int)AppActivity.getCameraHeight(), (int)AppActivity.getCameraWidth());
    }

    @Override
    public void onCameraViewStopped() {
    }

    public Mat onCameraFrame(CvCameraViewFrame inputFrame) {
    	Mat rgbaMat = inputFrame.rgba();

        // Converts the frame from four channels to three channels in BGR order before it reaches
        // the native handler.
        Imgproc.cvtColor(rgbaMat, rgbaMat, Imgproc.COLOR_RGBA2BGR);
        // Mirrors the front camera horizontally so the preview behaves like a mirror.
        if (mOpenCVCameraView2.getCameraIndex() == CameraBridgeViewBase.CAMERA_ID_FRONT) {
            Core.flip(rgbaMat, rgbaMat, 1);
        }
        Core.rotate(rgbaMat, rgbaMat, Core.ROTATE_90_CLOCKWISE);

        // Passes the address of the same native matrix, so the handler works on this frame in
        // place without a Java-side copy.
        AppActivity.handleOpencvFrame(rgbaMat.getNativeObjAddr());
        // Turns the frame back for display. The back camera gets a clockwise then a
        // counter-clockwise turn, which cancel out. The front camera gets two clockwise turns, 180
        // degrees in total.
        if (mOpenCVCameraView2.getCameraIndex() == CameraBridgeViewBase.CAMERA_ID_FRONT) {
            Core.rotate(rgbaMat, rgbaMat, Core.ROTATE_90_CLOCKWISE);
        }
        else {
            Core.rotate(rgbaMat, rgbaMat, Core.ROTATE_90_COUNTERCLOCKWISE);
        }
        // Size(0,0) lets OpenCV compute the output size from the two equal factors, the ratio of
        // AppActivity's scale to the view's scale.
        Imgproc.resize(rgbaMat, rgbaMat, new Size(0,0), AppActivity.getCameraScale()/mOpenCVCameraView2.getCameraScale(), AppActivity.getCameraScale()/mOpenCVCameraView2.getCameraScale(), Imgproc.INTER_CUBIC);

        // Capture uses the frame after display processing; the flag is cleared afterwards so one
        // tap saves one frame.
        if (mWillCapturePicture == true) {
            takeCapturedPhoto(rgbaMat);
            mWillCapturePicture = false;
        }

        return rgbaMat;
    }

    protected void saveCapturedPhoto() {
        // Disabling the button stops more taps while a capture is pending.
        mTakeCamBtn.setEnabled(false);
        mWillCapturePicture = true;
    }

    protected void takeCapturedPhoto(Mat img) {
        // Works on a clone so the rotations below do not change the frame returned for display.
        Mat newImg = img.clone();

        String filePathPrefix = getFilesDir().getAbsolutePath() + "/opencv/";
        File fileDir = new File(filePathPrefix);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        String filePath = filePathPrefix + Constants.OPENCV_IMAGE_NAME;
        Log.d("OpenCVCameraActivity2 mTakeCamBtn onClick", filePath);
        
        mOpenCVCameraView2.takePicture(filePath);

        // Undoes the display rotation. The front frame (mirrored, net 180 degrees) turned
        // counter-clockwise ends mirrored and turned 90 degrees clockwise. The back frame (net 0)
        // turned clockwise ends at 90 degrees clockwise. Both match the upright frame given to the
        // native handler.
        if (mOpenCVCameraView2.getCameraIndex() == CameraBridgeViewBase.CAMERA_ID_FRONT) {
            Core.rotate(newImg, newImg, Core.ROTATE_90_COUNTERCLOCKWISE);
        }
        else {
            Core.rotate(newImg, newImg, Core.ROTATE_90_CLOCKWISE);
        }

        Imgproc.cvtColor(newImg, newImg, Imgproc.COLOR_RGBA2BGR);
        // The game is told of the photo only once it is written.
        if (Imgcodecs.imwrite(filePath, newImg)) {
            backToGame(null, filePath);
        }
    }

    public void backToGame(byte[] data, String filePath) {
        Log.e("backToGame>>>", "backToGame");

        // Tags the intent with prev_act so AppActivity can tell it was started after a capture
        // here.
        Intent intent = new Intent(OpenCVCameraActivity2.this, AppActivity.class);
        intent.putExtra("prev_act", "OpenCVCameraActivity2");
        startActivity(intent);
    }

    public boolean checkCameraFront() {
        PackageManager pm = this.getPackageManager();
        if(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))        {
            return true;
        }

        return false;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
    	int action;
    	float ex = 0;
    	float ey = 0;
    	
    	// ACTION_MASK strips the pointer-index bits so multi-touch lifts also compare equal to the
    	// action codes.
    	action = (event.getAction() & MotionEvent.ACTION_MASK);
    	
    	if(action == MotionEvent.ACTION_UP){
    		ex = event.getRawX();
    		ey = event.getRawY();
    		
    		// Raw coordinates are screen-absolute, matching the rectangle from
    		// calcViewScreenLocation. A lift outside the board closes the beauty or sticker panel.
    		RectF rc = calcViewScreenLocation(mBoard);
    		if(rc.contains(ex, ey)==false){
    			
    			if(mViewStatus != NORMAL){
    				updateViewStatus(NORMAL);
    			}
    		}
    	}
    	
    	// Returns true to consume every touch that reaches the activity, that is, touches no child
    	// view handled.
    	return true;
    }
    
    /**
     * Builds the view's rectangle in screen pixels. For example, a 300x50 view at (100,200) gives
     * left 100, top 200, right 400, bottom 250.
     */
    public static RectF calcViewScreenLocation(View view) {
        int[] location = new int[2];
        // 获取控件当前的位置 
        view.getLocationOnScreen(location);
        RectF rect = new RectF(location[0], location[1], location[0] + view.getWidth(),
                location[1] + view.getHeight());
        
        return rect;
    }
    
    public void updateViewStatus(int status){
    	
    	if(mViewStatus == status){
    		return;
    	}
    	
    	// Every control is first reset to its NORMAL-state visibility, then the branch below hides
    	// or shows only what differs, so no visibility carries over from the previous state.
    	mViewStatus = status;
    	
    	// 元器件 默认显示在最前面的状态
    	mBoard.setVisibility(View.VISIBLE);
    	mLine.setVisibility(View.VISIBLE);
    	mBeautyBtn.setVisibility(View.VISIBLE);
    	mStickersBtn.setVisibility(View.VISIBLE);
    	mSeekBar.setVisibility(View.GONE);
    	mTakeCamBtn.setVisibility(View.VISIBLE);
    	mHintBtn.setVisibility(View.VISIBLE);
    	mBeauty.setVisibility(View.GONE);
    	mListview.setVisibility(View.GONE);
    	
    	// The hint button is hidden whenever AppActivity supplies an empty hint description,
    	// whatever the state.
    	if(AppActivity.getCameraHintDesc().length()<=0){
    		mHintBtn.setVisibility(View.GONE);
    	}
    	
    	// 确实什么状态 就显示和隐藏相应的控件
    	if(mViewStatus == NORMAL){
    		// In NORMAL the board is hidden. In BEAUTY and STICKERS it stays visible as the area
    		// that a tap must miss to close the panel.
    		mBoard.setVisibility(View.GONE);
    	}
    	else if(mViewStatus == BEAUTY){
    		mLine.setVisibility(View.GONE);
    		mSeekBar.setVisibility(View.VISIBLE);
    		mBeautyBtn.setVisibility(View.GONE);
        	mStickersBtn.setVisibility(View.GONE);
        	mTakeCamBtn.setVisibility(View.GONE);
        	mBeauty.setVisibility(View.VISIBLE);
    	}
    	else if(mViewStatus == STICKERS){
    		mLine.setVisibility(View.GONE);
        	mBeautyBtn.setVisibility(View.GONE);
        	mStickersBtn.setVisibility(View.GONE);
        	mTakeCamBtn.setVisibility(View.GONE);
        	mListview.setVisibility(View.VISIBLE);
    	}
    	
    }
    
    /**
     * Lists the stickers AppActivity reports, each showing its picture and a marker when it is
     * selected.
     */
    class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return AppActivity.cameraStickersCount();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Copies the raw pixel bytes into an ARGB_8888 bitmap of size[0] by size[1].
		 * copyPixelsFromBuffer needs at least width times height times 4 bytes, for example 16384
		 * for 64x64. It returns null when there are no bytes or no two-value size, and
		 * setImageBitmap(null) then leaves the image empty.
		 */
		public Bitmap readBitmapFromCCimage(String fileName){
			byte[] bytes = AppActivity.readCCImage(fileName);
			Log.d("OpenCVCameraActivity2", "readBitmapFromCCimage:"+bytes.length);
	        if (bytes.length != 0) {
	        	double[] size = AppActivity.getCCImageSize(fileName);
	            if (size != null && size.length == 2) {
	                Bitmap bitmap = Bitmap.createBitmap((int)size[0], (int)size[1], Bitmap.Config.ARGB_8888);
	                bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(bytes));
	                return bitmap;
	            }
	        }
	        
	        return null;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = null;
			// A fresh row is inflated on every call, so the picture and marker are always set from
			// current sticker data.
			LayoutInflater inflater = LayoutInflater.from(OpenCVCameraActivity2.this);
			view = inflater.inflate(R.layout.listview_item, null);
			ImageView img = view.findViewById(R.id.imgview);
			if(img!=null){
				img.setImageBitmap(readBitmapFromCCimage(AppActivity.cameraStickerPic(position)));
			}
			img = view.findViewById(R.id.selected);
			if(img!=null){
				if(AppActivity.cameraIsStickerSelected(position)){
					img.setVisibility(View.VISIBLE);
				}
				else{
					img.setVisibility(View.GONE);
				}
			}
			
			view.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					Log.d("OpenCVCameraActivity2", "click!!!"+position);
					
					// After AppActivity changes the selection, notifyDataSetChanged rebuilds the
					// rows so the selected markers are redrawn.
					AppActivity.selectCameraSticker(position);
					
					MyAdapter.this.notifyDataSetChanged();
				}
				
			});
			
			return view;
		}
		
    }
}
