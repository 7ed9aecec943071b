/*
 * Shared constants: settings for a web authorization flow, request codes for activity results and
 * permissions, and an image file name.
 */
package com.alnelia.nuan3.core;

public interface Constants {
    // 微博Web授权信息
    String APP_KEY      = "YOUR_APP_KEY";
    String REDIRECT_URL = "http://redirect.example/callback";
    String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
                    + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                    + "follow_app_official_microblog," + "invitation_write";


    /**
     * Each request code has a distinct value, so a result or permission callback can tell which
     * request it answers.
     */
    public static final int OPENCV_CAMERA_CODE = 101;
    public static final int OPENCV_GALLERY_CODE = 102;
    public static final int PANORAMA_VIEW_CODE = 103;

    public static final int CAMERA_REQUEST_CODE = 200;
    public static final int BG_CAMERA_REQUEST_CODE = 300;
    public static final int EXTERNAL_STORAGE_REQUEST_CODE = 400;
    public static final int RC_SIGN_IN = 600;
    public static final int RW_REQUEST_CODE = 500;

    /**
     * File name used for an image.
     */
    public static final String OPENCV_IMAGE_NAME = "opencv_image.jpg";
}
