/*
 * Drives a torch LED by reading and writing a decimal brightness value as text in a single proc
 * file. CameraLED checks that the file exists and is writable before it uses this route.
 */
package com.teltario.flashlight;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.FileOutputStream;

public class DirectControlLED {
	private static final String TORCHLIGHT_FILE = "/proc/driver/asus_flash_brightness";
	String path = "/proc/driver";
	private Context mContext;
	
	private static final String TAG = "DirectTurnLight";
	private static final boolean DEBUG = true;
	
	public DirectControlLED(Context contex)
	{
		mContext = contex;
	}
	public boolean setTorchBrightness(int b) {

		File file = new File(TORCHLIGHT_FILE);
		try (FileOutputStream fos = new FileOutputStream(file)) {
			// The value is written as decimal text, so 99 becomes the two bytes "99".
			byte[] bytes = Integer.toString(b).getBytes();
			Log.v("ledtrace", "bytes lenght: " + String.valueOf(bytes.length));
			fos.write(bytes);
		} catch (Exception e) {
			Log.v("ledtrace","setBrightness exception = " + e.getMessage());
			return false;
		}
		return true;// Success
	}
	
	public boolean isTorchLightNoteExist() {
		File file = new File(TORCHLIGHT_FILE);
		// The node counts as usable only when the file both exists and can be written.
		if (file.exists() && file.canWrite()) {
			return true;
		}
		return false;
	}

	public int getTorchBrightness() {
		try {
			  File brightness_file_name = new File(TORCHLIGHT_FILE);
			  InputStream input = new FileInputStream(brightness_file_name);
			  int n=0;
			  
			  input.available();
			  // At most three bytes are read, enough for values up to 200, and reading stops at a
			  // newline; "99\n" parses as 99.
			  byte[] buffer = new byte[3];
			  input.read(buffer);
			  input.close();
			  
			  // count the digits before the first newline
			  int count = 0;
			  for (int i = 0; i<3; i++)
			  {
				  if (buffer[i] == 0x0a)
				  {
					  break;
				  }
				  count++;
			  }
			  String value = new String(buffer, 0, count);
			  n = Integer.parseInt(value);
			  Log.v("ledtrace", " result n: " + String.valueOf(n));
			  return n;
		} catch (Exception e) { 
			e.printStackTrace();
			// Any failure, such as a missing file or text that does not parse, gives -1, which
			// CameraLED treats as no answer.
			return -1;
		} 
	}
	 
}
