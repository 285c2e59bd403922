/*
 * Android service that drains PaoDaoWindow's shared slide queue on its own worker thread and turns
 * each slide into a refresh broadcast. onCreate starts the worker. onDestroy clears the running
 * flag and interrupts the thread, so a blocked take also ends the loop.
 */
package com.belrevex.moca.paodao;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.belrevex.moca.model.paodao.SlideModel;

public class ConSumerServer extends Service implements Runnable {
	
	/**
	 * Volatile so the worker sees the false written by onDestroy. It is checked on each pass and
	 * again just before broadcasting.
	 */
	private volatile boolean running = true;
	@Override
	public void run() {
		try {
			while (running) {
				Log.e("rpc","rpc server running>>>>>>>>>>");
					Thread.sleep(500);
					Log.i("jingdq--Consumer ",
							"start consume start consume start consume start consume start consume start consume");
					// take blocks until a slide arrives or onDestroy interrupts it.
					SlideModel s = PaoDaoWindow.modelQueue
							.take();
					// A show type 3 slide waits until isAnimating is false, re-reading it in a
					// tight loop with no sleep.
					if(s.getShowType() == 3){
						// wait until the current display is released
						while (PaoDaoWindow.isAnimating) {
							
						}
					}
					Intent intent=new Intent();
					intent.setAction(NotificationActions.refreshBroadcastAction);
					if(s!=null){
						intent.putExtra("slidemode", s);
						// The flag is inverted: show type 0 sends 1, and any other type, 3 for
						// example, sends 0.
						if (s.getShowType() == 0) {
							intent.putExtra("show_type", 1);
						} else {
							intent.putExtra("show_type", 0);
						}
						Log.i("jingdq", Thread.currentThread().getId()+" 发送新的数据 》》》》》》》 ");
						// Drops this slide if onDestroy ran while it was being handled.
						if (running) {
							sendBroadcast(intent);
						}
					}
					
				}
			Log.i("jingdq", "Consumer close ");
		} catch (InterruptedException ex) {
			System.out.println("Consumer Interrupted");
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		// A null binder means the service can only be started, not bound.
		return null;
	}
	
	private Thread worker;
	
	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		worker = new Thread(this);
		worker.start();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		running = false;
		if (worker != null) {
			worker.interrupt();
		}
	}
	
	
}
