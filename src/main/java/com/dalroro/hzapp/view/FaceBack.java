/*
 * Edits a piece of text that is either sent as feedback (dataType 1, the default) or saved as a
 * note (dataType 2), as chosen by the intent extras. The header's right button checks that the
 * text is not empty and passes it to a background task. For type 1, the task submits the text with
 * the session's app and user IDs and forwards the returned code as msg.what to handler, which
 * shows a success toast for 1 and a retry toast otherwise. For type 2, the task only logs the
 * text.
 */
package com.dalroro.hzapp.view;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalroro.android.common.utils.LogCat;
import com.dalroro.android.common.utils.ToastUtils;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.net.HttpClient;
import com.dalroro.hzapp.utils.SessionData;

public class FaceBack extends BaseActivity{
	
	private Context ctx;
	private int dataType=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faceback);
		ctx=this;
		Bundle bundle=this.getIntent().getExtras();
		String title=getStr(R.string.faceBackTitle);
		// The default title is used only when there are no extras at all.
		if(bundle!=null){
			title=bundle.getString("title");
			dataType=bundle.getInt("dataType",1);
		}
		showHeader(title);
		showBackBtn();
		String rBtnStr=null;
		// Any dataType other than 1 gets the save label and hidden tips, but the click handler
		// below acts only for 1 and 2.
		if(dataType==1){
			rBtnStr="发送";
			findViewById(R.id.tipsText).setVisibility(View.VISIBLE);
		}else{
			rBtnStr="保存";
			findViewById(R.id.tipsText).setVisibility(View.GONE);
		}
		final EditText editTxt=(EditText)findViewById(R.id.faceBackEdit);
		Button submitBtn=createRightBtn(R.drawable.btn_index_selector,rBtnStr, 0, 0);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content=editTxt.getText().toString();
				if(dataType==1){
					// TextUtils.isEmpty catches only null and empty text, so whitespace-only
					// content is still submitted.
					if(TextUtils.isEmpty(content)){
						showToast(FaceBack.this,"抱歉,请填写完整的反馈信息,再提交!");					
					}else{
						LogCat.v("发送反馈信息:"+content);
						asyTask().execute(content);
					}
				}else if(dataType==2){
					if(TextUtils.isEmpty(content)){
						showToast(FaceBack.this,"请填写备注信息!");
					}else{
						LogCat.v("保存备注信息:"+content);
						asyTask().execute(content);
					};
				}
			}
		});
	}

	@Override
	protected AsyncTask<Object, Integer, Object> asyTask() {
		AsyncTask<Object, Integer, Object> asyncTask = new AsyncTask<Object, Integer, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				if(params!=null&&params.length>=1){
					String submitContent=(String)params[0];
					LogCat.v("提交:"+submitContent);
					SessionData sessionData=SessionData.getInstance(FaceBack.this);
					// A freshly obtained Message has what set to 0, and that is the value handler
					// receives in the type 2 case.
					Message msg=Message.obtain();
					if(dataType==1){
						HttpClient httpClient =new HttpClient(ctx);
						int code=httpClient.submitSuggestion(sessionData.getAppid(), sessionData.getUid(), submitContent);
						msg.what=code;
					}else if(dataType==2){
						LogCat.i(submitContent);
					}
					// Sent whatever the dataType is, so handler runs once for each submission that
					// has text.
					handler.sendMessage(msg);
				}
				return null;
			}
		};
		return asyncTask;
	}

	
	
	/**
	 * Runs on the main thread, where the toasts are shown.
	 */
	Handler handler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			int code=msg.what;
			// For dataType 2 both branches show the same toast, since the note path never returns
			// a code.
			if(code==1){
				if(dataType==1){
					ToastUtils.showMessage(FaceBack.this, "谢谢您反馈,我们会尽快解决!");
				}else{
					ToastUtils.showMessage(FaceBack.this, "还没有处理");
				}
				
			}else{
				if(dataType==1){
					ToastUtils.showMessage(FaceBack.this, "抱歉,您反馈没有提交成功,请再次提交!");
				}else{
					ToastUtils.showMessage(FaceBack.this, "还没有处理");
				}
			}
		}
		
	};

}
