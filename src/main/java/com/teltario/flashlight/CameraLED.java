/*
 * Switches a device torch on and off through one shared instance, trying an LED route first and
 * the camera flash second, and keeps the on/off state and mode so other components can store and
 * restore them. getInstance builds the instance once, probing the hardware service and then the
 * LED file node, and picks the brightness scale from the SDK level. turnOn sets the power flag
 * before trying turnOnByLED, and falls back to turnOnByCamera only when the LED route reports
 * failure. The state lives in mPowerOn and mCurrentMode. The SharedPreferences and Settings.System
 * methods save and reload that state.
 */
package com.teltario.flashlight;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.IHardwareService;
import android.os.PowerManager;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class CameraLED {
	
	/**
	 * The shared instance; it keeps the Context from the first getInstance call even when later
	 * calls pass a different one.
	 */
	private static CameraLED self;
	private IHardwareService mHardwareService;
	private DirectControlLED mControlLED;
	private Context mContext;
	
	private boolean mIsForMonkeyTest = false;
	
	private String TAG = "CameraLED";
	private String ASUS_MAKER = "asus";
	private final String FLASHLIGHT_STATUS = "com.teltario.flashlight.status";
	private final String FLASHLIGHT_MODE = "com.teltario.flashlight.mode";

    private String PREFERENCEFLAG = "FlashLightCameraLED";
    private final int LIGHT_OFF = 0;
    /**
     * Upper end of the device brightness scale; getInstance sets it to 99 or 200, and the
     * brightness conversions test it against 99 to pick the scale.
     */
    private int LIGHT_ON  = 200;
    private int LIGHT_FLASH_ON  = 200;
    private UpdateAppIconUtil mUpdateAppIconUtil;
	 
	public Camera mCamera = null;
	public boolean mIsLEDMODE = true;	 
	/**
	 * Stays -1 until setMode or a read from preferences or settings assigns it.
	 */
	private int mCurrentMode = -1;
	private Boolean mIsShake = false;	 
	private Boolean mPowerOn = false;

	private boolean mHardwareTorchExist = false;
	private boolean mLEDNodeExist = false;
	/**
	 * Once true, turnOnByCamera skips the supported-flash-mode check and sets torch mode directly.
	 */
	private boolean mIsCheckedTorchParameters = false;	 
	
	private boolean mIsPad = false;
	public boolean mIsDifferentDevice = false;
	
	/**
	 * Held in the device scale, so with the 99 scale it is about half of the 0-200 value that
	 * callers use.
	 */
	private int mLEDBrightness = LIGHT_FLASH_ON;
	
	private PowerManager.WakeLock mFlashLightWakeLock = null;
	private String A500KL = "ASUS_T00P";
	
	// ======================= Life Circle =========================
	private CameraLED(Context ctx) {
		mContext = ctx;
		mUpdateAppIconUtil = new UpdateAppIconUtil(ctx);
	}
	public static CameraLED getInstance(Context ctx) {

		// First call only: the hardware service is probed before the LED node, and both probes
		// write flags that turnOnByLED reads later.
		if (self == null) {
			self = new CameraLED(ctx);
			self.isTorchLightMethodExsit();
			self.isTorchLightNodeExist();
			self.mIsPad = ctx.getResources().getBoolean(R.bool.isPad);
			
			// Build.VERSION.SDK is a string, so it is parsed; API levels above 20 use the 99-step
			// scale.
			if(Integer.parseInt(Build.VERSION.SDK)>20){
				self.LIGHT_ON = 99;
				self.LIGHT_FLASH_ON = 99;
				self.mLEDBrightness = self.LIGHT_ON;
			}
			else{
				self.LIGHT_ON = 200;
				self.LIGHT_FLASH_ON = 200;
				self.mLEDBrightness = self.LIGHT_FLASH_ON;
			}
		}else{
			// Later calls only refresh the device-type flag and probe the LED node again.
			self.setIsDifferentDevice();
			self.isTorchLightNodeExist();
		}
					
		
		return self;
	}
	
	public synchronized void setUp(){
		if (mCamera == null) {
			// Camera.open can throw or return null; either way mCamera stays null, and callers
			// test for that.
			try {
				mCamera = Camera.open();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public synchronized void release(){
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}
	
	public void forceClose(boolean isFromPowerKey){
		// Turning off goes through the same LED-then-camera path before the flag is cleared and
		// the camera is released.
		if (mPowerOn){
			turnOn(false, isFromPowerKey);					
		}
		mPowerOn = false;
		release();
	}
	
	public synchronized Boolean isTorch() {
		 try {
			 // -1 means neither LED route answered, so the camera flash mode decides instead; the
			 // node reader also returns -1 when its read fails.
			 int brightness = -1;
			 if(mHardwareTorchExist){
			 brightness = mHardwareService.getTorchBrightness();
			 }
			 else if(mLEDNodeExist){			 
				 brightness = mControlLED.getTorchBrightness();
			 }
			 if(brightness != -1) return brightness != 0;			 
		 } catch (RemoteException e) {
		 }
		
		if(mCamera != null){
			Camera.Parameters param = mCamera.getParameters();
			return "torch".equals(param.getFlashMode());
		}
		
		return false;
	 }
	 
	// ======================= Turn On / OFF =========================
	public synchronized void turnOn(Boolean on, boolean fromPowerKey) {
			
		// Only a request to turn on sets the flag here; turnOnByCamera may reset it to false if
		// the camera cannot light up.
		if (on) {
			setPowerOn(on);				
		}
		
		boolean led = turnOnByLED(on);
		if(!led){
			turnOnByCamera(on, fromPowerKey);
		}
	}
	
	public boolean turnOnByLED(Boolean on){
		int brightness;
		boolean result = false;
		try
		{
			if(mHardwareTorchExist){
			
				// Both branches for on pick mLEDBrightness, so mCurrentMode does not change the
				// level.
				if (on && mCurrentMode > 0) {
					brightness = mLEDBrightness;
				}
				else if (on) {
					brightness = mLEDBrightness;
				}
				else{
					brightness = LIGHT_OFF;
				}
				mHardwareService.setTorchBrightness(brightness);
				
				// The level is read back to confirm the change; a mismatch clears
				// mHardwareTorchExist, so later calls use the LED node or the camera.
				if((mHardwareService.getTorchBrightness()<=0 && on==false) || (mHardwareService.getTorchBrightness()>0 && on==true)){//success
					Log.i(TAG, "turn " + on + " by LightService success. set brightness = " + brightness + ",get brightness = " + mHardwareService.getTorchBrightness());
					result = true;}		
				else{//failed
					mHardwareTorchExist = false;
					Log.i(TAG, "turn " + on + " by LightService failed. set brightness= " + brightness + ",get brightness = " + mHardwareService.getTorchBrightness());
				}				
			}
			else if(mLEDNodeExist){
				if (on && mCurrentMode > 0) {
					brightness = mLEDBrightness;
				}
				else if (on) {
					brightness = mLEDBrightness;
				}
				else{
					brightness = LIGHT_OFF;
			    }
				// On the node route, success only means the file write did not throw.
				result = mControlLED.setTorchBrightness(brightness);					
			}
		} catch (RemoteException e) {
		}
		
		return result;
	}
	 
	private void turnOnByCamera(Boolean on, boolean fromPowerKey){
		String mode;
		Log.i(TAG, "turn " + on + " by camera");
		if (on) {
			setUp();
		}
		
		Camera.Parameters param = null;
		try {
			if(mCamera != null){
				param = mCamera.getParameters();			 	
			 
				// First time on: torch mode is set only if the camera lists it as supported;
				// otherwise the power flag is cleared and the light stays off.
				if (on && !mIsCheckedTorchParameters) {
				
					mode = getCameraSupportedFlashModes(param, true);
					if (mode != null) {
						param.setFlashMode(mode);
						mCamera.setParameters(param);	 
						mCamera.startPreview();	 
					} else {
						mPowerOn = false;
					 }
					mIsCheckedTorchParameters = true;
				
				} else {
					if (on) {
						 mode = Camera.Parameters.FLASH_MODE_TORCH;
					} else {
						mode = Camera.Parameters.FLASH_MODE_OFF;
					}
			 
					param.setFlashMode(mode);
					mCamera.setParameters(param);
			 	
					if (on) {
						mCamera.startPreview();
					} else {
						// Turning off stops the preview but keeps the camera open; only release,
						// called by forceClose, frees it.
						mCamera.stopPreview();
					}
				}
			}
			else{
				if(on){
					mPowerOn = false;
				}				
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(on){
				mPowerOn = false;
			}
		}			
	}
	
 
 // ======================= Hardware Available =========================
	private boolean isTorchLightMethodExsit(){
		try {
			if (mHardwareService == null) {
				// ServiceManager is reached by reflection and asked for the binder registered as
				// "hardware".
				Method method = Class.forName("android.os.ServiceManager")
						.getMethod("getService", String.class);
				IBinder b = (IBinder) method.invoke(null, new Object[] { "hardware" });
				mHardwareService = IHardwareService.Stub.asInterface(b);
			}
			
			if(mHardwareService != null){
				// getMethod throws NoSuchMethodException when the interface lacks
				// isTorchLightExist, which leaves mHardwareTorchExist false.
				mHardwareService.getClass().getMethod("isTorchLightExist");			
				mHardwareTorchExist = mHardwareService.isTorchLightExist();
			}
		} catch (NoSuchMethodException | ClassNotFoundException
				| IllegalArgumentException | IllegalAccessException
				| InvocationTargetException ex) {
		} catch (RemoteException e) {
		}		
		
		return mHardwareTorchExist;
	}
	
	// ======================= DB =========================
	 public void writeToSharedPreferences()
	 {
		 // The write runs on a background task, so it saves the field values at the time it runs,
		 // not at the time of the call.
		 new AsyncTask<Void, Void, Void>() {
	            @Override
	            protected Void doInBackground(Void... params) {
	        		SharedPreferences sharePreferences = mContext.getSharedPreferences(PREFERENCEFLAG,Context.MODE_PRIVATE);
	        		SharedPreferences.Editor editor = sharePreferences.edit();

	        		editor.putBoolean(FLASHLIGHT_STATUS, mPowerOn);
	        		editor.putInt(FLASHLIGHT_MODE, mCurrentMode);
	        		editor.commit();
				    return null;
	            }
		 	}.execute();
	 }
	 
	 public synchronized void writeToSettingsDB()
	 {
        // For example, power on with mode 3 stores 2, and power off stores 0 whatever the mode is.
        int mode = 0; //mode: 0 = off, 1 = on in mode 0, 2 = on in any other mode
        if(mPowerOn && mCurrentMode == 0)
        	mode = 1; 
        else if(mPowerOn)
        	mode = 2; 
        
        Settings.System.putInt(mContext.getContentResolver(),FLASHLIGHT_STATUS, mode);
	 }
	 
	 public synchronized void readFromSharedPreferences()
	 {
		 SharedPreferences sharePreferences = mContext.getSharedPreferences(PREFERENCEFLAG,Context.MODE_PRIVATE);
		 
		 mPowerOn = sharePreferences.getBoolean(FLASHLIGHT_STATUS,false);
		 // Defaults are off and mode 0 when nothing has been stored.
		 mCurrentMode = sharePreferences.getInt(FLASHLIGHT_MODE,0);
	 }
	 
	 public synchronized void readFromSettingsDB()
	 {
		int mode = getPowerStatus();
		if(mode <= 0)
			mPowerOn = false;
		else if(mode == 1){
			mPowerOn = true;
			mCurrentMode = 0;
		}
		else
			mPowerOn = true;
	 }
	 
	  public synchronized int getPowerStatus() {
	    int status = 0;
	    try {
	       // A missing setting throws, which leaves status at 0 and so reads as off.
	       status = Settings.System.getInt(mContext.getContentResolver(), FLASHLIGHT_STATUS);
	    } catch (Settings.SettingNotFoundException e) {
	    }
		return status;
	}
	 // ======================= Parameters Set/Get =========================
	public Boolean isPowerOn() { return mPowerOn; }
	public synchronized void setPowerOn(Boolean on) { mPowerOn = on; }
	public void setPowerOn_updateIcon(Boolean on,boolean isHandleByActivity){
		
		// The icon changes only when the activity handles the change and the requested state
		// differs from the current one.
		if(isHandleByActivity && on!=mPowerOn)
		{			
			updateAppIcon(on);
		}
		mPowerOn = on;
	}
	
	public int getMode() { return mCurrentMode; }
	public void setMode(int mode) { mCurrentMode = mode; }
	
	public Boolean isShake() { return mIsShake; }
	public void setShake(Boolean shake) { mIsShake = shake; }
	
	public Boolean isHardwareExist(){
		return mHardwareTorchExist || mLEDNodeExist;
		
	}
	
	// ======================= Helper =========================
	
	private String getCameraSupportedFlashModes(Camera.Parameters parameters, boolean on){ 
		String mode = null;
		if (parameters != null) {
			if (on) {
				mode = Camera.Parameters.FLASH_MODE_TORCH;
			} else {
				mode = Camera.Parameters.FLASH_MODE_OFF;
			}
			List<String> flashModes = parameters.getSupportedFlashModes();		 
			// The requested mode is returned only if the camera lists it; a null or empty list
			// also gives null.
			if ( flashModes != null && flashModes.size() > 0) {
				if (!flashModes.contains(mode)) {
					mode = null;
				}
			} else {
				mode = null;
			}
		}	 
		return mode;
	}
	
	public boolean isCameraHasTorchParamera(){
		boolean result = isFlashLightAvailable();	 
		
		// With no flash feature the check is recorded and false is returned; if the camera cannot
		// be opened, the feature check alone decides the result.
		if (result){
			setUp();		 
			if(mCamera != null){
				mIsCheckedTorchParameters = true;					 
				Camera.Parameters param = mCamera.getParameters();
				String mode = getCameraSupportedFlashModes(param, true);
				
				if (mode != null){
					result = true;
				}
				else{
					result = false;
				}
			}			
		}
		else{
			mIsCheckedTorchParameters = true;
		}
		 
		return result;		
	}

	 
	private boolean isFlashLightAvailable(){
		return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
	}
	
	public void setIsDifferentDevice(){
		Boolean isPad = mContext.getResources().getBoolean(R.bool.isPad);
		
		// Compares the isPad resource now with the value stored earlier and flags a change, then
		// stores the new value.
		if(isPad != self.mIsPad){
			self.mIsDifferentDevice = true;
		}
		else{
			self.mIsDifferentDevice = false;
		}
		self.mIsPad = isPad;
	}
	
	public Boolean checkIsForMonkeyTest(){
		// Always returns false.
		mIsForMonkeyTest = false;
		return mIsForMonkeyTest;
	}
	
	
	public void updateAppIcon(boolean on)
	{
		// Icon updates are sent only when a hardware service torch or an LED node was found.
		if(isHardwareExist()){
			mUpdateAppIconUtil.updateAppIcon(on);
		}
    }
	
	private boolean isTorchLightNodeExist(){
		mControlLED = new DirectControlLED(mContext);
		mLEDNodeExist = mControlLED.isTorchLightNoteExist();
		return mLEDNodeExist;
	}
	
	public void setLEDBirghtness(int brightness){
		
		if(LIGHT_ON ==99)
			{
				// On the 99 scale the 0-200 input is halved: 200 gives 99 and 100 gives 49; 2
				// would give 0, which the next line raises to 1.
				mLEDBrightness = brightness/2 - 1;
			}
		else
			mLEDBrightness = brightness;
		
		if(mLEDBrightness <= 0) mLEDBrightness = 1;
		
	}
	
	public int getLEDBrightness(){
		// convert the stored device value back to the 0-200 scale without changing it
		int brightness = mLEDBrightness;
		if(brightness !=0 && LIGHT_ON == 99){
			// For example, 99 gives (99+1)*2 = 200, and 1 gives 4; zero is returned unchanged.
			brightness = (brightness+1)*2 ;
			
			if(brightness > 200) brightness = 200;
		}
		return brightness;
	}
	
	public void handlerWakeLock(int brightness){
		//for A500KL
		String model_name = Utils.get("ro.product.device");
		// The wake lock applies only when the device value equals A500KL; other devices ignore
		// this call.
		if(model_name != null && model_name.equals(A500KL)){
			PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
			if(brightness > 0){				
				// Acquired at most once while lit and released when brightness drops to zero or
				// below, so repeated calls do not stack locks.
				if(mFlashLightWakeLock == null){
					mFlashLightWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"FlashLight_WakeLock");
					mFlashLightWakeLock.acquire();
					Log.i(TAG, "acquire mFlashLightWakeLock");
				}
			}
			else{
				 if(mFlashLightWakeLock != null){
					 mFlashLightWakeLock.release();
					 mFlashLightWakeLock = null;
					 Log.i(TAG, "release mFlashLightWakeLock");
				 }		
			}			
		}
	}
	
	public boolean isAsusManufacturer()
   {
       String manufacturer = Utils.get("ro.product.manufacturer");
       Log.i(TAG,"manufacturer = "+manufacturer);
       // Case-insensitive comparison with ASUS_MAKER.
       return manufacturer.equalsIgnoreCase(ASUS_MAKER);
   }
}
