/*
 * Removes the Paodao view through MainApplication when a call is dialled or an incoming call
 * rings. It adds the view back when a call that rang returns to idle, provided isPaoDaoShown is
 * set. Static fields keep the ringing flag and caller number between separate broadcast
 * deliveries.
 */
package com.belrevex.moca.paodao;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.belrevex.moca.MainApplication;

public class PhoneStatReceiver extends BroadcastReceiver { 
	private static final String TAG = "PhoneStatReceiver";
	
	/**
	 * Static so the value survives across broadcasts handled by different receiver instances.
	 */
	private static boolean ringing = false;
	
	private static String incomingNumber = null;

	@Override
	public void onReceive(Context context, Intent intent) { 
		if(intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)){
			// Clearing the flag keeps the idle state after an outgoing call from re-adding the
			// view.
			ringing = false;
			Log.i(TAG, "call OUT:"+intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
			MainApplication.removePaodaoView();
		}else{
			TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE); 
			// Other broadcasts take the call state from TelephonyManager, not from the intent.
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				ringing = true;
				incomingNumber = intent.getStringExtra("incoming_number");
				Log.i(TAG, "RINGING :"+ incomingNumber);
				MainApplication.removePaodaoView();
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if(ringing){
					Log.i(TAG, "incoming ACCEPT :"+ incomingNumber);
				}	
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				// Only a call that rang leads to re-adding the view.
				if(ringing){
					Log.i(TAG, "incoming IDLE");
					if(MainApplication.isPaoDaoShown){
						Log.i(TAG, "add PaodaoView ");
						MainApplication.addPaodaoView();
					}
				}					
				break;
			default:
				break;
			}
		}
	}
}
