/*
 * Receives broadcasts and passes their contents to the DoBroadcastReceiverGameNum callback given
 * to the constructor. Only intents whose action equals FLAG and that carry extras are handled. An
 * "EnterAnim" string extra triggers the enter-animation callback; otherwise seven int counters are
 * forwarded.
 */
package cn.melsarel.sns.activity.gamedetail2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ReceiveBroadGameNum extends BroadcastReceiver {  
    /**
     * Implemented by whoever registers the receiver; each matching broadcast calls exactly one of
     * the two methods.
     */
    public interface DoBroadcastReceiverGameNum{
        public void doBroadcastReceiverEnterAnim(boolean isEnterAnim);
        public void doBroadcastReceiverGameNum(int gameId,int talentId,int fanNum,int favNum,int cmtNum,int relationPostNum,int isFanTalent);
    }  
  
    DoBroadcastReceiverGameNum doBroadcastReceiverGameNum;
    public ReceiveBroadGameNum(DoBroadcastReceiverGameNum _doBroadcastReceiverGameNum){  
    	doBroadcastReceiverGameNum = _doBroadcastReceiverGameNum;  
    }  
  
    /**
     * Action string that senders must set for onReceive to act on the intent.
     */
    public static final String FLAG = "cn.melsarel.sns.ReceiveBroadGameNum";  
    @Override  
    public void onReceive(Context context, Intent intent) {  
        String action = intent.getAction();
        if(action.equals(ReceiveBroadGameNum.FLAG)){
        	Bundle bundle = intent.getExtras();
        	if(bundle != null){
	            // Any non-null "EnterAnim" string, even an empty one, means an animation event,
	            // and the counter extras are then ignored.
	            if(bundle.getString("EnterAnim")!=null){
	            	doBroadcastReceiverGameNum.doBroadcastReceiverEnterAnim(true);
	            }else{
		        	// A missing counter arrives as -1, so the callback can tell it apart from a
		        	// real 0.
		        	int gameId = bundle.getInt("gameId",-1);
		        	int talentId = bundle.getInt("talentId",-1);
		            int fanNum = bundle.getInt("fanNum",-1);
		            int favNum = bundle.getInt("favNum",-1);
		            int cmtNum = bundle.getInt("cmtNum",-1);
		            int relationPostNum = bundle.getInt("relationPostNum",-1);
		            // The "hasLike" extra is passed as the isFanTalent argument of the callback.
		            int hasLike = bundle.getInt("hasLike",-1);
		            doBroadcastReceiverGameNum.doBroadcastReceiverGameNum(gameId,talentId,fanNum,favNum,cmtNum,relationPostNum,hasLike);
	            }
        	}
        }
    }  
  
}
