/*
 * Shows a full-screen portrait camera preview through OpenCVCameraView, saves a captured photo to
 * an app-private file and then returns to AppActivity. The camera is opened in onResume and
 * released in onPause and onDestroy. The game's target image size comes in as intent extras.
 * backToGame receives the JPEG bytes and output path, then rotates, crops and scales the image to
 * that size before writing it.
 */
package com.alnelia.nuan3.core;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.elex.nikkigp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class OpenCVCameraActivity extends Activity  {
    protected OpenCVCameraView mOpenCvCameraView;
    protected ImageButton mTakeCamBtn;
    protected ImageButton mSwitchCamBtn;
    protected ImageButton mBackBtn;
    /**
     * Target size of the saved image; both are 0 when the launching intent lacks the extras.
     */
    protected int mGameWidth;
    protected int mGameHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.opencv_layout);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        SurfaceView glView = findViewById(R.id.full_screen);
        mOpenCvCameraView = new OpenCVCameraView(this, glView);

        mTakeCamBtn = findViewById(R.id.take_cam_btn);
        mTakeCamBtn.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                 saveCapturedPhoto();
             }
        });

        mSwitchCamBtn = findViewById(R.id.switch_cam_btn);
        // Devices without a front camera get the switch button hidden, and it gets no click
        // handler.
        if(!checkCameraFront()) {
            mSwitchCamBtn.setVisibility(View.INVISIBLE);
        } else {
            mSwitchCamBtn.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                   mOpenCvCameraView.swapCamera();
                 }
           });
        }

       mBackBtn = findViewById(R.id.back_btn);
       mBackBtn.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // Starts AppActivity without finishing this activity or passing any result extra.
               Intent intent =new Intent(OpenCVCameraActivity.this, AppActivity.class);
               startActivity(intent);
           }
       });

       Intent intent = getIntent();
       mGameWidth = intent.getIntExtra("game_width",0);
       mGameHeight = intent.getIntExtra("game_height",0);
       Log.d("OpenCVCameraActivity", "onCreate game_width:"+mGameWidth+", game_height:"+mGameHeight);
   }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d("OpenCVCameraActivity", "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        Log.d("OpenCVCameraActivity", "onStop");
        super.onStop();
    }

    @Override
    protected void onResume() {
        Log.d("OpenCVCameraActivity", "onResume");
        super.onResume();
        // Reopened on every resume because onPause releases the camera.
        if(null!=mOpenCvCameraView)
            mOpenCvCameraView.openCamera();
    }

    @Override
    protected void onPause() {
        Log.d("OpenCVCameraActivity", "onPause");
        super.onPause();
        if(null!=mOpenCvCameraView)
            mOpenCvCameraView.releaseCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(null!=mOpenCvCameraView)
            mOpenCvCameraView.releaseCamera();
    }

    protected void saveCapturedPhoto() {
        // Every capture writes to the same file under the app's files directory, so a new photo
        // overwrites the last one.
        String outputFolder= getFilesDir().getAbsolutePath() + "/opencv/";
        File folder=new File(outputFolder);
        if(!folder.exists()){
            folder.mkdirs();
        }
        String outputImagePath= outputFolder + Constants.OPENCV_IMAGE_NAME;
        Log.d("OpenCVCameraActivity mTakeCamBtn onClick", outputImagePath);
        mOpenCvCameraView.takePicture(outputImagePath);
    }


    /**
     * Landscape frames (width greater than height) are rotated by the camera orientation before
     * cropping. For example, a 1920x1080 frame at 90 degrees becomes 1080x1920, then
     * extractThumbnail center-crops it to the game's aspect ratio and scales it to mGameWidth by
     * mGameHeight. Portrait frames skip the rotation.
     */
    public void backToGame(byte[] data,String path) {

        Bitmap originalBM = BitmapFactory.decodeByteArray(data, 0, data.length);
        Bitmap extractBM = null;
        if(originalBM.getWidth()>originalBM.getHeight()){
            Matrix matrix=new Matrix();
            matrix.postRotate(mOpenCvCameraView.getCamOrientation());
            extractBM=Bitmap.createBitmap(originalBM, 0, 0, originalBM.getWidth(), originalBM.getHeight(), matrix, true);
            extractBM=ThumbnailUtils.extractThumbnail(extractBM, mGameWidth, mGameHeight);
        }else{
            extractBM=ThumbnailUtils.extractThumbnail(originalBM, mGameWidth, mGameHeight);
        }

        Log.v("OpenCVCameraActivity","backToGame orientation:"+mOpenCvCameraView.getCamOrientation()+", originalBM size:"+originalBM.getWidth()+"x"+originalBM.getHeight());

        try {
            FileOutputStream fos = new FileOutputStream(path);
            // The JPEG is written at quality 85. If writing fails, the error is logged and this
            // screen stays, so the game is not told of a photo that was not saved.
            extractBM.compress(CompressFormat.JPEG, 85, fos);
            fos.close();
        } catch (IOException e) {
            Log.e("OpenCVCameraActivity","Exception in backToGame",e);
            return;
        }
        // The prev_act extra tells AppActivity that it was reached from this screen with a saved
        // photo.
        Intent intent = new Intent(this, AppActivity.class);
        intent.putExtra("prev_act", "OpenCVCameraActivity");
        startActivity(intent);
    }

    /**
     * Decides whether the switch-camera button is shown in onCreate.
     */
    public boolean checkCameraFront() {
        return getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * Reports the failure by starting AppActivity with the open_camera_failed flag set.
     */
    public void openCameraFailed() {
        Intent intent=new Intent(this, AppActivity.class);
        intent.putExtra("open_camera_failed", true);
        startActivity(intent);
    }
}
