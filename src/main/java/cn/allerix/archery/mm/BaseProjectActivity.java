/*
 * Hosts the native OpenGL game and bridges it to Android: it loads the native libraries, forwards
 * touch and key input, reports MobclickAgent analytics events, starts Purchase orders, and drives
 * an on-screen name editor. Native code calls the public methods from any thread. Methods that
 * touch the UI post numbered messages to mHandler or myHandler, which act on the main thread
 * according to msg.what. At startup a background thread posts the device id and date to a server.
 * If the reply is "1", it runs a version check that can offer an upgrade, then downloads the APK
 * through DownFileThread with progress reported via handler, and opens it only if its package name
 * and signatures match the installed app. Static int fields act as flags that callers poll through
 * the static getters.
 */
package cn.allerix.archery.mm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import mm.purchasesdk.Purchase;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

import pa.chidori.graphics.GLES2Activity;
import pa.chidori.io.Gesture;
import pa.chidori.io.KeyInput;

public class BaseProjectActivity extends GLES2Activity {

	/**
	 * Only values 0 to 4 map to a pay code in SetMyPayCode; any other value leaves mPayCode as it
	 * was, so the previous order's code is used again. RechargeRangeEvent also reports this value.
	 */
	public int paycodeIndex = 0;
	
	/**
	 * Raw body of the first server reply, set only on an HTTP 200. It stays null if the request
	 * fails, and then onCreate skips the version check.
	 */
	public static String isFirstInOneDay;
	/**
	 * Fields of result split on '*' by dialog(): index 2 is the upgrade message shown to the user
	 * and index 1 is the download URL that DownFileThread reads.
	 */
	private String[] resultStrings;

	private static final String APPID = "YOUR_APP_ID";
	private static final String APPKEY = "YOUR_APP_KEY";
	
	/**
	 * Static and written only by SetMyPayCode; MMOrder passes it to purchase.order.
	 */
	private static String mPayCode; 
	
	private Context context;
	private EditText edit;
	private Context ctx;
	private Activity act;
	
	private HttpClient httpClient;
	private String result;
	private String packageName;
	private String appVersion;
	private ProgressDialog progressDialog;
	/**
	 * Download state written by down_file on the worker thread and read by handler on the main
	 * thread to update the progress bar and locate the saved file.
	 */
	private URLConnection conn;
	private String filename;
	private int fileSize;
	private int downLoadFileSize;
	private String downLoadPath;
	/**
	 * Set true when DownFileThread starts. The progress dialog's cancel listener sets it false,
	 * which ends the read loop and suppresses the completion message.
	 */
	public boolean isDownFile;
	
	PowerManager powerManager = null;
	/**
	 * Full wake lock, not reference counted, so the acquires in onCreate and onResume do not stack
	 * and one release in onPause frees it.
	 */
	PowerManager.WakeLock wakeLock = null;
	static GLES2Activity activity;
	static String name = "";

	/**
	 * Runs when the class is initialized, so both libraries are loaded before any native method
	 * below can be called; openal is loaded ahead of base.
	 */
	static
	{
		System.loadLibrary("openal");
		System.loadLibrary("base");
	}
	
	private ProgressDialog mProgressDialog;
	/**
	 * Creates the dialog only once and reuses it afterwards, and shows it only if it is not
	 * already visible. It uses context, so it must not run before onCreate assigns that field.
	 */
	public void showProgressDialog(){
		if(mProgressDialog == null){
			mProgressDialog = new ProgressDialog(context);
			mProgressDialog.setMessage("正在注册信息,请稍候.....");
		}
		if(!mProgressDialog.isShowing()){
			mProgressDialog.show();
		}
	}
	
	/**
	 * Safe to call repeatedly: it does nothing when the dialog was never created or is already
	 * hidden.
	 */
	public void dismissProgressDialog(){
		if(mProgressDialog!=null && mProgressDialog.isShowing()){
			mProgressDialog.dismiss();
		}
	}
	
	private IAPListener mListener;
	public static Purchase purchase;
	/**
	 * Only the first constructed instance is kept; later instances leave _instance unchanged, so
	 * getInstance keeps returning the first one.
	 */
	static BaseProjectActivity _instance = null;
    static public BaseProjectActivity getInstance() { return _instance; }
    public BaseProjectActivity() {
        if (_instance == null) {
            _instance = this;
        }
    }
    
    /**
     * Each event method sends a fixed event id to MobclickAgent. The methods that call SetEventId
     * first send, as the event's label, whatever event_id holds after that native call returns.
     */
    public void ProceedEvent(){
    	MobclickAgent.onEvent(this, "fh");
    }
    public void ShopEvent(){
    	MobclickAgent.onEvent(this, "sc");
    }
    public native void SetEventId();
    public int event_id;
    public void EndLevelEvent(){
    	SetEventId();
    	MobclickAgent.onEvent(this, "gq", event_id+"");
    }
    public void UserGoldRangeEvent(){
    	SetEventId();
    	MobclickAgent.onEvent(this, "jb_num", event_id+"");
    }
    public void ProceedRechargeEvent(){
    	MobclickAgent.onEvent(this, "cz_fh");
    }
    public void BuySuccessEquipEvent(){
    	SetEventId();
    	MobclickAgent.onEvent(this, "dj_id", event_id+"");
    }
    public void ClickRechargeEvent(){
    	MobclickAgent.onEvent(this, "cz_01");
    }
    public void RechargeRangeEvent(){
    	MobclickAgent.onEvent(this, "cz_02", paycodeIndex+"");
    }
    public void RechargeSuccessEvent(){
    	MobclickAgent.onEvent(this, "cz_03");
    }
    public void RechargeFailEvent(){
    	MobclickAgent.onEvent(this, "cz_04");
    }
    public native void SetPayCodeIndex();
    
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * creates the activity. Message 0 shows a busy dialog and stores it in myDialog, and -1
     * dismisses it; -1 therefore relies on an earlier 0.
     */
    public Handler myHandler = new Handler() {  
        public void handleMessage(Message msg) {  
            if (!Thread.currentThread().isInterrupted())
        	    switch (msg.what){
        	    	case 0:
        	        		myDialog =ProgressDialog.show(BaseProjectActivity.this, "请求服务器", "处理中,请稍候...",true); 
        	        		break;
        	        case -1:
        	        		myDialog.dismiss();  
        	        		break;
        	    }
                    super.handleMessage(msg);  
        }

    };

    /**
     * Posts an empty message whose what code selects the myHandler branch.
     */
    private void sendMyMsg(int flag){
    	Message msg = new Message();
    	msg.what=flag;  
    	myHandler.sendMessage(msg);
    }
    
    /**
     * The pattern shared by the thread methods: show the busy dialog through message 0, run the
     * blocking native call on a new thread so the UI thread stays free, then post -1. Both
     * messages go to the same queue, so the dismiss is always handled after the show.
     */
    public void shopRechargeThread(){  
    	sendMyMsg(0);
        new Thread() {  
            public void run() {
		DoShopRecharge();
		sendMyMsg(-1);
            }  
        }.start();    	
    }
    
    public void gameRechargeThread(){  
    	sendMyMsg(0);
        new Thread() {  
            public void run() {
		DoGameRecharge();
		sendMyMsg(-1);
            }  
        }.start();    	
    }
    
    public void userSignThread(){  
    	sendMyMsg(0);
        new Thread() {  
            public void run() {
		DoUserSign();
		sendMyMsg(-1);
            }  
        }.start();    	
    }
    
    public void processThread(){ 
    	sendMyMsg(0);
        new Thread() {  
            public void run() {
		DoWebData();
		sendMyMsg(-1);
            }  
        }.start();   	
    }
    
    public void userLoginThread(){  
    	sendMyMsg(0);
        new Thread() {  
            public void run() {
		DoUserData();
		sendMyMsg(-1);
            }  
        }.start();    	
    }
    
    /**
     * Unlike the other thread methods, this one posts no busy-dialog messages.
     */
    public void userResultThread(){  
        new Thread() {  
            public void run() {
		DoResultData();
            }  
        }.start();    	
    }
    
    public native void DoWebData();
    
    public native void DoUserData();
    
    public native void DoResultData(); 
    
    public native void DoShopRecharge(); 
    
    public native void DoGameRecharge();
    
    public native void DoUserSign(); 
    
    public native void GetDeviceImei(String imei); 
    
    public native void AddPurchaseGold(); 
  
    public ProgressDialog myDialog;
    
    /**
     * Asks the system to view the saved file as a package archive, which opens the installer for
     * downLoadPath plus name. The NEW_TASK flag lets the installer run in its own task.
     */
    private void openFile(String name){
    	Intent intent = new Intent();
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	intent.setAction(Intent.ACTION_VIEW);
    	Uri uri=Uri.fromFile(new File(downLoadPath+name));
    	intent.setDataAndType(uri, "application/vnd.android.package-archive");
    	startActivity(intent);
    }
    
    
    /**
     * Posts a download status code to handler: 0 start, 1 progress, 2 finished, -1 failed.
     */
    private void sendMsg(int flag){
    	Message msg = new Message();
    	msg.what=flag;  
    	handler.sendMessage(msg); 
    }
    
    /**
     * Reads the signatures stored in the downloaded archive and accepts it only if its package
     * name equals this app's and its signature array matches the installed one element for
     * element. Missing archive info, missing signatures or any exception returns false, and
     * handler then deletes the file.
     */
    private boolean hasSameSigner(File apk){
    	try {
    		PackageManager pm = getPackageManager();
    		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
    		if (archive == null || archive.signatures == null || archive.signatures.length == 0) return false;
    		PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
    		return getPackageName().equals(archive.packageName)
    				&& Arrays.equals(installed.signatures, archive.signatures);
    	} catch (Exception e) {
    		Log.e("tag", "error: " + e.getMessage(), e);
    		return false;
    	}
    }
    
    /**
     * Saves the URL's last path segment under path; for example ".../game.apk" becomes path plus
     * "game.apk". Connect and read timeouts are 2 and 3 seconds, and the file is read in 1024-byte
     * chunks.
     */
    public void down_file(String url, String path) throws IOException{

    	filename = url.substring(url.lastIndexOf("/") + 1);
        Log.e("aaaaaaaaaaaaaa", filename);
        URL myURL = new URL(url);
        conn = myURL.openConnection();
        conn.setConnectTimeout(2000);
        conn.setReadTimeout(3000);
        conn.connect();
        InputStream is = conn.getInputStream();
        this.fileSize = conn.getContentLength();
        // Without a positive Content-Length the bar has no maximum, so this throws; DownFileThread
        // catches it and posts -1.
        if (this.fileSize <= 0) throw new IOException("无法获知文件大小");
        if (is == null) throw new RuntimeException("stream is null");
        FileOutputStream fos = new FileOutputStream(path+ filename);
        byte[] buf = new byte[1024];
        downLoadFileSize = 0;
        // Message 0 makes handler set the bar's maximum to fileSize before any progress arrives.
        sendMsg(0);
        
        while(true) {
        	int numread = is.read(buf);
        	if (numread == -1) {
        		break;
        	}
        	fos.write(buf, 0, numread);
        	downLoadFileSize += numread;

        	// One progress message per read, so a 10240-byte file read in full 1024-byte chunks
        	// posts ten of them.
        	sendMsg(1);
        	
        	// stop when the download was cancelled
        	if (isDownFile == false) break;
        }
        fos.close();
        // A cancelled download posts nothing further, because the user already dismissed the
        // dialog when cancelling.
        if (isDownFile){
        	sendMsg(2);
        	try {is.close();} catch (Exception ex) {Log.e("tag", "error: " + ex.getMessage(), ex);}
        }
    }

    
    
/**
 * Case 0 has no break and falls into case 1, so the first message both sets the maximum and shows
 * the initial progress. Cases 2 and -1 both end with finish().
 */
private Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
            if (!Thread.currentThread().isInterrupted())
                    switch (msg.what) {
                        case 0:  
                                progressDialog.setMax(fileSize);  
                        case 1:  
                                progressDialog.setProgress(downLoadFileSize);  
                                break;  
                        case 2:  
                                progressDialog.cancel();  
                                File apk = new File(downLoadPath+filename);
                                if (hasSameSigner(apk)) {
                                    Toast.makeText(BaseProjectActivity.this, "文件下载完成", Toast.LENGTH_LONG).show();
                                    openFile(filename);
                                } else {
                                    apk.delete();
                                    Toast.makeText(BaseProjectActivity.this, "网络原因，下载失败！", Toast.LENGTH_LONG).show();
                                }
                                // finish() leads to onDestroy, which kills the process, so the app
                                // closes whether the installer opened or not.
                                finish();
                                
                                break;  
                        case -1:  
                                progressDialog.cancel();  
                                Toast.makeText(BaseProjectActivity.this, "网络原因，下载失败！", Toast.LENGTH_LONG).show();
                                finish();
                                break;
                    }  
                    super.handleMessage(msg);  
        }  
};

        
        /**
         * Maps paycodeIndex to one of five pay codes; it must run before MMOrder so the order uses
         * the current code.
         */
        public void SetMyPayCode(){
        	switch (paycodeIndex){
        	case 0:
        		mPayCode = "YOUR_PAYCODE_01";
        		break;
        	case 1:
        		mPayCode = "YOUR_PAYCODE_02";
        		break;
        	case 2:
        		mPayCode = "YOUR_PAYCODE_03";
        		break;
        	case 3:
        		mPayCode = "YOUR_PAYCODE_04";
        		break;
        	case 4:
        		mPayCode = "YOUR_PAYCODE_05";
        		break;
        	default:
        		break;
        	}
        }
        
        public native void GetNAME(String playerName);
       
        /**
         * Bound to the main looper, as are the replacements made in onCreate and StartOrder, so
         * every MyHandler message runs on the UI thread whichever thread posts it.
         */
        MyHandler mHandler = new MyHandler(Looper.getMainLooper());
        
        
        /**
         * Downloads resultStrings[1] into downLoadPath. Any IOException, including
         * ClientProtocolException, which is a subclass, makes handler show the failure toast and
         * finish.
         */
        public class DownFileThread implements Runnable {

    		@Override
    		public void run() {
    			try {
    				isDownFile = true;
    				down_file(resultStrings[1], downLoadPath);
    			} catch (ClientProtocolException e) {
    				e.printStackTrace();
    				sendMsg(-1);
    			} catch (IOException e) {
    				e.printStackTrace();
    				sendMsg(-1);
    			}
    		}
    		
        }
        
        
        /**
         * Message codes: 2 passes the name from KeyboardUtil to native GetNAME, 3 clears and shows
         * the edit field and opens the keyboard, 4 cancels the keyboard, 5 starts a purchase, and
         * 6 shows a toast.
         */
        public class MyHandler extends Handler{
    		public MyHandler(Looper looper){
    			super(looper);		
    		}
    		
            @Override
            public void handleMessage(Message msg) {
            	
                if (msg.what == 2){
                	name = KeyboardUtil.getName();
                	GetNAME(name);
                	}
                
                	if (msg.what == 3){
                		edit.setText("");
                		edit.setFocusable(true);
                		edit.setFocusableInTouchMode(true);
                		edit.requestFocus();
                		setEditVISIBLE();
                		new KeyboardUtil(act, ctx, edit).showKeyboard();
                	}

                	if (msg.what == 4){
                		new KeyboardUtil(act, ctx, edit).keyboardCancel();
                	}
                	
                	// The order of steps matters. The native SetPayCodeIndex call runs first, then
                	// the analytics event reports paycodeIndex, SetMyPayCode turns it into
                	// mPayCode, and MMOrder places the order with that code.
                	if (msg.what == 5){
                		SetPayCodeIndex();
                		RechargeRangeEvent();
                		SetMyPayCode();
                		MMOrder();
                	}
                	if (msg.what == 6){
                		 Toast.makeText(BaseProjectActivity.this, "输入昵称，您的成绩将计入网络排行榜", 5).show();
                	}
                }        
        }
                
        /**
         * When external storage is mounted, this sets sdcard_ok and creates Allerix/<package> and
         * its log subfolder there. A log folder under the internal files directory is always
         * created.
         */
        @Override
        protected void onCreate(Bundle icicle) {
        
        String status = Environment.getExternalStorageState();  
        
        if (status.equals(Environment.MEDIA_MOUNTED)){  
    		sdcard_ok = 1;
            String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
            
            String pkgName = BaseProjectActivity.class.getPackage().getName();
            
    		File destDir = new File( sdCardPath  + File.separator + "Allerix" +File.separator + pkgName);   		 	
    	
    		if (!destDir.exists()) { 	
    			destDir.mkdirs();  	
        	} 
    	}  	

        context = this;       
        if (status.equals(Environment.MEDIA_MOUNTED)){  		
        	String sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        	String pkgName = BaseProjectActivity.class.getPackage().getName();
        	File destStoDir = new File( sdCardPath  + File.separator + "Allerix" +File.separator + pkgName + File.separator + "log");   				
        			if (!destStoDir.exists()) {   		
        				destStoDir.mkdirs();   		
        			}   	
        }  
    
        File destAppDir = new File(context.getFilesDir().getAbsolutePath()+File.separator+"log");
        if (!destAppDir.exists()) {   		
        		destAppDir.mkdirs();	
        }		 
     
        
        setContentView(R.layout.main);
        view3d = findViewById(R.id.SurfaceView01);
        edit = findViewById(R.id.edit);
        ctx = this;
        act = this;
        // TYPE_NULL keeps the system input method from opening for the field. The touch listener
        // forces TYPE_NULL while KeyboardUtil shows its keyboard, then restores the saved type,
        // and returns false so the EditText still handles the touch.
        edit.setInputType(InputType.TYPE_NULL);  
        edit.setOnTouchListener(new View.OnTouchListener(){  
  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {      
                int inputback = edit.getInputType();   
                edit.setInputType(InputType.TYPE_NULL);  
                new KeyboardUtil(act, ctx, edit).showKeyboard();
                edit.setInputType(inputback);
                return false;  
            }  
              
        });

        super.onCreate(icicle);
        activity = this;   
        powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);   
        // Keeps the screen on while the activity runs; onPause releases the lock and onResume
        // takes it again.
        wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Lock");   
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire();
        
        mHandler = new MyHandler(Looper.getMainLooper());
        // The path ends with a separator, so down_file and openFile can append the file name
        // directly.
        downLoadPath = setMkdir(this);
        // The network calls run off the UI thread. The version check runs only after the first
        // request has returned a body of exactly "1".
        new Thread() {
            public void run() {
                isFirstInOneDay();
                if (isFirstInOneDay != null && isFirstInOneDay.compareTo("1") == 0){
                	connectionService();
                }
            }
        }.start();
        
        context = this;
        
        IAPHandler iapHandler = new IAPHandler(this);
    	mListener = new IAPListener(this, iapHandler);
    	
        // Purchase is set up once with caching and app credentials, and this must happen before
        // MMOrder can call order.
        purchase = Purchase.getInstance();
        purchase.enableCache(true);
        purchase.setAppInfo(APPID, APPKEY);
    }
    
    
    /**
     * Posts today's date as yyyy-MM-dd, a device id and the package name. The id is the telephony
     * device id, or ANDROID_ID when that is null, and it is also passed to native GetDeviceImei.
     * Any network or encoding error returns early, leaving isFirstInOneDay as it was.
     */
    private void isFirstInOneDay(){
		  
    	final String url = "http://os.example/android_push/userLogin.php";
    	HttpPost httpRequest = new HttpPost(url);
    	packageName = BaseProjectActivity.class.getPackage().getName();
    	PackageManager manager = getPackageManager();  
        try {  
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);  
            appVersion = info.versionName;  
            
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  

        SimpleDateFormat   formatter   =   new   SimpleDateFormat   ("yyyy-MM-dd");       
        String  nowTime =  formatter.format(new Date());
        Log.e("aaaaaaa",nowTime);
        
    	TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	String imei = tm.getDeviceId();
    	if(imei == null){
    	    imei = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
    	}
    	Log.e("aaaaaaaaa", imei);
    	GetDeviceImei(imei);
        packageName = BaseProjectActivity.class.getPackage().getName();
    	
    	List<NameValuePair> params = new ArrayList<NameValuePair>();  
    	params.add(new BasicNameValuePair("time", nowTime));  
    	params.add(new BasicNameValuePair("imsi_code", imei));     
    	params.add(new BasicNameValuePair("gameName", packageName));     

    	try {

    		HttpEntity httpEntity = new UrlEncodedFormEntity(params, "utf-8");    
    		httpRequest.setEntity(httpEntity);    
    		httpClient=new DefaultHttpClient();   
    		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
    		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
    		HttpResponse httpResponse = httpClient.execute(httpRequest);    
                
    		// Only an HTTP 200 body is kept; other status codes are ignored.
    		if(httpResponse.getStatusLine().getStatusCode() == 200){     
    			isFirstInOneDay = EntityUtils.toString(httpResponse.getEntity());    
    			
                Log.e("aaaaaaaaa", isFirstInOneDay);
    		}
    	} catch (SocketTimeoutException e) {
    		e.printStackTrace();
    		return;
    	} catch (ConnectTimeoutException e) {
    		e.printStackTrace();
    		return;
    	} catch (UnsupportedEncodingException e){
                e.printStackTrace();
                return;
        } catch (ClientProtocolException e){
                e.printStackTrace();
                return;
        } catch (IOException e){
                e.printStackTrace();
                return;
        }finally{
        	httpClient.getConnectionManager().shutdown();
        }  
    }
    
    /**
     * Sends the package name and versionName, and keeps the raw reply in result so dialog() can
     * split it later.
     */
    private void connectionService(){
    	final String url = "http://os.example/android_push/ver_cmp.php";
    	HttpPost httpRequest = new HttpPost(url);
    	packageName = BaseProjectActivity.class.getPackage().getName();
    	PackageManager manager = getPackageManager();  
        try {  
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);  
            appVersion = info.versionName;  
            
        } catch (PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  

    	List<NameValuePair> params = new ArrayList<NameValuePair>();  
    	params.add(new BasicNameValuePair("packageName", packageName));  
    	params.add(new BasicNameValuePair("appVersion", appVersion));     

    	try {
    		HttpEntity httpEntity = new UrlEncodedFormEntity(params, "utf-8");    
    		httpRequest.setEntity(httpEntity);    
    		httpClient=new DefaultHttpClient();   
    		httpClient.getParams().setIntParameter(HttpConnectionParams.SO_TIMEOUT, 5000);
    		httpClient.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);
    		HttpResponse httpResponse = httpClient.execute(httpRequest);    
                
    		if(httpResponse.getStatusLine().getStatusCode() == 200){     
                
    			result = EntityUtils.toString(httpResponse.getEntity());    
    			
    			// any status other than "0791" offers the upgrade dialog
    			if (!result.substring(6, 10).equals("0791")) {
    				// The reply arrives on a background thread, so the dialog is posted to the UI
    				// thread and skipped if the activity is already finishing.
    				runOnUiThread(new Runnable() {
    					public void run() {
    						if (!isFinishing()) dialog();
    					}
    				});
    			}
    		}
    	} catch (SocketTimeoutException e) {
    		e.printStackTrace();
    		return;
    	} catch (ConnectTimeoutException e) {
    		e.printStackTrace();
    		return;
    	} catch (UnsupportedEncodingException e){
                e.printStackTrace();
                return;
        } catch (ClientProtocolException e){
                e.printStackTrace();
                return;
        } catch (IOException e){
                e.printStackTrace();
                return;
        }finally{
        	httpClient.getConnectionManager().shutdown();
        }  
    }
		
    /**
     * Splits result on '*'; for example "a*b*c" gives ["a","b","c"], so the message is "c" and the
     * URL is "b". The dialog cannot be cancelled, so the user must pick upgrade or cancel.
     */
    protected void dialog() {
    	resultStrings = result.split("\\*");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(resultStrings[2]);
		builder.setCancelable(false);
		builder.setTitle("提示");
		builder.setPositiveButton("升级", 
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						progressDialog = new ProgressDialog(BaseProjectActivity.this);
						progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.setMessage("请稍等......");  
						progressDialog.setTitle("下载数据中");  

						progressDialog.show(); 
						
						final Thread downFileThread = new Thread(new DownFileThread());
						// Cancelling clears isDownFile so down_file stops after its current read,
						// and also interrupts the thread.
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								isDownFile = false;
								downFileThread.interrupt();
							}
						});
						downFileThread.start();
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();		
	}
       
    /**
     * Every touch reaches Gesture before normal view dispatch, and the return value of the normal
     * dispatch is kept.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
      Gesture.onTouchEvent(event);
      return super.dispatchTouchEvent(event);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Events that KeyInput reports as handled never reach the views.
        if (KeyInput.onKeyEvent(event)) return true;
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Flags read through the static getters: sdcard_ok records mounted storage at startup,
     * isFinishKeyboard is set to 1 by Key_Enter and cleared by initFinishKeyboard, and isPressBack
     * is set by the back key and cleared by initPressBack.
     */
    static int sdcard_ok = 0;
    static int isFinishKeyboard = 1;
    static int isPressBack = 0;
    
    public static int getPressBack(){
    	return isPressBack;
    }
    
    public static int initPressBack(){
    	isPressBack = 0;
    	return isPressBack;
    }
    
    /**
     * Does not call super, so back never closes the activity; it only raises isPressBack.
     */
    @Override
    public void onBackPressed() {        
    	isPressBack = 1;
    }
    
    @Override
    public void onResume() {

		super.onResume();
		wakeLock.acquire();
		MobclickAgent.onResume(this);

    }
    
    @Override
    public void onPause() {

		super.onPause();
		wakeLock.release();
		MobclickAgent.onPause(this);

    }
    
    /**
     * Killing the process ends the native side and any download or network threads along with the
     * activity.
     */
    @Override
	public void onDestroy() {
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
    
    public native void WriteRechargeLog(String first, String second, String third);
    
    public static int getSDCardState(){
    	return sdcard_ok;
    }
    
    public static int getFinishKeyboard(){
    	return isFinishKeyboard;
    }
    
    public static int initFinishKeyboard(){
    	isFinishKeyboard = 0;
    	return isFinishKeyboard;
    }
    
    public static boolean checkSDCard(){  
    	if(Environment.getExternalStorageState().equals(  
    			Environment.MEDIA_MOUNTED)){  
    		return true;  
    	}else{  
    		return false;  
    	}  
    }
    
    /**
     * Creates no directory. It returns the external storage root when mounted, otherwise the app
     * cache directory, with a trailing separator.
     */
    public static String setMkdir(Context context){  
    	String filePath;
    	if(checkSDCard()){  
    		filePath = Environment.getExternalStorageDirectory() + File.separator;
    	}else{  
    		filePath = context.getCacheDir().getAbsolutePath()+File.separator;  
    	}  
    	return filePath; 
    }
    
    /**
     * These wrappers only post a MyHandler code, so native callers on any thread have the UI work
     * done on the main thread.
     */
    public void noLoginState(){
    	mHandler.sendMessage(mHandler.obtainMessage(6));
    }
    
	public void showEdit(){
		mHandler.sendMessage(mHandler.obtainMessage(3));
	}
	
	public void cancelEdit(){
		mHandler.sendMessage(mHandler.obtainMessage(4));
	}
	
	/**
	 * Looks the view up again and sets GONE on the calling thread, with no handler involved.
	 */
	public void setEditINVISIBLE(){
		edit = act.findViewById(R.id.edit);
		edit.setVisibility(View.GONE);
	}
	
	public void setEditVISIBLE(){
		edit = act.findViewById(R.id.edit);
		edit.setVisibility(View.VISIBLE);
		edit.getText();
	}
	
	public void getMesToPlayName(){
		mHandler.sendMessage(mHandler.obtainMessage(2));
	}
	
	public void Key_Enter(){
		isFinishKeyboard = 1 ;
	}
	
	public void ShowAD(){		
		mHandler.sendMessage(mHandler.obtainMessage(0));
	}
	
	public void NotShowAD(){
		mHandler.sendMessage(mHandler.obtainMessage(1));
	}
	
	/**
	 * Passes the current mPayCode and mListener to the purchase SDK and shows the progress dialog.
	 */
	public void MMOrder(){
		purchase.order(context, mPayCode, mListener);
		showProgressDialog();
	}
	
	
	/**
	 * Builds a new main-looper handler before posting code 5, so the whole order sequence runs on
	 * the UI thread.
	 */
	public void StartOrder(){
		mHandler = new MyHandler(Looper.getMainLooper());
		mHandler.sendMessage(mHandler.obtainMessage(5));
	}
	
}
