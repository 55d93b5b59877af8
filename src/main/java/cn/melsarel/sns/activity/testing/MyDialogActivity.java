/*
 * Demo screen that ties each example tile in example_ui to one ActionMyDialog call: an alert,
 * plain and icon lists, a checkbox list, radio lists and an edit box. Every list call hands the
 * same selectListener, which prints each item it receives with its id, text and checked state. The
 * dialog helper is created once in onCreate and closed in onDestroy.
 */
package cn.melsarel.sns.activity.testing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RelativeLayout;

import cn.melsarel.sns.R;
import cn.melsarel.sns.action.ActionMyDialog;
import cn.melsarel.sns.action.ActionMyDialog.DialogItem;
import cn.melsarel.sns.action.ActionMyDialog.ListSelectListener;

import java.util.ArrayList;
import java.util.List;

public class MyDialogActivity extends Activity  {
	MyDialogActivity cxt;
	ActionMyDialog myDialog;
	public boolean isSelected=false;
	
	/**
	 * Receives an id and the items handed back by the dialog and only prints them to standard
	 * output; nothing on screen changes.
	 */
	ListSelectListener selectListener=new ListSelectListener() {
		@Override
		public void MyDialog_onFinishListSelect(int id,List<DialogItem> array_selectedItemsValue) {
			for(DialogItem sel:array_selectedItemsValue){
				System.out.println("dialog标识号（"+id+"）+项ID（"+sel.id+"）+"+sel.text+"===>"+sel.checked);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		cxt = this;
		myDialog=new ActionMyDialog(cxt);
		// requestWindowFeature must run before setContentView, or Android throws an
		// AndroidRuntimeException.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.example_ui);

		
		RelativeLayout example_dialog1 = (RelativeLayout) this.findViewById(R.id.example_dialog1);
		example_dialog1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				myDialog.showMsgForAlert(cxt, "警告1", "请输入名字！");
			}
		});

		RelativeLayout example_dialog2 = (RelativeLayout) this.findViewById(R.id.example_dialog2);
		example_dialog2.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				List<DialogItem> list=new ArrayList<DialogItem>();
				list.add(new DialogItem(0,"分享到新浪",-1,true));
				list.add(new DialogItem(1,"分享到腾讯微博",-1,false));
				list.add(new DialogItem(2,"分享到 Q Q 空间",-1,false));
				// This is the only call here that passes a leading int and a null title.
				myDialog.showList(1,cxt,null,list,false,selectListener) ;
			}
		});
		
		RelativeLayout example_dialog3 = (RelativeLayout) this.findViewById(R.id.example_dialog3);
		example_dialog3.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				List<DialogItem> list=new ArrayList<DialogItem>();
				list.add(new DialogItem(0,"分享到新浪",R.drawable.demo_icon1,true));
				list.add(new DialogItem(1,"分享到腾讯微博",R.drawable.demo_icon1,false));
				list.add(new DialogItem(2,"分享到 Q Q 空间",R.drawable.demo_icon1,false));
				// Same three entries as the previous tile, but with a drawable resource in place
				// of -1 and with a title string.
				myDialog.showList(cxt,"信息分享",list,false,selectListener) ;
			}
		});
		
		RelativeLayout example_dialog4 = (RelativeLayout) this.findViewById(R.id.example_dialog4);
		example_dialog4.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				List<DialogItem> list=new ArrayList<DialogItem>();
				list.add(new DialogItem(0,"环游世界",-1,true));
				list.add(new DialogItem(1,"吃喝玩乐",-1));
				list.add(new DialogItem(2,"金钱金钱",-1));
				myDialog.showListForCheckBox(cxt,"你有哪些兴趣爱好",list,true,selectListener);
			}
		});
		
		RelativeLayout example_dialog5 = (RelativeLayout) this.findViewById(R.id.example_dialog5);
		example_dialog5.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				List<DialogItem> list=new ArrayList<DialogItem>();
				list.add(new DialogItem(0,"环游世界",-1));
				list.add(new DialogItem(1,"吃喝玩乐",-1,true));
				list.add(new DialogItem(2,"金钱金钱",-1));
				myDialog.showListForRadio(cxt,"你有哪些兴趣爱好",list,true,selectListener);
			}
		});
		
		RelativeLayout example_dialog6 = (RelativeLayout) this.findViewById(R.id.example_dialog6);
		example_dialog6.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				List<DialogItem> list=new ArrayList<DialogItem>();
				list.add(new DialogItem(0,"环游世界",-1));
				list.add(new DialogItem(1,"吃喝玩乐",-1));
				list.add(new DialogItem(2,"金钱金钱",-1,true));
				// Passes MyDialogActivity.this where the other tiles pass cxt; both refer to this
				// activity.
				myDialog.showListForRadio_NotMust(MyDialogActivity.this,"你有哪些兴趣爱好",list,true,selectListener);
			}
		});
		
		RelativeLayout example_dialog7 = (RelativeLayout) this.findViewById(R.id.example_dialog7);
		example_dialog7.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				List<DialogItem> list=new ArrayList<DialogItem>();
				list.add(new DialogItem(1,"晴天",R.drawable.demo_icon2));
				list.add(new DialogItem(2,"多云",R.drawable.demo_icon2));
				list.add(new DialogItem(3,"阴天",R.drawable.demo_icon2,true));
				list.add(new DialogItem(4,"雨天",R.drawable.demo_icon2));
				list.add(new DialogItem(5,"多雾",R.drawable.demo_icon2));
				list.add(new DialogItem(6,"雪天",R.drawable.demo_icon2));
				// Six weather entries, with a null title and false for the flag that the other
				// radio calls set to true.
				myDialog.showListForRadio(cxt,null,list,false,selectListener);
			}
		});
		
		
		RelativeLayout example_dialog9 = (RelativeLayout) this.findViewById(R.id.example_dialog9);
		example_dialog9.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// Passes null as the last argument, where the list tiles pass selectListener.
				myDialog.showEdit(cxt, "请输入内容", "OH,MY GOD!", null);
			}
		});
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the helper created in onCreate once the activity is being destroyed.
		myDialog.close();
	}
	
}
