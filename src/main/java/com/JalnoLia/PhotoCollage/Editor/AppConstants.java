/*
 * Public static, non-final strings shared across the app: ad unit identifiers, the intent extra
 * key for a saved file path, the output folder name and path, a directory prefix, and package
 * names of other apps used as targets.
 */
package com.JalnoLia.PhotoCollage.Editor;

public class AppConstants {

    public static String ADMOB_APP_ID = "ca-app-pub-0000000000000000~0000000000";
    public static String ADMOB_BANNER_ID = "ca-app-pub-0000000000000000/0000000000";
    public static String ADMOB_INTERSTITIAL_ID = "ca-app-pub-0000000000000000/0000000001";

    public static String PATH_KEY = "path_new";
    public static String FOLDER_PATH = "/CollageEditor";
    public static String FOLDER_NAME = "CollageEditor";
    public static String ECOTICON_DIR = "ecoticon/";
    public static String VIDEO_SLIDE_PACKAGE = "com.samplestudio.VideoShow.VideoSlide";
    public static String FACEBOOK_PACKAGE = "com.facebook.katana";

    public static String INSTAGRAM_PACKAGE = "com.instagram.android";



}
