/*
 * Shows the settings screen built from R.xml.setting and stored in the preferences file named by
 * SHARED_PREFERENCES_NAME. A tap on either weibo entry starts binding for service 1 or 2. A tap on
 * the notification entry opens a multi-choice dialog, and every other entry gets the default
 * handling. The dialog's choices are stored under "notify_items_set" as a comma-joined string of
 * "true" and "false", one per entry of R.array.notifyItem. getItemsCheckState parses that string
 * into the array the dialog edits, and createItemsCheckState writes it back when the user confirms
 * or presses back.
 */
package com.dalroro.hzapp.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.dalroro.hzapp.R;
import com.dalroro.hzapp.weibo.WeiboUtils;

import java.util.Arrays;

/**
 * 设置列表
 * 
 */
public class SystemSetting extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	
	private Context context;
	
	/**
	 * This field and the next three are resource ids for the dialog title, buttons and item array,
	 * assigned in onCreate.
	 */
	private int notify_item_dialog_title;
	
	private int alert_dialog_ok;
	
	private int alert_dialog_cancel;
	
	private int notifyItem;
	
	/**
	 * 自定义
	 */
	private static final String KEY_NOTIFY_ITEM_CHECK = "notify_item_check";
	
	/**
	 * 提醒设置状态
	 */
	private String defValue;
	
	private static final String KEY_WEIBO_SINA = "weibo_sina";
	private static final String KEY_WEIBO_TECENT = "weibo_tecent";

  
  /**设置文件名**/  
  public final static String SHARED_PREFERENCES_NAME = "system_set_preferences.xml";  
  
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      context = this;
      
      // Must be set before addPreferencesFromResource so that the preferences bind to this file
      // rather than the default one.
      getPreferenceManager().setSharedPreferencesName(SHARED_PREFERENCES_NAME);
      addPreferencesFromResource(R.xml.setting);
      
      notify_item_dialog_title = R.string.notify_item_dialog_title;
      alert_dialog_ok = R.string.alert_dialog_ok;
      alert_dialog_cancel = R.string.alert_dialog_cancel;
      notifyItem = R.array.notifyItem;
      
      SharedPreferences sp = getPreferenceManager().getSharedPreferences();
      sp.registerOnSharedPreferenceChangeListener(this);
  }

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		
		// True marks the click as handled here, so the three intercepted keys skip the default
		// handling.
		boolean flag = true;
		String key = preference.getKey();
		
		if(key.equals(KEY_WEIBO_SINA))
		{
			WeiboUtils.bindWeibo(context, 1, null);
		}else if(key.equals(KEY_WEIBO_TECENT))
		{
			WeiboUtils.bindWeibo(context, 2, null);
		}else if(key.equals(KEY_NOTIFY_ITEM_CHECK))
		{
			Dialog dialog = createNotifyItemDialog();
			dialog.show();
		}else
		{
			flag = super.onPreferenceTreeClick(preferenceScreen, preference);
		}
		
	  return flag;
	}

	/**
	 * Registered in onCreate, but does nothing when a value changes.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	
	public Dialog createNotifyItemDialog()
	{
		final SharedPreferences sp = getPreferenceManager().getSharedPreferences();
		
		// This array is both the dialog's initial checked state and the buffer its clicks write
		// to, so saving it stores what is on screen.
		final boolean[] itemsCheckState = getItemsCheckState(sp);
		
		Dialog dialog = new AlertDialog.Builder(context)
		.setTitle(notify_item_dialog_title)
		.setMultiChoiceItems(
				notifyItem, 
				itemsCheckState, 
				new DialogInterface.OnMultiChoiceClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int whichButton,
							boolean isChecked) {
						itemsCheckState[whichButton] = isChecked;
					}
				})
		.setPositiveButton(alert_dialog_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences.Editor edit = sp.edit();
				edit.putString("notify_items_set", createItemsCheckState(itemsCheckState));
				edit.commit();
			}
		})
		.setNegativeButton(alert_dialog_cancel, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
               
            }
        }).create();
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Saves when back is released, then returns false so the dialog still closes
				// through its usual back handling.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					
					SharedPreferences.Editor edit = sp.edit();
					edit.putString("notify_items_set", createItemsCheckState(itemsCheckState));
					edit.commit();
					
				}

				return false;
			}
		});

		return dialog;
	}
	
	
	/**
	 * 根据字符串状态 返回对应的boolean[]状态列表
	 * 
	 * @param sp
	 * @return
	 */
	boolean[] getItemsCheckState(SharedPreferences sp)
	{
	
		// The default, built once, checks every item: with three items it is "true,true,true".
		if(defValue == null)
		{
			int size = getResources().getTextArray(notifyItem).length;
			
			for(int i = 0; i < size; i++)
			{
				if(i==0)
					defValue = "true";
				else
					defValue += ","+"true";
			}
		}
			
		
		String[] tmp = sp.getString("notify_items_set", defValue).split(",");
		
		int len = tmp.length;
		
		// At least one state per current item: items the stored string lacks, as after an update
		// that adds items, start checked like defValue.
		boolean[] res = new boolean[Math.max(len, getResources().getTextArray(notifyItem).length)];
		Arrays.fill(res, true);
		
		for(int i = 0 ; i < len; i++)
		{
			String str = tmp[i].trim();
			// Boolean.valueOf yields true only for "true" in any letter case, and any other text
			// reads as unchecked; for example, a stored "true,false" with three items gives [true,
			// false, true].
			res[i] = Boolean.valueOf(str);
		}
			
		
		return res;
	}
	
	
	/**
	 * 根据bool[] 建立字符串状态
	 * 
	 * @param states
	 * @return
	 */
	String createItemsCheckState(boolean[] states)
	{
		int len = states.length;
		
		String res = "";
		
		// Inverse of getItemsCheckState: [true, false] becomes "true,false", and an empty array
		// becomes an empty string.
		for(int i = 0; i < len; i++)
		{
			if(i==0)
				res += states[i];
			else
				res += ","+states[i];
		}
			
		
		return res;
	}
}
