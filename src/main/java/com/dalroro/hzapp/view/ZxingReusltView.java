/*
 * Shows the outcome of a barcode scan. onCreate shows only the tip text. onActivityResult takes
 * the ScanResultBean returned for request code 1, and empty content or content without the marker
 * substring goes straight to the handler as text. Marked content starts a background task that
 * uploads it and posts the server Result back. The handler hands either a string or the decoded
 * record to initUI, which labels the buttons by the record's type. onClick opens detail screens
 * from resultData, which is set only when the server returns code 1.
 */
package com.dalroro.hzapp.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.Result;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.EventBean;
import com.dalroro.hzapp.bean.ExhibitionBean;
import com.dalroro.hzapp.bean.ExhibitorsInforBean;
import com.dalroro.hzapp.bean.ScanResultBean;
import com.dalroro.hzapp.bean.UserBean;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.IntentHelper;

/**
 *  二维码扫描结果
 */
public class ZxingReusltView extends BaseActivity  implements  View.OnClickListener{
	
	/**
	 * Message codes: UPDATE_UI carries a string to show, DECODE_BARCODE carries the server Result.
	 */
	static final private int UPDATE_UI = 1001;
	static final private int DECODE_BARCODE = 1002;
	
	private ScrollView   resultLayout ;
	private TextView tipTxt;
	private Bitmap bitmap=null;
	/**
	 * Set only on a successful server decode and never cleared, so a later plain-text scan keeps
	 * the earlier record.
	 */
	private Object resultData;
	
	/**
	 * Filled from the intent extra in onActivityResult; initUI reads its image path and the task
	 * reads its content.
	 */
	private ScanResultBean resultBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zxing_scan_result_view);
		showHeader(getStr(R.string.zxingResultTitle));
		tipTxt = (TextView) findViewById(R.id.TipTxt);
		resultLayout = (ScrollView) findViewById(R.id.result_view);
		resultLayout.setVisibility(View.GONE);
		tipTxt.setVisibility(View.VISIBLE);
		
	}
	
	@Override
	protected void onResume() {
		super.onResume(); 
		
	}
	

	
	
	/**
	 *  初始化UI
	 * @param result
	 */
	void initUI(Object result ){
		loadingDone(true, "");
		// The layout is shown before the null check. An early return therefore leaves the tip
		// text visible as well.
		resultLayout.setVisibility(View.VISIBLE);
		if ( result == null  ) {
			return;
		}
		tipTxt.setVisibility(View.GONE);
		
		ImageView barcodeImg =(ImageView)findViewById(R.id.barcode_image_view);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Sample size 2 decodes at half width and height, so a 400x400 image loads as 200x200.
		options.inSampleSize = 2;
		
		// decodeFile returns null for an empty or missing path, such as the "" saved when storage
		// was unavailable, and the image then stays blank.
		// With no scan result bean, as when the capture failed, there is no image either.
		bitmap = resultBean == null ? null : BitmapFactory.decodeFile(resultBean.bitmapPath, options);
		
		barcodeImg.setImageBitmap(bitmap);
		
		TextView scanTxt = (TextView) findViewById(R.id.scanTxt);
		

		Button inforBtn =(Button) findViewById(R.id.inforBtn);
		inforBtn.setOnClickListener(this);
		Button downBtn = (Button)findViewById(R.id.downBtn);
		downBtn.setOnClickListener(this);
		
		
		// Type tests choose the labels; a String, such as an error or an unrecognised code, falls
		// to the last branch and is shown as plain text.
		if (result instanceof	ExhibitionBean) {
			ExhibitionBean evb = (ExhibitionBean) result;
			scanTxt.setText(evb.getName() );
			inforBtn.setVisibility(View.VISIBLE);
			inforBtn.setText("展览详情");
			
			downBtn.setVisibility(View.GONE);
		}
		else if (result instanceof  EventBean ){
			EventBean evb = (EventBean) result;
			scanTxt.setText(evb.Name);
			inforBtn.setVisibility(View.VISIBLE);
			inforBtn.setText("活动详情");
			
			downBtn.setVisibility(View.GONE);
		}
		else if (result instanceof  ExhibitorsInforBean ){
			ExhibitorsInforBean evb = (ExhibitorsInforBean) result;
			scanTxt.setText(evb.getName());
			inforBtn.setText("企业详情");
			inforBtn.setVisibility(View.VISIBLE);
			downBtn.setVisibility(View.VISIBLE);
			downBtn.setText("下载资料");
		}
		else if (result instanceof  UserBean ){
			UserBean evb = (UserBean) result;
			scanTxt.setText(evb.Name);
			inforBtn.setVisibility(View.VISIBLE);
			inforBtn.setText("用户信息");
			
			downBtn.setVisibility(View.GONE);
		}
		else {
			inforBtn.setVisibility(View.GONE);
			scanTxt.setText(result.toString());
			downBtn.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Built on the main thread with the activity, so messages from the background task are handled
	 * where views may change.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		
			if (what == UPDATE_UI ) {
				String obj = (String) msg.obj;
				// A null or empty string is replaced by a parse-failure text before display.
				if (obj == null || obj.equals("")) {
					obj = "二维码解析失败！";
				}
				initUI(obj);
			}else if (what==DECODE_BARCODE) { //二维码解析
				loadingDone(true, null);
				// This cast holds because the task puts a Result in obj only for DECODE_BARCODE.
				Result<Object> result  = (Result<Object>) msg.obj;
				int code  = result.getCode();
				if (code==1) { //成功
					resultData = result.getRecord();
					initUI(resultData);
				}else {
					
					initUI("该二维码无效或不存在");
				}
			}
		}
	};
	
	AsyncTask<Integer,Object, Object> asynData(){
		AsyncTask<Integer,Object, Object> asynTask = new AsyncTask<Integer,Object, Object>(){

			@Override
			protected Object doInBackground(Integer... params) {
				
				// With no parameter no message is sent, so the handler never runs and the loading
				// state remains.
				if (params == null || params.length < 1) {
					LogCat.w(" asynData() params  is null ");
				}else {
					int what = params[0];
					Message msg = Message.obtain();
					msg.what = what;
					//处理逻辑
					if (what==DECODE_BARCODE) { //二维码解析
						//提交到服务器
						HttpClient httpClient = new HttpClient(topActivity);
						// Runs off the main thread; resultBean was set in onActivityResult before
						// the task started.
						Result<Object> result  = httpClient.uploadBarcode(resultBean.otherContent);
						
						msg.obj = result;
					}
					
					
					// The message is sent for any code, but obj is filled only for DECODE_BARCODE.
					handler.sendMessage(msg);
				}
				return null;
			}
			
			
			
		};
		
		return asynTask;
	} 
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	
		LogCat.v("onActivityResult");
		// A cancelled scan returns no data, so nothing changes and the tip text stays visible.
		if (requestCode==1 && data != null) {
			resultBean = (ScanResultBean) data.getSerializableExtra("serial_data");
			// The result area stays hidden until the handler calls initUI.
			resultLayout.setVisibility(View.GONE);
			String barcodeStr= null;
			if (resultBean != null ) {
				barcodeStr = resultBean.otherContent;
			}
			if (barcodeStr == null || barcodeStr.equals("")) {
				Message msg = Message.obtain();
				msg.what =UPDATE_UI;
				msg.obj = "二维码拍摄失败";
				handler.sendMessage(msg);
			}else {
				//判断是不是本项目二维码 包含字符串 808jie
				int in = barcodeStr.toLowerCase().indexOf("808jie");
				if (in == -1) { //不是本app二维码
					Message msg = Message.obtain();
					msg.what =UPDATE_UI;
					msg.obj = barcodeStr;
					handler.sendMessage(msg);
				}else {
					// Loading is shown before the task starts; initUI ends it through loadingDone.
					inLoading();
					//网络请求结果
					asynData().execute(DECODE_BARCODE); 
					
				}
			}
			
		}
	}

	@Override
	public void onClick(View v) {
		switch ( v.getId()) {
		case R.id.inforBtn:
			if (resultData instanceof	ExhibitionBean) {
				ExhibitionBean evb = (ExhibitionBean) resultData;
				//显示展览详情
				IntentHelper.showExhInfor(this, evb.ID);
			}
			else if (resultData instanceof  EventBean ){
				EventBean evb = (EventBean) resultData;
				//显示活动
				IntentHelper.showEventInfor(this, "", evb.ID, "");
			}
			else if (resultData instanceof  ExhibitorsInforBean ){
				ExhibitorsInforBean evb = (ExhibitorsInforBean) resultData;
				IntentHelper.showEnterInfor(this, "企业详情", evb.ID,evb.ExhibitionID);
			}


			break;
		
		case R.id.downBtn:
			// No break here, so control falls into default, which only breaks.
			showToast(this, "暂无资料可下载！");
		default:
			break;
		}
	}
	
	
}
