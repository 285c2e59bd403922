/*
 * Runs a consumer loop that takes slide models from PaoDaoWindow.modelQueue one at a time and
 * turns each into a refresh broadcast carrying the model and a show_type flag. The loop pauses 500
 * ms before each take. For show type 3 it spins until PaoDaoWindow.isAnimating clears, so those
 * messages only go out once the window has stopped animating.
 */
package com.belrevex.moca.paodao;

import android.content.Context;
import android.content.Intent;

import com.belrevex.moca.core.LogUtil;
import com.belrevex.moca.model.paodao.SlideModel;

public class SlideBroadcastThread extends Thread{
    /**
     * Static, so setRunning stops every instance at once; the flag is only checked between items,
     * so a thread blocked in take() leaves the loop only after one more item arrives.
     */
    private static boolean running = true;
    private Context context;
    private int showMode = 0;
    
    
    public SlideBroadcastThread(Context context){
        this.context = context;
    }
    
    public void setShowMode(int showMode){
    	this.showMode = showMode;
    }
    
    public static void setRunning(boolean state){
    	running = state;
    }
    
    @Override
    public void run() {
        while(running)
        //  不停的接受数据  然后 发送广播
        { 	
        	try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();

			}
            LogUtil.info("rpc ", "start consume start consume start consume start consume start consume start consume");
            
            try {
                SlideModel model = PaoDaoWindow.modelQueue.take();
                if(model.getShowType() == 3){
                	while(PaoDaoWindow.isAnimating){
                		//	空循环    不动画的时候才显示消息  
                	}
                }
                
                //每取出一个消息  则应将其显示在窗口上  然后  再取下一个消息					
                //刷新窗口中的消息的显示 要通过 广播
                Intent intent = new Intent();
                intent.setAction(NotificationActions.refreshBroadcastAction);
                if(model!=null){
                	intent.putExtra("slidemode", model);  //	model的传递
                	
                		// The mapping is inverted: show type 0 sends show_type 1, and any other
                		// type sends 0.
                		if(model.getShowType() == 0){
                			intent.putExtra("show_type", 1);
                		}else{
                			intent.putExtra("show_type", 0);
                		}                		
                	
                    LogUtil.info("rpc", Thread.currentThread().getId() + " 发送新的数据 》》》》》》》 ");
                    context.sendBroadcast(intent);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
