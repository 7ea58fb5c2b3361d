/*
 * Bridges React Native to native screens for composing issues, solutions and part comments, and
 * lists or deletes the drafts kept under PubData.DefDir_DRAFT. createIssue chooses the rich
 * editor, the camera or the voice dialog from parms.type. The voice dialog reports back through Ok
 * and Cancel, and Ok feeds the recording into createIssue again. getIssues turns each of the
 * owner's ".Issue" drafts into an HTML summary through parseContent, which depends on initContent
 * filling the shared fields parms, mycontent, contentType and ownerID. The ownerID left by
 * getIssues or parseContent is what getIssuesPath later uses, so deleting a draft works from the
 * most recent listing.
 */
package com.dalvovio.i2wenwen.module.impl;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.activitys.CameraActivityForPhoto;
import com.dalvovio.i2wenwen.activitys.RicheditorXActivity;
import com.dalvovio.i2wenwen.activitys.voiceDialogActivity;
import com.dalvovio.i2wenwen.models.ContentItem;
import com.dalvovio.i2wenwen.models.Parms;
import com.dalvovio.i2wenwen.models.Part;
import com.dalvovio.i2wenwen.models.PubData;
import com.dalvovio.i2wenwen.models.RequestMSG;
import com.dalvovio.i2wenwen.models.User;
import com.dalvovio.i2wenwen.models.data;
import com.dalvovio.i2wenwen.module.ChooseListener;
import com.dalvovio.i2wenwen.utils.FileUtils;
import com.dalvovio.i2wenwen.utils.StringUtils;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RichContentModule extends ReactContextBaseJavaModule implements ActivityEventListener, ChooseListener {

	/**
	 * Overwritten by every initContent call; a null parms.type becomes "none".
	 */
	private String type = "none";
	/**
	 * Overwritten by initContent from data.contentType, or "Issue" when that is null.
	 */
	private String contentType = "Issue";
	public List<Part> partList;
	/**
	 * A fresh instance from each initContent call, which parseContent and setSummary then fill in.
	 */
	private Parms parms;

	public ReactApplicationContext context;

	private String mycontent;
	/**
	 * Reset to null by each initContent call; ID wins over iD when both are present.
	 */
	private String contentID;

	@Override
	public String getName() {
		return "RichContentModule";
	}

	public RichContentModule(ReactApplicationContext reactContext) {
		super(reactContext);

		this.context = reactContext;

		// A single recorder for the life of the module, handed to every voice dialog, so Ok and
		// Cancel read the state of the same recorder the dialog drove.
		vm = new VoiceModule();
	}

	@Override
	public void onNewIntent(Intent intent) {
	}

	@Override
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	}


	private RequestMSG requestMSG;
	public List<User> userList_Participants;
	public List<User> userList_Solver;
	private voiceDialogActivity pd;
	private VoiceModule vm;
	public File photoFile;
	/**
	 * The JSON given to doTakePhoto, kept for when the camera result comes back.
	 */
	public String imgData;
	/**
	 * Set by getIssues and initContent and read by getIssuesPath; while it is still null, the
	 * draft names built from it start with "null_".
	 */
	private String ownerID;
	private String ownCorpID;
	private String parentObjectID;
	/**
	 * Stored by openRichEditer and invoked by nativeCallRN(String). editIssue and the voice flow
	 * store null here.
	 */
	private Callback callback;


	/**
	 * 根据parms.type打开编辑器、拍照或录音
	 */
	@ReactMethod
	public void createIssue(String jsonstr, Callback callback) {

		// requestPermissions only shows the prompt and returns, so on a first call the check below
		// normally still fails and nothing opens until the call is repeated after the user grants.
		int r = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (r != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(context.getCurrentActivity(),
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PubData.REQUEST_PERMISSON_SORAGE);
		}
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

			// jsonstr must contain a "parms" object; without one, getJSONObject returns null and
			// the next call throws NullPointerException.
			JSONObject jdata = JSON.parseObject(jsonstr);
			String t = jdata.getJSONObject("parms").getString("type");
			t = (t == null) || "".equals(t) ? "none" : t;
			jdata.getJSONObject("parms").put("type", "none"); // 清掉type字段，下次才会走case none,否则没有后续动作
			jsonstr = JSON.toJSONString(jdata);

			// Any value other than these cases does nothing. For example, "img" on API 23 or later
			// goes through the camera permission check first.
			switch (t) {
				case "editIssue":
					openRichEditer(jsonstr, callback, "editIssue");
					break;
				case "none":
				case "text":
					openRichEditer(jsonstr, callback, "Issue");
					break;
				case "img":
					// Runtime permissions exist only from Android M, and earlier versions grant
					// them at install.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						requestTakePhotoPermissions(jsonstr);
					} else {
						doTakePhoto(jsonstr);
					}
					break;
				case "voice":
					showVoiceDialog(jsonstr);
					break;
			}
		}
	}

	@ReactMethod
	public void answerIssue(String jsonstr, Callback callback) {
		// "Solution" and "PartComment" are the same strings that deleteSolution and
		// deletePartComment use as draft extensions.
		openRichEditer(jsonstr, callback, "Solution");
	}

	@ReactMethod
	public void createPartComment(String jsonstr, Callback callback) {
		openRichEditer(jsonstr, callback, "PartComment");
	}

	/**
	 * 打开编辑器
	 */
	public void openRichEditer(String jsonstr, Callback callback, String requesttype) {
		// Replaces any callback from an earlier call, even with null.
		this.callback = callback;
		try {
			// Any failure, such as there being no current activity, is only logged, so the stored
			// callback is then never used.
			Activity ca = getCurrentActivity();
			Intent intent = new Intent(ca, RicheditorXActivity.class);
			// The key names are kept exactly as spelled here; the receiving activity must read the
			// same strings.
			intent.putExtra("iD", jsonstr);
			intent.putExtra("rquestType", requesttype);
			ca.startActivity(intent);
		} catch (Exception e) {
			Log.v("创建问题出现了问题", e.toString());
		}
	}

	/**
	 * 删除问题草稿
	 *
	 * @param jsonData JSONObject.stringData={
	 *                 iD:this.iD,
	 *                 ID:this.ID
	 *                 };
	 * @param callback 返回删除状态和消息
	 */
	@ReactMethod
	public void deleteIssue(String jsonData, Callback callback) {
		boolean bs = deleteDraft(jsonData, "Issue");
		// 0 means the file was deleted, 1 means it was not or the path was rejected.
		int code = bs ? 0 : 1;
		String msg = bs ? context.getString(R.string.delete_ok) : context.getString(R.string.delete_err);
		if (callback != null) {
			RequestMSG msgBody = new RequestMSG();
			msgBody.setCode(code);
			msgBody.setMessage(msg);
			callback.invoke(JSON.toJSONString(msgBody));
		}
	}

	/**
	 * 删除答案草稿
	 *
	 * @param jsonData JSONObject.stringData={
	 *                 iD:this.iD,
	 *                 ID:this.ID
	 *                 };
	 */
	@ReactMethod
	public void deleteSolution(String jsonData) {
		// The result is dropped, so JS gets no reply.
		deleteDraft(jsonData, "Solution");
	}

	/**
	 * 删除节点评论草稿
	 *
	 * @param jsonData JSONObject.stringData={
	 *                 iD:this.iD,
	 *                 ID:this.ID
	 *                 };
	 */
	@ReactMethod
	public void deletePartComment(String jsonData) {
		deleteDraft(jsonData, "PartComment");
	}

	/**
	 * 删除文件
	 *
	 * @param jsonData JSONObject.stringData={
	 *                 iD:this.iD,
	 *                 ID:this.ID
	 *                 };
	 */
	public boolean deleteDraft(String jsonData, String requesttype) {
		String filename = getIssuesPath(jsonData, requesttype);
		// Null means the path was rejected or could not be resolved.
		if (filename == null) {
			return false;
		}
		boolean r = FileUtils.deleteFileNoThrow(filename);
		return r;
	}

	/**
	 * 草稿文件路径：DefDir_DRAFT + ownerID + "_" + ID(为空则用iD) + "." + requesttype, the name
	 * RicheditorActivity writes, for the owner getIssues listed
	 *
	 * @param jsonData JSONObject.stringData={
	 *                 iD:this.iD,
	 *                 ID:this.ID
	 *                 };
	 */
	private String getIssuesPath(String jsonData, String requesttype) {

		JSONObject jo = JSON.parseObject(jsonData);

		String iid = jo.getString("iD");
		String id = jo.getString("ID");

		iid = iid == null || iid.equals("") ? "" : iid;
		// ID falls back to iD. For example, {"iD":"a1"} with ownerID "u7" gives DefDir_DRAFT +
		// "u7_a1.Issue", and with neither key the name becomes "u7_.Issue".
		id = id == null || id.equals("") ? iid : id;

		String dir = String.valueOf(PubData.DefDir_DRAFT);
		String filename = PubData.DefDir_DRAFT + ownerID + "_" + id + "." + requesttype;
		try {
			// Both paths are resolved canonically, and the draft is accepted only if its parent is
			// the draft folder itself. An id holding a separator or ".." that moves the file
			// elsewhere, even into a subfolder, returns null.
			File base = new File(dir).getCanonicalFile();
			File parent = new File(filename).getCanonicalFile().getParentFile();
			if (parent == null || !parent.equals(base)) {
				return null;
			}
		} catch (IOException e) {
			return null;
		}
		return filename;
	}

	public void nativeCallRN(String eventName, String data) {
		// Emits a named event to every JS listener registered through DeviceEventEmitter.
		context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
				.emit(eventName, data);
	}

	public void nativeCallRN(String data) {
		// Blocks the calling thread for 1.5 seconds before replying. A React Native callback may
		// be invoked only once, and a null stored callback throws NullPointerException.
		SystemClock.sleep(1500);
		callback.invoke(data);
	}


	/**
	 * react 端点编辑按钮
	 *
	 * @param jsonData "{ID:"xxxx"}"
	 */
	@ReactMethod
	public void editIssue(String jsonData) {
		// The empty request type, and the null that clears the stored callback, come from this
		// call.
		openRichEditer(jsonData, null, "");
	}

	/**
	 * React Native需要调用Android提供的方法来获取草稿箱数据
	 *
	 * @param jsonData {parms:{ownerID:"xxxx"}}
	 * @param callback 返回草稿列表
	 */
	@ReactMethod
	public void getIssues(String jsonData, Callback callback) {
		// A fresh reply envelope for each call.
		requestMSG = new RequestMSG();
		Activity ca = context.getCurrentActivity();
		int r = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (r != PackageManager.PERMISSION_GRANTED) {
			// In this branch the callback is never invoked, so JS gets no reply.
			ActivityCompat.requestPermissions(ca,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PubData.REQUEST_PERMISSON_SORAGE);
			//权限未授予时直接返回
			return;
		}
		if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

			// Drafts are listed from DefDir_DRAFT, the folder RicheditorActivity writes them to.
			File rootfile = new File(PubData.DefDir_DRAFT);
			if (!rootfile.exists()) {
				// Creating the folder lets listFiles return an empty array instead of null on a
				// first run.
				rootfile.mkdirs();
			}

			try {
				JSONObject jdata = JSON.parseObject(jsonData);
				// Kept in the field, so later delete calls build paths for this owner.
				ownerID = jdata.getJSONObject("parms").getString("ownerID");

				String path = ownerID + "_";

				List<String> list = new ArrayList<String>();

				//jsonData为空则直接返回
				if (jsonData == null || jsonData.equals("")) {
					return;
				}

				File[] childs = rootfile.listFiles();
				List<File> filelist = new ArrayList<File>();
				for (int i = childs.length - 1; i > -1; i--) {//倒序
					File cf = childs[i];
					if (cf.isDirectory()) continue;
					String fpath = cf.getAbsolutePath();

					//文件添加条件一、以问题为后缀；二、以当前用专家的ID方式命名
					String extensionName = FileUtils.getExtensionName(fpath);
					// The file name starts with "<ownerID>_" and has the extension "Issue".
					if (extensionName.equals("Issue") && cf.getName().startsWith(path)) {
						filelist.add(cf);
					}
				}

				//文件按修改时间排序，最新的在前
				if (filelist.size() > 0) {
					// Each later file newer than position i is swapped into i. Times 5,9,7 become
					// 9,5,7 after i=0 and 9,7,5 after i=1.
					for (int i = 0; i < filelist.size(); i++) {
						File a = filelist.get(i);
						Date t1 = new Date(a.lastModified());
						for (int j = i + 1; j < filelist.size(); j++) {
							File b = filelist.get(j);
							Date t2 = new Date(b.lastModified());
							if (t1.before(t2)) {
								filelist.set(i, b);
								filelist.set(j, a);
								a = b;
								t1 = t2;
							}
						}
					}
					for (int j = 0; j < filelist.size(); j++) {
						File c = filelist.get(j);
						// One draft that fails to read or parse aborts the whole list, because the
						// catch below sets code -1 and data stays unset.
						String cfile = FileUtils.readFileSdcard(c.getAbsolutePath());
						String itemString = parseContent(cfile);
						list.add(itemString);
					}
				}

				requestMSG.setCode(0);
				// The data is a JSON array of strings, each of which is itself the JSON of one
				// parsed draft.
				requestMSG.setData(JSON.toJSONString(list));
			} catch (Exception e) {
				requestMSG.setCode(-1);
				requestMSG.setMessage(e.toString());
			}
			// Reached once, on success or failure, whenever permission is held.
			callback.invoke(JSON.toJSONString(requestMSG));
		}
	}

	public String parseContent(String jsonData) {
		data item0 = new data();
		try {
			// Replaces parms, mycontent, contentType and ownerID, so each draft is parsed from a
			// clean state.
			initContent(jsonData);
			item0.setContentType(contentType);
			item0.setContent(mycontent);
			item0.setParms(parms);

			boolean haspic = false, hasvoice = false;
			//提取正文中的音频与图片标签
			ArrayList<String> imgs = StringUtils.getImgSrc(mycontent);
			if (imgs.size() > 0) {
				for (int i = 0; i < imgs.size(); i++) {
					String url = imgs.get(i);
					String value = "";
					String extension = FileUtils.getExtensionName(url);
					if (extension.equals("mp3")) {
						hasvoice = true;

						MediaPlayer mp;
						Uri uri = Uri.fromFile(new File(url));
						// MediaPlayer.create returns null when the file cannot be opened; the
						// player is released as soon as its duration has been read.
						mp = MediaPlayer.create(context, uri);
						// Integer division truncates, so 2500 ms becomes 2. A voice that can't
						// be played any more counts 0.
						int secs = mp == null ? 0 : mp.getDuration() / 1000;//获取音频长度
						value = "<div class=\"item_voice\"><audio src='" + url + "'/><p>" + secs + "</p></div>";
						if (mp != null) mp.release();


					} else {
						haspic = true;
						value = "<div class=\"item_pic\"><img src='" + url + "'/></div>";
					}
					// imgs now holds the HTML for each source, in the same order as the tags.
					imgs.set(i, value);
				}
			}

			String basiccontent = "";
			// Splits the text at each tag. Text after a piece's marker vp=""> is body text, and
			// the 6 skips that marker. For "hi<img src='a.jpg' vp="">there", "hi" becomes content
			// and the summary, then the HTML for a.jpg, then "there".
			String[] imgsets = mycontent.split("<img");
			// Pairs the n-th marked piece with the n-th source, so the marked tags must not
			// outnumber the sources found.
			int j = 0;
			// Becomes true once the summary has been taken from the first non-empty text piece.
			boolean bl = false;

			for (int i = 0; i < imgsets.length; i++) {
				String tvalue0 = imgsets[i];
				int startIndex = tvalue0.indexOf("vp=\"\">");

				if (startIndex > 0) {
					tvalue0 = tvalue0.substring(startIndex + 6, tvalue0.length());
					basiccontent += imgs.get(j);
					++j;
					if (!tvalue0.equals("")) {
						if (!bl) bl = setSummary(tvalue0);
						basiccontent += "<div class=\"item_content\">" + tvalue0 + "</div>";
					}
				} else if (!tvalue0.equals("")) {
					if (!bl) bl = setSummary(tvalue0);
					basiccontent += "<div class=\"item_content\">" + tvalue0 + "</div>";
				}
			}

			//摘要标记：图片为1，录音为2
			int s = (haspic ? 1 : 0) + (hasvoice ? 2 : 0);
			// A draft with both a picture and a voice gets 3.
			parms.setSummaryMark(s);

			if (parms.getCutoffTime() == null || parms.getCutoffTime().equals("")) {
				Calendar calendar = Calendar.getInstance();
				calendar.add(Calendar.DAY_OF_MONTH, 7);
				// Uses the device's local time zone and a 24-hour clock.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				String strDate = sdf.format(calendar.getTime());
				parms.setCutoffTime(strDate);//默认解答时间是7天后
			}

			basiccontent = "<div class=\"item_box\">" + basiccontent + "</div>";

			item0.setContentType(contentType);
			item0.setContent(basiccontent);
			item0.setParms(parms);

		} catch (Exception e) {
			// Failures reach the caller; getIssues turns them into code -1.
			throw e;
		}

		return JSON.toJSONString(item0);
	}

	//获取正文摘要，取前30个字符
	private boolean setSummary(String content) {
		// Always returns true, which ends summary taking in parseContent; needs parms already set
		// by initContent.
		String Summary = "";
		// The text is cut to 30 characters before <br> and &nbsp; are removed, so the final
		// summary can be shorter than 30.
		Summary = content.length() > 30 ? content.substring(0, 30) : content;
		Summary = Summary.replace("<br>", "");
		Summary = Summary.replace("&nbsp;", "");
		Summary = Summary.trim();
		parms.setSummary(Summary);

		return true;
	}

	private void initContent(String jsonData) {
		// A fresh Parms and a null contentID keep the values of one draft from leaking into the
		// next.
		parms = new Parms();
		contentID = null;
		try {
			JSONObject jdata = JSON.parseObject(jsonData);
			// The input must hold a "data" object with a "parms" object inside; otherwise
			// NullPointerException is thrown and passed up.
			JSONObject alldata = jdata.getJSONObject("data");

			String content = alldata.getString("content");
			String datas = alldata.getJSONObject("parms").getString("partList");
			String iD = alldata.getJSONObject("parms").getString("iD");
			String ID = alldata.getJSONObject("parms").getString("ID");
			// When both are present, ID overrides iD. When both are empty, contentID is null.
			if (iD != null && !iD.equals("")) contentID = iD;
			if (ID != null && !ID.equals("")) contentID = ID;

			String title = alldata.getJSONObject("parms").getString("title");
			// Overwrites the owner that getIssuesPath will use.
			ownerID = alldata.getJSONObject("parms").getString("ownerID");
			ownCorpID = alldata.getJSONObject("parms").getString("ownCorpID");
			parentObjectID = alldata.getJSONObject("parms").getString("parentObjectID");
			type = alldata.getJSONObject("parms").getString("type");
			type = type == null ? "none" : type;
			contentType = alldata.getString("contentType");
			contentType = contentType == null ? "Issue" : contentType;

			parms.setTitle(title);
			parms.setID(contentID);
			parms.setOwnerID(ownerID);
			parms.setOwnCorpID(ownCorpID);
			parms.setParentObjectID(parentObjectID);
			parms.setDateCreated(alldata.getJSONObject("parms").getString("dateCreated"));
			String tempvalue = alldata.getJSONObject("parms").getString("participants");
			// A missing or null value leaves an empty list. Neither list is copied into parms
			// here.
			userList_Participants = (List<User>) JSON.parseObject(tempvalue, new TypeReference<List<User>>() {
			});
			if (userList_Participants == null) userList_Participants = new ArrayList<User>();
			tempvalue = alldata.getJSONObject("parms").getString("solver");
			userList_Solver = (List<User>) JSON.parseObject(tempvalue, new TypeReference<List<User>>() {
			});
			if (userList_Solver == null) userList_Solver = new ArrayList<User>();

			// importance and cutoffTime come from data, not from parms.
			String importance = alldata.getString("importance");
			String CutoffTime = alldata.getString("cutoffTime");
			parms.setCutoffTime(CutoffTime);

			partList = JSON.parseObject(datas, new TypeReference<List<Part>>() {
			});
			if (partList == null) partList = new ArrayList<Part>();

			// An empty string in place of null keeps the split in parseContent from throwing.
			content = content == null ? "" : content;
			importance = (importance == null || importance.equals("")) ? "" : importance;
			mycontent = content;
			parms.setImportance(importance);

			parms.setPartList(partList);
		} catch (Exception e) {
			throw e;
		}
	}


	/**
	 * 如果已经拥有该权限，则直接拍照，否则请求该权限
	 * 拍照权限被授予之后再去拍照
	 */
	private void requestTakePhotoPermissions(String jsondata) {

		// Without the camera permission, only the prompt is shown and jsondata is not kept, so
		// createIssue has to be called again after the user grants.
		if (ActivityCompat.checkSelfPermission(getCurrentActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{Manifest.permission.CAMERA}, PubData.REQUEST_PERMISSON_CAMERA);
		} else {
			doTakePhoto(jsondata);
		}
	}

	private void doTakePhoto(String jsondata) {
		this.imgData = jsondata;
		Intent intent = new Intent(context, CameraActivityForPhoto.class);
		// Started through the React context with PubData.TAKE_PHOTO_CODE as the request code.
		context.startActivityForResult(intent, PubData.TAKE_PHOTO_CODE, null);
	}

	/**
	 * 声音对话框弹出
	 */
	public void showVoiceDialog(String jsondata) {

		try {

			Activity ca = getCurrentActivity();
			int r = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
			if (r != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(ca,
						new String[]{Manifest.permission.RECORD_AUDIO}, PubData.REQUEST_PERMISSON_SORAGE);
				// No dialog is shown in this call; createIssue must be called again after the user
				// grants.
				return;
			}

			if (ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
					== PackageManager.PERMISSION_GRANTED) {
				pd = voiceDialogActivity.newInstance(PubData.DefDir_DRAFT, 300);
				// The dialog reports to Ok and Cancel on this module and records through the
				// shared vm.
				pd.setListener(this);
				pd.vm = vm;
				pd.jsondata = jsondata;
				pd.show(ca.getFragmentManager(), context.getString(R.string.voice_start));
			}

		} catch (Exception e) {
			// Any failure is shown only as a short toast.
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}


	//voicedialog的接口实现
	@Override
	public void Ok() {

		// Stops the recorder before its count and file are read.
		vm.stop();
		// A count below 2 is rejected with a toast and nothing is created.
		if (vm.Count >= 2) {
			String mp3path = vm.recordFile.getAbsolutePath();
			// vm.data must be JSON containing a "parms" object.
			JSONObject jdata = JSON.parseObject(vm.data);
			JSONObject jparse = jdata.getJSONObject("parms");
			List<ContentItem> list = new ArrayList<>();
			ContentItem ci = new ContentItem("audio", mp3path);
			ci.time = vm.Count;
			list.add(ci);
			// The recording is stored in parms.content as a JSON list with one "audio" item.
			jparse.put("content", JSON.toJSONString(list));
			// A null callback here means openRichEditer clears the stored callback. If vm.data is
			// the JSON passed to the dialog, its type is already "none", so the editor opens.
			createIssue(JSON.toJSONString(jdata), null);//以录音内容继续创建问题
		} else {
			Toast.makeText(context,
					context.getResources().getString(R.string.voice_TooShort),
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void Cancel() {
		// Stops recording and deletes any recorded file, so nothing is left behind.
		vm.stop();
		if (vm.recordFile != null) {
			vm.recordFile.delete();
		}
	}
}
