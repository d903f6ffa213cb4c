/*
 * Turns post text into HTML-like markup: topics between # signs and @mentions are wrapped in
 * colored font tags, and known bracketed emotions become img tags pointing at asset GIFs.
 * replaceWeibo runs the three passes in that order, each taking the previous pass's output.
 */
package com.dalroro.android.common.weibo;

import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiboMatcherUtil {
	//@用户名标记
	public static final Pattern OBJECT_PATTERN = Pattern.compile("@[^\\.^\\,^:^;^!^\\?^\\s^#^@^。^，^：^；^！^？]+");
	//话题标记#
	public static final Pattern HUATI_PATTERN = Pattern.compile("#.+?#");
	//表情标记[]
	public static final Pattern Emotions_PATTERN = Pattern.compile("\\[([^\\[|.]+)\\]");
	
	public static String replaceHuati(String str){
		if(str!=null){
			Matcher m = HUATI_PATTERN.matcher(str);
			StringBuffer sb = new StringBuffer();
			try {
				while(m.find()){
					// appendReplacement reads $ and \ in the replacement as group references and
					// escapes, so such characters in matched text can throw; the catch then leaves
					// str unchanged.
					m.appendReplacement(sb, "<font color=#1f3a87>" + m.group() + "</font>");
				}
				m.appendTail(sb); //最后一个replace
				str = sb.toString();
			} catch (Exception e) {
				Log.e("WeiboMatcherUtil", "replaceHuati", e);
			}
		}
		return str;
	}
	
	public static String replaceObject(String str){
		if(str!=null){
			Matcher m = OBJECT_PATTERN.matcher(str);
			StringBuffer sb = new StringBuffer();
			try {
				while(m.find()){
					m.appendReplacement(sb, "<font color=#1f3a87>" + m.group() + "</font>");
				}
			} catch (Exception e) {
				Log.e("WeiboMatcherUtil", "replaceObject", e);
				return str;
			}
			m.appendTail(sb); //最后一个replace
			str = sb.toString();
		}
		return str;
	}
	
	public static String replaceEmotions(String str){
		if(str!=null){
			Matcher m = Emotions_PATTERN.matcher(str);
			StringBuffer sb = new StringBuffer();
			try{
				while(m.find()){
					String c = m.group();
					String result = EmotionsUtils.getEmotion(c);
					if(result!=null){
						String img_str = "<img src='" + result + "' />";
						m.appendReplacement(sb, img_str);
					}else{
						m.appendReplacement(sb, c);
					}
				}
			}catch (Exception e) {
				e.printStackTrace();
				return str;
			}
			m.appendTail(sb); //最后一个replace
			str = sb.toString();
		}
		return str;
	}
	
	public static String replaceWeibo(String str){
		if(str!=null){
			String result = replaceHuati(str);
			if(result!=null){
				str = result;
				result = replaceObject(result);
				if(result!=null){
					str = result;
					result = replaceEmotions(result);
					if(result!=null){
						str = result;
					}
				}
			}
		}
		return str;
	}
}
