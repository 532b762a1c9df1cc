/*
 * Reacts to two broadcasts that control the shared CameraLED. The turn action compares the
 * requested state with the current one and acts only when they differ. A successful switch-on
 * vibrates and then broadcasts a UI update. The camera-stop action forces the light off and
 * records it as off in the system settings.
 */
package com.teltario.flashlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;

public class FlashLightReceiver extends BroadcastReceiver {

	private final String TURN_ON_OFF_FLASHLIGHT = "com.teltario.flashlight.turn";
	private final String FLASHLIGHT_STATUS = "com.teltario.flashlight.status";
	private final String FLASHLIGHT_OPENORCLOSE = "viewflipcover_flashlight_openorclose";
	private final String FLASHLIGHTRECEIVER = "FLASHLIGHTRECEIVER";
	private final String CAMERA_STOP_FLASHLIGHT = "com.teltario.camera.stopsoundrecord";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		
		if (action.equals(TURN_ON_OFF_FLASHLIGHT))
		{
			
			Bundle bundle = intent.getBundleExtra(FLASHLIGHTRECEIVER);

			// With no bundle the request counts as off.
			boolean bOpen = false;
			if (bundle != null){
				bOpen = bundle.getBoolean(FLASHLIGHT_OPENORCLOSE);}

			
			CameraLED handle_light = CameraLED.getInstance(context);
			boolean isTurnON = handle_light.isPowerOn();
			
			if(bOpen && bOpen != isTurnON)
			{
				// Switching on uses mode 0, marks power on with an icon update, lights the torch,
				// and then writes settings value 1.
				handle_light.setMode(0);
				handle_light.setPowerOn_updateIcon(true,true);//set power on and update icon
				handle_light.turnOn(true, false);//turn light on
				handle_light.writeToSettingsDB();
			}
			else if(!bOpen && bOpen != isTurnON)
			{
				 handle_light.forceClose(false);
			}
			
			
			 // The power flag is read again, because turnOn may reset it when the camera cannot
			 // light; a failed attempt then gets no vibration and no UI broadcast.
			 if(bOpen && isTurnON != handle_light.isPowerOn()){
				 
				    Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			    	 vibrator.vibrate(400);           
			    	 
			    	// In this branch isTurnON was false, so the turn-on UI action is sent.
			    	String action_turn_ui = !isTurnON ? "com.teltario.flashlight.turnOnUI":"com.teltario.flashlight.turnOffUI";
			    	 
			    	Intent turnUIIntent = new Intent(action_turn_ui);
			    	context.sendBroadcast(turnUIIntent);
			 
			}
		}
		else if (action.equals(CAMERA_STOP_FLASHLIGHT)) { 
	        	//force close flashlight
			CameraLED handle_light = CameraLED.getInstance(context);
	        handle_light.forceClose(false);
	        // forceClose has just cleared the power flag, so the setting is written as 0.
	        handle_light.writeToSettingsDB();
		}
			


	}

}
