/*
 * Lets the user write notes about one item, identified by the "id" extra, and lists the notes
 * already saved for it in an expandable list. onCreate copies the title, id, booth position and
 * dataType from the extras and starts a background task. The task calls queryNote for the session
 * uid and posts the list to the handler, which replaces the adapter contents on the UI thread. The
 * header's save button runs onClick, which builds a NotepadBean from the text, stores it through
 * NotepadDao and reloads the list after a successful insert. The noteBean field carries state
 * between clicks, deciding whether a save inserts or updates.
 */
package com.dalroro.hzapp.view;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.dalroro.android.common.utils.DateFormatUtils;
import com.dalroro.hzapp.R;
import com.dalroro.hzapp.bean.NotepadBean;
import com.dalroro.hzapp.dao.impl.NotepadDao;
import com.dalroro.hzapp.utils.SessionData;
import com.dalroro.hzapp.view.adapter.NotepadAdapter;

import java.util.List;

public class NoteView extends BaseActivity implements View.OnClickListener{

	private EditText noteEditText;
	/**
	 * Replaced by the "dataType" extra when it is present, with 3 as the default either way. It is
	 * written into new beans and used as the query filter.
	 */
	private int type=3;
	/**
	 * Taken from the "id" extra; it stays null when the activity is started without extras, and is
	 * still used in the query.
	 */
	private String sid;
	private String booth;
	private NotepadBean noteBean;
	private ExpandableListView expandableList;
	private NotepadAdapter adapter;
	
	/**
	 * This value doubles as the task action and the handler's what. It must stay distinct from
	 * EXE_ERROR, the no-argument code.
	 */
	private static final int INIT_ATTENTION_DATA=0X123;
	
	
	private String noteTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.note_view);
		initUI();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
		    noteTitle = bundle.getString("title");
		    sid=bundle.getString("id");
		    // The "position" extra is kept as the booth stored on each new note.
		    booth = bundle.getString("position");
		    type=bundle.getInt("dataType",3);
		}
		// The first load runs even without extras, using a null sid and type 3.
		asyTask().execute(INIT_ATTENTION_DATA);
	}
	private void initUI(){
		showHeader(getString(R.string.noteTitle));
		showBackBtn();
		noteEditText=(EditText)findViewById(R.id.noteEditText);
		// The save button is the only view given this activity as its click listener, so onClick
		// always means save.
		createRightBtn(R.drawable.btn_index_selector, "保存", 0, 0).setOnClickListener(this);	
		
		expandableList=(ExpandableListView)findViewById(R.id.expandableList);
		adapter=new NotepadAdapter(topActivity, null);
		expandableList.setAdapter(adapter);
		// Returning true consumes the click, so only the toggle coded here expands or collapses a
		// group.
		expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				if(expandableList.isGroupExpanded(groupPosition)){
					expandableList.collapseGroup(groupPosition);
				}else{
					expandableList.expandGroup(groupPosition);
				}
				return true;
			}
		});

	}
	
	public void onClick(View v) {
		// An empty note never reaches the DAO; it only triggers the prompt toast at the end.
		String note=noteEditText.getText().toString();
		if(note!=null && !note.equals("")){
			NotepadDao dao = new NotepadDao(topActivity);
			String uid = SessionData.getInstance(topActivity).getUid();
			boolean flag=false;
			// Each save inserts a new bean and reloads the list; the bean is kept only after a
			// failed insert, and updateNote then inserts it.
			if(noteBean==null){
				noteBean=new NotepadBean();
				noteBean.type=type;
				noteBean.title=noteTitle;
				noteBean.sid=sid;
				noteBean.booth=booth;
				noteBean.crdate=DateFormatUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");;
				noteBean.note=note;
				flag=dao.addNote(noteBean, uid);
				if (flag) {
					// Reloading fetches the list again in the background, so the new note appears
					// once the handler receives it.
					asyTask().execute(INIT_ATTENTION_DATA);
				}
			}else{
				noteBean.crdate=DateFormatUtils.formatDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");;
				noteBean.note=note;
				flag=dao.updateNote(noteBean, uid);
				if (flag) {
					// The update branch only redraws the adapter and does not query the notes
					// again.
					adapter.notifyDataSetChanged();
				}
			}
			if(flag){
				showToast(topActivity, "保存备注成功");
				// Clearing the bean and the text after success makes the next save start a new
				// note.
				noteBean=null;
				noteEditText.setText(null);
			}else{
				// On failure, noteBean and the text are kept, so the next click takes the update
				// branch with the same bean.
				showToast(topActivity, "保存备注失败");
			}
			
		}else{
			showToast(topActivity, "您还未输入任何内容，请输入你的备注信息!");
		}
	}
	
	@Override
	protected AsyncTask<Object, Integer, Object> asyTask() {
		AsyncTask<Object, Integer, Object> asyTask = new AsyncTask<Object, Integer, Object>(){

			@Override
			protected Object doInBackground(Object... params) {
				Message msg = Message.obtain();
				
				// A call without arguments sends EXE_ERROR, which this handler ignores.
				if(isEmpty(params)){
					msg.what = EXE_ERROR;
					handler.sendMessage(msg);
				}else{
					int action = (Integer)params[0];
					msg.what = action;					
					if(action == INIT_ATTENTION_DATA){
    					// The DAO and the uid are fetched again on each run, inside the background
    					// thread.
    					NotepadDao dao = new NotepadDao(topActivity);
    					String uid = SessionData.getInstance(topActivity).getUid();
    					List<NotepadBean> list =dao.queryNote(uid,  sid, type);
    					msg.obj = list;
    					msg.arg1 = 1;
    					handler.sendMessage(msg);
					}
				}
				
				return null;
			}
			
		};
		return asyTask;
	}
	
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what==INIT_ATTENTION_DATA){
				@SuppressWarnings("unchecked")
				List<NotepadBean> list = (List<NotepadBean>)msg.obj;
				// A null or empty result leaves the current items in place. Otherwise the items
				// are replaced and the first group is expanded.
				if(list!=null && list.size()>0){
					adapter.clearItems();
					adapter.addItems(list);
					expandableList.expandGroup(0);
				}
			}
		}
	};
}
