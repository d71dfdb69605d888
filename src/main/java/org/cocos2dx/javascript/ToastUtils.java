package org.cocos2dx.javascript;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

	static Toast toast;
	
	/**
	 * Reuses a single static Toast so that rapid calls replace the shown text instead of queueing
	 * new toasts.
	 */
	public static void show(Context context, String msg) {
		try{
			if(toast != null){
				toast.setText(msg);
			}else{
				toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
			}
			toast.show();
		}catch(Exception e){
			// This fallback is for calls from a thread with no Looper: the main thread shows it.
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_LONG).show());
		}
	}
}
