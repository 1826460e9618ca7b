/*
 * Runs a native game engine inside an Android activity. A static block loads two native libraries.
 * onCreate builds a RelativeLayout that holds the GL view, a hidden progress spinner and a banner
 * ad, then passes the storage and APK paths to native code. Native code calls back through public
 * static methods that reach the activity through engineActive; these forward UI work as Messages
 * to handler or as runnables posted to adsHandler, so it runs on the UI thread that created both.
 * A full-screen self-ad WebView is built lazily: a single-thread executor runs an HTTP version
 * check, then posts to the UI thread, where CreateSelfAd builds and loads the page.
 */
package com.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.alipay.AliShop;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EngineActive extends Activity {
	
	RelativeLayout layout;
	/**
	 * Set in onCreate; every static entry point below dereferences it, so none may be called
	 * before the activity is created.
	 */
	public static EngineActive engineActive;
	private EngineGLView2 mGLView;
	AdView adView;
	private static EngineAccelerometer accelerometer;
	private static EngineMusic backgroundMusicPlayer;
	private static EngineSound soundPlayer;
	/**
	 * Created in onCreate on the UI thread; the static senders showMessageBox, ShowLink,
	 * ShowRatingUrl and the share methods deliver their Messages to it.
	 */
	private static Handler handler;
	/**
	 * Remembers whether the game asked for the sensor, so onPause and onResume switch it off and
	 * on only in that case.
	 */
	private static boolean enableAccelerometer;
	private static String packageName;
	/**
	 * Message codes dispatched by the switch in handler.handleMessage; msg.obj carries a
	 * DialogMessage for code 1, a String for codes 2 and 6, and nothing for the others.
	 */
	private static final int HANDLER_SHOW_DIALOG = 1;
	private static final int HANDLER_SHOW_URL = 2;
	private static final int HANDLER_RATING_URL = 3;
	private static final int HANDLER_NO_OPEN = 4;
	private static final int HANDLE_SHARE_APP = 5;
	private static final int HANDLE_SHARE_MSG = 6;
	/**
	 * Ad unit id handed to the AdView constructor in onCreate, so it must be assigned before the
	 * activity is created.
	 */
	public static String strAD;
	/**
	 * Title and text of the DlgRating dialog.
	 */
	public static String strPinFenTitle;
	public static String strPinFenContext;
	
	boolean bShowAd = false;
	
	boolean bLastShowAd = false;
	/**
	 * Built during construction on the UI thread, so every runnable posted to it runs there.
	 */
	final Handler adsHandler = new Handler();
	static {
        System.loadLibrary("engine"); 
        System.loadLibrary("game"); 
    }

	/**
	 * These static runnables read engineActive when they run, not when they are created, so they
	 * always act on the most recently created activity.
	 */
	final static Runnable unshowAdsRunnable = new Runnable(){
		@Override public void run(){
			engineActive._HideAd();
		}
	};
	final static Runnable showAdsRunnable = new Runnable(){
		@Override public void run(){
			engineActive._ShowAd();
		}
	};
	final static Runnable topAdsRunnable = new Runnable(){
		@Override public void run(){
			engineActive._TopAd();
		}
	};	
	final static Runnable bottomAdsRunnable = new Runnable(){
		@Override public void run(){
			engineActive._BottomAd();
		}
	};

    /**
     * Base address of the self ad: checkInternetConnection appends ".version.php" to it and
     * CreateSelfAd loads it with verCur appended.
     */
    protected String strAds;
    /**
     * verLocal is the version last stored in the private file named by verFile; verCur is the
     * first line the server returned. A difference clears the WebView cache and rewrites the file.
     */
    protected static String verLocal = "";
    protected static String verCur = "";
    protected static String verFile = "version";
    /**
     * True from the start of a self-ad version check until the page finishes, fails, or creation
     * is declined.
     */
    protected static boolean bIsSelfAdLoading = false;
    /**
     * Result of the last version check; CreateSelfAd reads it only while selfAd is null.
     */
    protected static boolean bSelfAdOnline = false;
	private static WebView selfAd;
	public static boolean bSelfAdShow = false;
	static final Runnable unshowSelfAdsRunnable = new Runnable(){
		@Override public void run(){
			engineActive._HideSelfAd();
		}
	};
static final Runnable showSelfAdsRunnable = new Runnable(){
	@Override public void run(){
		engineActive._ShowSelfAd();
	}
};
	// Self ad requests wait here in order while the version check, which is network I/O, runs
	// off the UI thread.
	static final ExecutorService selfAdRequests = Executors.newSingleThreadExecutor();
	
	static final Runnable showLoading = new Runnable(){
		@Override public void run(){
			engineActive._ShowLoading(true);
		}
	};
	static final Runnable hideLoading  = new Runnable(){
		@Override public void run(){
			engineActive._ShowLoading(false);
		}
	};
	private static ProgressBar mProgressBar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Assigned first so that static callbacks, including any made from nativeOnCreate at the
        // end of this method, find the instance.
        engineActive = this;
        enableAccelerometer = false;
        accelerometer = new EngineAccelerometer(this);
        backgroundMusicPlayer = new EngineMusic(this);
        soundPlayer = new EngineSound(this);
        
        // Each case shows UI, which is why callers send a Message here instead of acting directly.
        handler = new Handler() {
		        @Override 
		        public void handleMessage(Message msg) { 
		           switch (msg.what) {
	        	   case HANDLER_SHOW_DIALOG:
	        		   showDialog(((DialogMessage)msg.obj).title, ((DialogMessage)msg.obj).message);
	        		   break;
	        	   case HANDLER_SHOW_URL:{  
	        		   // Exceptions such as having no activity to handle the URL are printed and
	        		   // dropped.
	        		   try {  
	        				 String url = (String)msg.obj;
	 		        		 Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url)); 
	 		                 startActivity(it);  
	        		   } catch(Exception e){  
	        				e.printStackTrace();  
	        		   }  
	        	   }
	        		   break;
	         	   case HANDLER_RATING_URL:
	         		   DlgRating();
	         		   break;
	        	   case HANDLER_NO_OPEN:
	        		   ShowNoOpen();
	        		   break;
	        	   case HANDLE_SHARE_APP: {
	        		   showShareFromCover();
	        		   break;
	        	   }
	        	   case HANDLE_SHARE_MSG: {
	        		   showShareFromScore((String)msg.obj);
	        		   break;
	        	   }
	        	   default:
	        		   break;
	        	   }
		       }
		};           

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The external storage path reaches native code before the views are built and before
        // nativeOnCreate.
        nativeEnvJ2C(Environment.getExternalStorageDirectory().getAbsolutePath());
        layout = new RelativeLayout(this);  
        mGLView = new EngineGLView2(this);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
        // Added first, so the GL view sits at the bottom of the z-order and later children overlay
        // it.
        layout.addView(mGLView, lp2);
        // A 60 by 60 pixel spinner centred in the layout, kept GONE until ShowLoading.
        try{
            mProgressBar = new ProgressBar(this);
            lp2 = new RelativeLayout.LayoutParams(60,60);
            lp2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mProgressBar.setLayoutParams(lp2);
            layout.addView(mProgressBar);
            mProgressBar.setVisibility(View.GONE);
        }catch (Exception exception){
            exception.printStackTrace();
        }

        // Banner anchored top-left; the request carries an empty keyword set.
        adView = new AdView(this, AdSize.BANNER, strAD);
        lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        String[] keywords = {};  
        AdRequest request = new AdRequest();  
        request.setKeywords(new HashSet<String>(Arrays.asList(keywords)));
        adView.loadAd(request);
        layout.addView(adView,lp2);   
        // Posted rather than called, so it runs after onCreate returns and the banner starts
        // hidden while its ad is still requested; ShowAd reveals it.
        adsHandler.post(unshowAdsRunnable);
        setContentView(layout);
        // The APK path is given to native code before nativeOnCreate.
        setPackageName();
        nativeOnCreate();
    }
    /**
     * Pauses the GL view and music; the sensor is switched off only if the game enabled it.
     */
    protected void onPause() {
        super.onPause();
        if (mGLView!=null){
            mGLView.onPause();
        }
        pauseBackgroundMusic();
        if(enableAccelerometer)
        	accelerometer.disable();
    }

    /**
     * Mirrors onPause; music is resumed on every resume, whatever state it was in.
     */
    protected void onResume() {
        super.onResume();  
        if(mGLView!=null){
            mGLView.onResume();
        }
        resumeBackgroundMusic();
        if(enableAccelerometer)
        	accelerometer.enable();
    }
    public void onDestroy() {
    	// Native teardown runs before the framework's onDestroy.
    	nativeOnDestroy();
        super.onDestroy();
    }
    /**
     * Stores the package name for getAppPackageName, looks up the installed APK's source path,
     * logs it and passes it to native code. A missing package is rethrown as a RuntimeException,
     * which aborts onCreate.
     */
    protected void setPackageName() {

        packageName = this.getApplication().getPackageName();
	    ApplicationInfo applicationInfo = null;
	    PackageManager packMgmr = this.getApplication().getPackageManager();

	    try {
		    applicationInfo = packMgmr.getApplicationInfo(packageName, 0);
	    } catch (PackageManager.NameNotFoundException e) {
		    e.printStackTrace();
		    throw new RuntimeException("Unable to locate assets, aborting...");
	    }

	    String apkFilePath = applicationInfo.sourceDir;
        android.util.Log.w("apk path", apkFilePath);
	    nativeSetPaths(apkFilePath);
		 
	}
    public void sendAccelerometer(IrrlichtEvent lastEvent) {
    	if(mGLView!= null) 
    		mGLView.sendAccelerometer(lastEvent);
    }
    /**
     * Sets the flag too, so later onResume calls keep re-enabling the sensor.
     */
    public static void enableAccelerometer() {
    	enableAccelerometer = true;
    	accelerometer.enable();
    }
    public static void disableAccelerometer() {
    	enableAccelerometer = false;
    	accelerometer.disable();
    }
    
    /**
     * Kills the process directly, so no further lifecycle callbacks run.
     */
    public static void quitApp() {
    	int pid= android.os.Process.myPid(); 
        android.os.Process.killProcess(pid); 
    }
    
    /**
     * The music methods below forward to the EngineMusic created in onCreate.
     */
    public static void preloadBackgroundMusic(String path) {
        backgroundMusicPlayer.preloadBackgroundMusic(path);
    }
    
    public static void playBackgroundMusic(String path, boolean isLoop) {
        backgroundMusicPlayer.playBackgroundMusic(path, isLoop);
    }
    
    public static void stopBackgroundMusic() {
    	backgroundMusicPlayer.stopBackgroundMusic();
	}
	
	public static void pauseBackgroundMusic() {
    	backgroundMusicPlayer.pauseBackgroundMusic();
	}
	
	public static void resumeBackgroundMusic() {
    	backgroundMusicPlayer.resumeBackgroundMusic();
	}
	
	public static void rewindBackgroundMusic() {
    	backgroundMusicPlayer.rewindBackgroundMusic();
	}
	
	public static boolean isBackgroundMusicPlaying() {
    	return backgroundMusicPlayer.isBackgroundMusicPlaying();
	}
	
	public static float getBackgroundMusicVolume() {
        return backgroundMusicPlayer.getBackgroundVolume();
    }
    
    public static void setBackgroundMusicVolume(float volume) {
    	backgroundMusicPlayer.setBackgroundVolume(volume);
    }
    /**
     * The effect methods below forward to the EngineSound created in onCreate; playEffect returns
     * whatever int EngineSound.playEffect gives.
     */
    public static int playEffect(String path, boolean isLoop) {
    	return soundPlayer.playEffect(path, isLoop);
    }

    public static void stopEffect(int soundId) {
    	soundPlayer.stopEffect(soundId);
    }
    
    public static void stopAllEffects() {
    	soundPlayer.stopAllEffect();
    }
    
    public static void pauseAllEffects() {
    	soundPlayer.pauseAllEffect();
    }
    
    public static void resumeAllEffects() {
    	soundPlayer.resumeAllEffect();
    }
    
    public static float getEffectsVolume() {
    	return soundPlayer.getEffectsVolume();
    }
    
    public static void setEffectsVolume(float volume) {
    	soundPlayer.setEffectsVolume(volume);
    }
    
    public static void preloadEffect(String filePath) {
    	soundPlayer.preloadEffect(filePath);
    }
    
    public static void unloadEffect(String filePath) {
    	soundPlayer.unloadEffect(filePath);
    }
    
    /**
     * Ends both the music and the effects players.
     */
    public static void end() {
    	backgroundMusicPlayer.end();
    	soundPlayer.end();
    }

    /**
     * Implemented by the libraries loaded in the static block.
     */
    public native void nativeOnCreate();
    public native void nativeOnPause();
    public native void nativeOnResume();
    public native void nativeOnDestroy();
    public native void nativeInitGL(int width, int height);
    public native void nativeResize(int width, int height);
    public native void nativeDrawIteration();
    public native void nativeGetStatus(IrrlichtStatus status);
    public native void nativeSendEvent(IrrlichtEvent IrrEvent);
    
    private native void nativeSetPaths(String apkPath);
    public native void nativeEnvJ2C(String jAppPath);
    
    public static String getAppPackageName(){
    	return packageName;
    }
    
    /**
     * Returns the language code of the default locale.
     */
    public static String getCurrentLanguage(){
        return Locale.getDefault().getLanguage();
    }
	
	/**
	 * Stores the URL in the static EngineMoreGames.homeUrl before starting that activity, so the
	 * new screen can read it; failures are printed.
	 */
	public static void ShowMoreGames(String strUrl){
		try {
			EngineMoreGames.homeUrl = strUrl;
			Intent intent = new Intent();
			intent.setClass(engineActive, EngineMoreGames.class);
			engineActive.startActivity(intent);
		} catch (Exception e) {
		e.printStackTrace();
		}		
	}
	
	/**
	 * Wraps title and message in a DialogMessage so that handler shows the dialog on the UI
	 * thread.
	 */
	public static void showMessageBox(String title, String message) {
		   Message msg = new Message();  
           msg.what = HANDLER_SHOW_DIALOG;  
           msg.obj = new DialogMessage(title, message); 
           handler.sendMessage(msg);
	}
	
	public static void ShowLink(String url) {
		   Message msg = new Message();  
           msg.what = HANDLER_SHOW_URL;  
           msg.obj = url; 
           handler.sendMessage(msg);
	}
	public static void ShowRatingUrl() {
		   Message msg = new Message();  
        msg.what = HANDLER_RATING_URL;  
        handler.sendMessage(msg);
	}

	/**
	 * The Ok listener is empty; the AlertDialog button closes the dialog by itself.
	 */
	private void showDialog(String title, String message) {
		  Dialog dialog = new AlertDialog.Builder(this)  
          .setTitle(title)  
          .setMessage(message)  
          .setPositiveButton("Ok",   
                  new DialogInterface.OnClickListener() {  
                      public void onClick(  
                              DialogInterface dialog,  
                              int whichButton) {  

                  } 
              })
       .create();  
       dialog.show();
	}
	private static native void nativeOnRating();
	/**
	 * Ok opens the store page for this package; nativeOnRating is called only when starting that
	 * activity did not throw, and Cancel just dismisses.
	 */
	private void DlgRating() {
		  Dialog dialog = new AlertDialog.Builder(this)  
        .setTitle(strPinFenTitle)  
        .setMessage(strPinFenContext)  
        .setPositiveButton("Ok",   
                new DialogInterface.OnClickListener() {  
                    public void onClick(  
                            DialogInterface dialog,  
                            int whichButton) {  
								boolean bRated = true;
								try {
										  String strUrl = "market://details?id=" + engineActive.getPackageName();
									      Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));  
									      startActivity(it);  
										  
								  		} catch(Exception e){  
										bRated = false;
										e.printStackTrace();  
							} 
								if (bRated)
									nativeOnRating();
								dialog.dismiss();
                } 
            })
       .setNegativeButton("Cancel",   
                  new DialogInterface.OnClickListener() {  
                      public void onClick(  
                              DialogInterface dialog,  
                              int whichButton) {  
								dialog.dismiss();
                  } 
              })
     .create();  
     dialog.show();
	}

	/**
	 * Makes the banner visible and clickable, then fades it in over 400 ms; fillAfter keeps the
	 * final alpha. A showing self ad is raised again so the banner stays beneath it.
	 */
	private void _ShowAd(){
			if(adView!=null){
				adView.setVisibility(View.VISIBLE);
				adView.setEnabled(true);
				adView.setClickable(true);
				adView.bringToFront();
                
                AlphaAnimation animation = new AlphaAnimation(0, 1);
                animation.setDuration(400);
                animation.setFillAfter(true);
                animation.setInterpolator(new AccelerateInterpolator());
                adView.startAnimation(animation);
				
				if (bSelfAdShow && (selfAd!=null)){
					selfAd.bringToFront();
				}
			}
	}

	
	/**
	 * Hides the banner, restores the stacking order (GL view, then any showing self ad on top),
	 * and runs a 400 ms fade-out.
	 */
	private void _HideAd(){
			if(adView!=null){
				adView.setVisibility(View.GONE);
				adView.setEnabled(false);
				adView.setClickable(false);
				if(mGLView!=null){
					mGLView.bringToFront();  
					if (bSelfAdShow && (selfAd!=null))
						selfAd.bringToFront();
				}
                
                AlphaAnimation animation = new AlphaAnimation(1, 0);
                animation.setDuration(400);
                animation.setFillAfter(true);
                animation.setInterpolator(new AccelerateInterpolator());

                adView.startAnimation(animation);				
			}			
	}
	/**
	 * Static entry points for the banner; they only post, so the work happens on the UI thread.
	 */
	public static void ShowAd(){
			engineActive.adsHandler.post(showAdsRunnable);
	}
	
	public static void HideAd(){
			engineActive.adsHandler.post(unshowAdsRunnable);
	}
	/**
	 * Replaces the banner's layout params to anchor it top-left; _BottomAd does the same for
	 * bottom-left.
	 */
	private void _TopAd(){
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			adView.setLayoutParams(lp2);
			adView.requestLayout();
	}
	private void _BottomAd(){
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			adView.setLayoutParams(lp2);
			adView.requestLayout();
	}

	public static void TopAd(){
		engineActive.adsHandler.post(topAdsRunnable);
	}
	public static void BottomAd(){
		engineActive.adsHandler.post(bottomAdsRunnable);
	}
	/**
	 * Acts only when not already shown. CreateSelfAd returns true if the WebView exists or was
	 * just created; in the second case it has already set bSelfAdShow itself.
	 */
	private void _ShowSelfAd() {
		if(bSelfAdShow ==false)
		if(CreateSelfAd()){
				selfAd.setVisibility(View.VISIBLE);
				selfAd.setEnabled(true);
				selfAd.setClickable(true);
				selfAd.bringToFront();
				bSelfAdShow=true;
			}
	}
	/**
	 * Acts only while shown; with selfAd already present, CreateSelfAd just returns true and the
	 * view is hidden under the GL view.
	 */
	private void _HideSelfAd(){
		if(bSelfAdShow==true)
		if (CreateSelfAd()){
			selfAd.setVisibility(View.GONE);
			selfAd.setEnabled(false);
			selfAd.setClickable(false);
			if(mGLView!=null)
				mGLView.bringToFront();
			bSelfAdShow=false;
			}		
	}
	/**
	 * Blocking: first reads the local version file into verLocal, where any failure, such as the
	 * file being absent, leaves verLocal unchanged. Then it sends a GET to strURL plus
	 * ".version.php" and stores the first response line in verCur. Returns true only on HTTP 200
	 * with a completed read.
	 */
	public static boolean checkInternetConnection(String strURL) {
        try {
    		FileInputStream fin = engineActive.openFileInput(verFile);
    		// available() serves as the file length, and a single read fills the buffer; the bytes
    		// are decoded with the platform default charset.
    		int length = fin.available();
    		byte [] buffer = new byte[length]; 
            fin.read(buffer);
            verLocal = new String(buffer);
            fin.close();	 
        }catch(Exception e){
   		  
      }
		
		boolean bReturn = false;
		HttpURLConnection urlConn = null;
        try {
        	
	          URL url = new URL(strURL+".version.php");
	          urlConn = (HttpURLConnection)url.openConnection();
	          
	          urlConn.setRequestMethod("GET");
	          urlConn.setDoOutput(false);
	          urlConn.setDoInput(true);
	          urlConn.setRequestProperty("User-Agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows 2000)");
	          urlConn.setRequestProperty("Content-type", "text/html; charset=utf8");
	          // The connect and read timeouts are 1000 ms. Failures of any kind are printed and
	          // give false.
	          urlConn.setConnectTimeout(1000);
	          urlConn.setReadTimeout(1000);
	          urlConn.connect();
	          if (urlConn.getResponseCode()==HttpURLConnection.HTTP_OK){
	        	    InputStream inst = urlConn.getInputStream();
	        	    BufferedReader reader = new BufferedReader(new InputStreamReader(inst,"utf-8"));
	        	    verCur = reader.readLine();
	        	    reader.close();
	        	 
	        	    bReturn = true;
	          }else{
	        	    bReturn = false;
	            }
	          
	          
        } catch (Exception e) {
                e.printStackTrace();
        } finally {
        	if (urlConn != null)
        		urlConn.disconnect();
        }
        return bReturn;
	}
	
	/**
	 * Queued on the single-thread executor. The network check runs only while selfAd is null, so
	 * once the WebView exists later shows skip it, and the show is always posted back to the UI
	 * thread.
	 */
	public static void ShowSelfAd(){
		selfAdRequests.execute(new Runnable(){
			@Override public void run(){
				if (selfAd==null){
					bIsSelfAdLoading = true;
					bSelfAdOnline = checkInternetConnection(engineActive.strAds);
				}
				engineActive.adsHandler.post(showSelfAdsRunnable);
			}
		});
	}
	
	public static void HideSelfAd(){
		// Queued behind a pending check, so that it is not overtaken by the show before it.
		selfAdRequests.execute(new Runnable(){
			@Override public void run(){
				engineActive.adsHandler.post(unshowSelfAdsRunnable);
			}
		});
	}	
	/**
	 * Lets native code poll whether the self ad is still checking or loading.
	 */
	public static boolean IsSelfAdLoading(){
		return bIsSelfAdLoading;
	}
	/**
	 * Returns true if the WebView already exists or was just created and started loading. The
	 * result of the network check that ShowSelfAd ran is read only while selfAd is null. Returns
	 * false when that check failed or creation throws.
	 */
	protected boolean CreateSelfAd(){
		if (selfAd==null){
			try{
				
    			// Marked as loading before the online check.
    			bIsSelfAdLoading = true;
    			
    			// If the check failed, the loading flag is cleared and false is returned; selfAd
    			// stays null, so the next ShowSelfAd checks again.
    			if (
    				bSelfAdOnline
    				)
    			{
		    	// Set before the caller sets it, which lets onPageFinished tell a pending show
		    	// from a hide that arrived while the page was loading.
		    	bSelfAdShow = true;
				selfAd = new WebView(engineActive);  
		        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
						RelativeLayout.LayoutParams.FILL_PARENT);
		        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		        lp2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		        // Added last, full screen, so it sits above both the GL view and the banner.
		        layout.addView(selfAd, lp2);
		        selfAd.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		        selfAd.getSettings().setJavaScriptEnabled(true);
		        selfAd.getSettings().setSupportZoom(false);
		        // Cache first; the cache clearing below is what forces a fresh fetch when the
		        // version changes.
		        selfAd.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		        // Transparent, so the game shows through wherever the page draws nothing.
		        selfAd.setBackgroundColor(Color.TRANSPARENT);
				selfAd.setWebViewClient(   
		                new WebViewClient(){   

							@Override
							public boolean shouldOverrideUrlLoading(WebView view, String url) {

                            // EngineMoreGames.getUrlType sorts links. Type 2 goes to loadmarket,
                            // type 3 hides the self ad, and anything else opens in an external
                            // viewer. Returning true stops the WebView from navigating itself.
                            switch(EngineMoreGames.getUrlType(url)){
                            // market link
                            case 2:
                                loadmarket(view,url);
                                break;
                            // close the self ad
                            case 3:
                            	adsHandler.post(unshowSelfAdsRunnable);
                            	break;
                            default:
                            	loadurl(view,url);
                                break;
                            }
	                    	
							return true;
							}

							@Override
							public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
								// On a load error the view is hidden but kept, so a later
								// ShowSelfAd reuses it without a new check.
								bIsSelfAdLoading = false;
				                adsHandler.post(unshowSelfAdsRunnable);

							}

							@Override
							public void onPageFinished(WebView view, String url) {

								bIsSelfAdLoading = false; 
								// Stores the new version so that on the next start verLocal
								// matches and the cache is left alone.
								if (!verCur.equals(verLocal) ){
									try {
										File f = new File(verFile);
										if (!f.exists())
											f.delete();
									}catch(Exception e){
									}									
									try {
										// MODE_PRIVATE replaces any earlier contents of the file.
										FileOutputStream fout = engineActive.openFileOutput(verFile, Context.MODE_PRIVATE);
										fout.write(verCur.getBytes());
										fout.close();
									} catch(Exception e){
									}
								}
								// Flips the flag so that the matching _ShowSelfAd or _HideSelfAd
								// passes its guard and applies the current state again once the
								// page has loaded. For example, a hide during loading leaves the
								// flag false, and this branch then hides the view again.
								if (bSelfAdShow==true){
									bSelfAdShow = false;
									_ShowSelfAd();
								}
								else{
									bSelfAdShow = true;
									_HideSelfAd();
								}
							}
		                }); 
				
				selfAd.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				// When the versions differ, the whole app cache directory is emptied (numDays 0),
				// so the cache-first mode cannot serve the old page.
				if (!verCur.equals(verLocal) ){
		          		clearCacheFolder(getCacheDir(), 0);
		          }
				// The address is strAds followed by verCur, so each server version loads its own
				// address.
				selfAd.loadUrl(strAds + verCur);
		        return true;
    			}
    			else{
    				bIsSelfAdLoading = false;
    			}
			}catch (Exception exception){
				exception.printStackTrace();
				bIsSelfAdLoading = false;
				bSelfAdShow = false;
				if (selfAd!=null){
					selfAd.setVisibility(View.GONE);
					selfAd.setEnabled(false);
					selfAd.setClickable(false);
					layout.removeView(selfAd);
					if(mGLView!=null)
						mGLView.bringToFront();
				}
				selfAd = null;
			}
		}
		else{
			return true;
		}
		// Reached when the check reported offline or creation threw.
		return false;
	}
	/**
	 * Recursively deletes the contents of dir but not dir itself, and returns the count of
	 * deletions. Subdirectories are emptied first so their own delete can succeed. With numDays 0,
	 * as passed here, every child qualifies: for cache/a/b, deleting b and then a returns 2.
	 */
	private int clearCacheFolder(File dir, long numDays) {    
	    int deletedFiles = 0;  
	    if (dir!= null && dir.isDirectory()) {  
	    	try {  
		          for (File child:dir.listFiles()) {  
		            if (child.isDirectory()) {  
		              deletedFiles += clearCacheFolder(child, numDays);  
		            }  
		            if (child.lastModified() < numDays || 0L == numDays) {  
		              if (child.delete()) {  
		                deletedFiles++;  
		              }  
		            }  
		          }  
		        }
		    	catch(Exception e) {            
		    		e.printStackTrace();         
		    	}
	    } 
	  return deletedFiles;  
	}

	/**
	 * Opens the URL in an external viewer from a new thread; NEW_TASK is added to the intent, and
	 * failures are printed.
	 */
	public void loadurl(WebView view,String url){
	    new Thread(){
	        public void run(){

	        try {
	            Uri uri = Uri.parse(url);
	            Intent it  = new Intent(Intent.ACTION_VIEW,uri);  
	            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            startActivity(it);
	        } catch(Exception e){
	            e.printStackTrace();  
	        }

        }
    }.start();

    }
   
	/**
	 * Tries the market URI first. If starting it throws, the market scheme prefix is rewritten to
	 * the store's web address and opened through loadurl.
	 */
	public void loadmarket(WebView view,String urladdr){
        try{
            Uri uri = Uri.parse(urladdr);
            Intent it=new Intent(Intent.ACTION_VIEW,uri);
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        }catch(Exception e){
        	String strHttp = urladdr.replaceFirst("market://", "https://play.google.com/store/apps/");

            loadurl(view,strHttp);
        }
	}
	/**
	 * Both post to adsHandler, so the spinner changes on the UI thread.
	 */
	public static void ShowLoading(){
		engineActive.adsHandler.post(showLoading);
	}
	public static void HideLoading(){
		engineActive.adsHandler.post(hideLoading);
	}
	/**
	 * Showing raises the spinner above everything. Hiding restores the stacking order: GL view,
	 * then any showing self ad on top.
	 */
	private void _ShowLoading(boolean bShow){
		if(bShow){
			mProgressBar.setVisibility(View.VISIBLE);
            mProgressBar.bringToFront();
		}
		else{
			mProgressBar.setVisibility(View.GONE);
			if (mGLView!=null)
				mGLView.bringToFront();
			if (bSelfAdShow && (selfAd!=null))
				selfAd.bringToFront();
		}
	}
	/**
	 * A fixed information dialog, shown for the HANDLER_NO_OPEN message.
	 */
	private void ShowNoOpen() {
		  Dialog dialog = new AlertDialog.Builder(this)  
      .setTitle("Infinity Racing")  
      .setMessage("Is not opening...")  
      .setPositiveButton("Ok",   
              new DialogInterface.OnClickListener() {  
                  public void onClick(  
                          DialogInterface dialog,  
                          int whichButton) {  
							dialog.dismiss();
              } 
          })
     .create();  
     dialog.show();
}	
	/**
	 * Starts the AliShop activity with an explicit intent.
	 */
	public static void ShowPayStore(){
	    Intent intent = new Intent();
	    intent.setClass(engineActive, AliShop.class);	
		engineActive.startActivity(intent);
		
	}
	/**
	 * The two share entry points pass through handler; the score text travels in msg.obj.
	 */
	public static void ShowShareFromCover(){
		   Message msg = new Message();  
	        msg.what = HANDLE_SHARE_APP;  
	        handler.sendMessage(msg);		
	}
	
	public static void ShowShareFromScore(String msgStr){
		   Message msg = new Message();  
	        msg.what = HANDLE_SHARE_MSG;  
	        msg.obj = msgStr;
	        handler.sendMessage(msg);	
	}	
	/**
	 * Templates with the positional specifiers %1$s, %2$s and %3$s, passed to ShareUtil.share
	 * together with the score text, which is null for the cover share.
	 */
	public static String strShareApp = "I'm playing %1$s, %2$s";
	public static String strShareScore = "I'm playing %1$s, I got new score :%3$s , %2$s";
	/**
	 * Both share variants attach the same share.jpg asset through ShareFileUtil.
	 */
	private void showShareFromCover(){
		ShareUtil.share(this, strShareApp, null,
				 ShareFileUtil.getShareFileFromAsset(this, "share.jpg")); 		
	}
	
	private void showShareFromScore(String strMsg){
		ShareUtil.share(this, strShareScore, strMsg,
				 ShareFileUtil.getShareFileFromAsset(this, "share.jpg")); 
	}	
	
	
	/**
	 * Icon resource id for the notification built in setupNotify; it is 0 unless assigned.
	 */
	protected int idResIcon = 0;
	/**
	 * Posts an auto-cancelling notification with the default sound under id 110. Tapping it
	 * reopens this activity class with SINGLE_TOP, so a running instance on top of the stack is
	 * reused.
	 */
	private void setupNotify() 
	{ 
	NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
	String tickerText = "My notification, It's a long text! Hello World desiyo?"; 
	String contentTitle = "My notification"; 
	String contentText = "Hello World!"; 

		Intent notificationIntent = new Intent(this, this.getClass());
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP); 
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0); 

	Notification notification = new Notification(idResIcon, tickerText, System.currentTimeMillis()); 
	notification.defaults |= Notification.DEFAULT_SOUND; 
	notification.flags |= Notification.FLAG_AUTO_CANCEL; 
	notification.setLatestEventInfo(this, contentTitle, contentText, contentIntent); 

	mNotificationManager.notify(110, notification); 
	}	
}
