/*
 * Builds and starts the intents that open each screen of the app, filling in the extras under the
 * keys each target reads. Most methods end in start, which launches from the given context.
 * showRcordList only returns its intent, showZxing starts for a result, and showResult sets one.
 * Several screens share generic keys: id for the exhibition or parent, id2 for the item or filter,
 * dataType for a mode number, serial_data for a serialized payload or text, and title and
 * isHideTitle for the header.
 */
package com.dalroro.hzapp.utils;

import java.io.Serializable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalroro.hzapp.bean.ContactBean;
import com.dalroro.hzapp.bean.MessageBean;
import com.dalroro.hzapp.bean.ScanResultBean;
import com.dalroro.hzapp.view.AboutApp;
import com.dalroro.hzapp.view.ApplyAct;
import com.dalroro.hzapp.view.BoothPlanView;
import com.dalroro.hzapp.view.ContactView;
import com.dalroro.hzapp.view.EPExhibitorView;
import com.dalroro.hzapp.view.EPExhibitorsInforView;
import com.dalroro.hzapp.view.EnterpriseAct;
import com.dalroro.hzapp.view.EventInforAct;
import com.dalroro.hzapp.view.EventListView;
import com.dalroro.hzapp.view.EventMainTab;
import com.dalroro.hzapp.view.ExhiRecordListView;
import com.dalroro.hzapp.view.ExhiSearchView;
import com.dalroro.hzapp.view.ExhibitionInforView;
import com.dalroro.hzapp.view.ExhibitionIntroView;
import com.dalroro.hzapp.view.ExhibitorListView;
import com.dalroro.hzapp.view.FaceBack;
import com.dalroro.hzapp.view.FilesDataAct;
import com.dalroro.hzapp.view.GalleryPhoto;
import com.dalroro.hzapp.view.GuestListView;
import com.dalroro.hzapp.view.MessageInfor;
import com.dalroro.hzapp.view.MessageView;
import com.dalroro.hzapp.view.NoteExhibitorListView;
import com.dalroro.hzapp.view.NoteView;
import com.dalroro.hzapp.view.RecordListView;
import com.dalroro.hzapp.view.RecordTabAct;
import com.dalroro.hzapp.view.SearchResult;
import com.dalroro.hzapp.view.SearchView;
import com.dalroro.hzapp.view.TradeAct;
import com.dalroro.hzapp.view.TradeConTabView;
import com.dalroro.hzapp.view.UserCheckAct;
import com.dalroro.hzapp.view.UserInfor;
import com.dalroro.hzapp.view.UserLoginAct;
import com.dalroro.hzapp.view.UserRegisterAct;
import com.dalroro.hzapp.view.ZxingCaptureAct;

/**
 * Opens the app's screens with the extras each one reads.
 */
public class IntentHelper {

	/**
	 * The single launch point for every screen that is not started for a result.
	 */
	private static void start(Context c, Intent it) {
		c.startActivity(it);
	}

	/**
	 * An explicit intent naming one of the app's activity classes.
	 */
	private static Intent to(Context c, Class<?> cls) {
		return new Intent(c, cls);
	}

	/** type 1 an exhibition, 2 an exhibitor, 3 an event; id is the exhibition, id2 the exhibitor or event. */
	public static void showExhInforMain(Context c, String id, String id2, int type) {
		// Any type other than 2 or 3, including 1, opens the exhibition screen.
		Class<?> cls = type == 2 ? EPExhibitorsInforView.class : type == 3 ? EventInforAct.class : ExhibitionInforView.class;
		// The same two keys serve all three screens, and each target reads the id it needs.
		start(c, to(c, cls).putExtra("id", id).putExtra("id2", id2));
	}

	public static void showExhInfor(Context c, String exhId) {
		start(c, to(c, ExhibitionInforView.class).putExtra("id", exhId));
	}

	public static void showEnterInfor(Context c, String title, String companyId, String exhId) {
		// The company goes under id2 and the exhibition under id, the same layout as
		// showExhInforMain with type 2.
		start(c, to(c, EPExhibitorsInforView.class).putExtra("id2", companyId).putExtra("id", exhId));
	}

	public static void showEventInfor(Context c, String title, String eventId, String exhId) {
		// The same layout as the type 3 case of showExhInforMain: the event goes under id2 and the
		// exhibition under id.
		start(c, to(c, EventInforAct.class).putExtra("id2", eventId).putExtra("id", exhId));
	}

	public static void showEvent(Context c, String title, String id, String id2, int dataType, Serializable extra) {
		// The list reads its two ids from id and id2 and its mode from dataType.
		start(c, to(c, EventListView.class).putExtra("id", id).putExtra("id2", id2).putExtra("dataType", dataType));
	}

	public static void showEventTab(Context c, String exhId, String title, int position) {
		start(c, to(c, EventMainTab.class).putExtra("id", exhId).putExtra("position", position));
	}

	public static void showEnterpriseAct(Context c, String exhId) {
		start(c, to(c, EnterpriseAct.class).putExtra("id", exhId));
	}

	/** showTitle true shows the header. */
	public static void showEPExhibitor(Context c, String exhId, String filter, String title, int dataType, boolean showTitle) {
		// The boolean goes under the key isHideTitle as it is, and the filter goes under id2.
		start(c, to(c, EPExhibitorView.class).putExtra("id", exhId).putExtra("id2", filter).putExtra("title", title)
				.putExtra("dataType", dataType).putExtra("isHideTitle", showTitle));
	}

	/** dataTypeResId is an R.integer id, which the list reads back as its type. */
	public static void showExhibList(Context c, boolean showTitle, String title, String data, int dataTypeResId) {
		// data, a plain string, travels under serial_data, the key that other screens use for
		// serialized objects.
		start(c, to(c, ExhibitorListView.class).putExtra("isHideTitle", showTitle).putExtra("title", title)
				.putExtra("serial_data", data).putExtra("dataType", dataTypeResId));
	}

	public static void showExhibListHasTab(Context c, String title, String tradeId) {
		// The trade id goes under id.
		start(c, to(c, ExhiSearchView.class).putExtra("title", title).putExtra("id", tradeId));
	}

	public static void showMessageList(Context c, boolean showBack, String title, String id, String id2) {
		// showBack is stored under isHideTitle, the same header key that the exhibitor screens
		// read.
		start(c, to(c, MessageView.class).putExtra("isHideTitle", showBack).putExtra("title", title).putExtra("id", id)
				.putExtra("id2", id2));
	}

	public static void showMessageInfor(Context c, MessageBean m) {
		// The bean travels under serial_data; this putExtra compiles only because MessageBean is
		// Serializable or Parcelable.
		start(c, to(c, MessageInfor.class).putExtra("serial_data", m));
	}

	public static void showGalleryPhoto(Context c, String parentId, int type, String title, Serializable data) {
		// The keys are GalleryPhoto's own constants, so the sender and the reader share them.
		start(c, to(c, GalleryPhoto.class).putExtra(GalleryPhoto.PARENT_ID_KEY, parentId).putExtra(GalleryPhoto.TYPE_KEY, type)
				.putExtra(GalleryPhoto.TITLE_KEY, title).putExtra(GalleryPhoto.SERIALIZABLE_KEY, data));
	}

	public static void showBoothPlan(Context c, String url) {
		// The plan's URL goes under id.
		start(c, to(c, BoothPlanView.class).putExtra("id", url));
	}

	public static void showFilesData(Context c, String title, Serializable files) {
		// The files are passed as one Serializable under serial_data.
		start(c, to(c, FilesDataAct.class).putExtra("title", title).putExtra("serial_data", files));
	}

	public static void showGuester(Context c, Serializable guests) {
		// The guest list is passed under serial_data.
		start(c, to(c, GuestListView.class).putExtra("serial_data", guests));
	}

	public static void showExhbitionIntro(Context c, String title, String html) {
		// The HTML text is sent as a plain string under serial_data.
		start(c, to(c, ExhibitionIntroView.class).putExtra("title", title).putExtra("serial_data", html));
	}

	public static void showContact(Context c, ContactBean b) {
		start(c, to(c, ContactView.class).putExtra("serial_data", b));
	}

	public static void showExhiRecord(Context c, String companyId, String logoUrl, String name, String num) {
		// The keys Name and Num are capitalised, and the logo URL goes under url.
		start(c, to(c, ExhiRecordListView.class).putExtra("id", companyId).putExtra("url", logoUrl).putExtra("Name", name)
				.putExtra("Num", num));
	}

	/** type 1 the feedback form, 3 a note on the exhibitor id at booth. */
	public static void showFeedBack(Context c, String title, int type, String id, String booth) {
		// Type 3 opens the note screen and any other type opens the feedback form; both get the
		// same extras.
		Intent it = to(c, type == 3 ? NoteView.class : FaceBack.class).putExtra("title", title).putExtra("dataType", type);
		// booth, a string, goes under position, the key that other screens use for an int.
		start(c, it.putExtra("id", id).putExtra("position", booth));
	}

	public static void showApplyView(Context c, String id, int dataType) {
		start(c, to(c, ApplyAct.class).putExtra("id", id).putExtra("dataType", dataType));
	}

	public static void showUserCheck(Context c) {
		start(c, to(c, UserCheckAct.class));
	}

	public static void showUserLogin(Context c, int code) {
		start(c, to(c, UserLoginAct.class));
	}

	public static void showUserRegister(Context c) {
		start(c, to(c, UserRegisterAct.class));
	}

	public static void showUserInfor(Context c) {
		start(c, to(c, UserInfor.class));
	}

	public static void showAboutApp(Context c) {
		start(c, to(c, AboutApp.class));
	}

	public static void showSearch(Context c) {
		start(c, to(c, SearchView.class));
	}

	public static void showSearchResult(Context c, String title, int type, Serializable list) {
		// The result list travels under serial_data, with the mode under dataType.
		start(c, to(c, SearchResult.class).putExtra("title", title).putExtra("dataType", type).putExtra("serial_data", list));
	}

	public static void showTradeView(Context c) {
		start(c, to(c, TradeAct.class));
	}

	public static void showSetOption(Context c, int typeResId) {
		start(c, to(c, TradeConTabView.class));
	}

	public static void showNoteExhibitorList(Context c, int dataType) {
		// The list reads its mode from dataType.
		start(c, to(c, NoteExhibitorListView.class).putExtra("dataType", dataType));
	}

	/** dataType 1 favourites, 2 browse history; position the first tab. */
	public static void showRcord(Context c, String title, int dataType, int position) {
		// dataType and position both travel as int extras.
		start(c, to(c, RecordTabAct.class).putExtra("dataType", dataType).putExtra("position", position));
	}

	/** Returns, without starting it, the list of records of type (1 favourites, 2 history, 3 joins) and dataType. */
	public static Intent showRcordList(Context c, int type, int dataType) {
		// The intent is returned unstarted so that the caller can start or host it itself.
		return to(c, RecordListView.class).putExtra("type", type).putExtra("dataType", dataType);
	}

	/** Scans for a result, which comes back to a's onActivityResult with request code 1. */
	public static void showZxing(Activity a) {
		// Request code 1 identifies the scan in onActivityResult; a result set through showResult
		// carries its bean under serial_data.
		a.startActivityForResult(to(a, ZxingCaptureAct.class), 1);
	}

	public static void showResult(Activity a, ScanResultBean r) {
		// This only sets the result; the activity must still finish before the result is delivered
		// to its caller.
		a.setResult(Activity.RESULT_OK, new Intent().putExtra("serial_data", r));
	}

	public static void showWeb(Context c, String url) {
		// An implicit view intent: the system picks an app for the URL's scheme, and startActivity
		// throws ActivityNotFoundException when none can handle it.
		start(c, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public static void showShare(Context c, String title, String text) {
		Intent it = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, title)
				.putExtra(Intent.EXTRA_TEXT, text);
		// The chooser shows title as its prompt, and the shared intent also carries it as the
		// subject.
		start(c, Intent.createChooser(it, title));
	}

	public static void showMap(Context c, String address, String title) {
		// A geo URI with coordinates 0,0 and a search query, so a maps app looks the address up;
		// Uri.encode escapes its spaces and commas.
		start(c, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
	}
}
