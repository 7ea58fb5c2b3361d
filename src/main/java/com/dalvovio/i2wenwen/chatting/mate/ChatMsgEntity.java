/*
 * Holds one chat message for display: sender name, a time string, generic content and an int type
 * code from MsgType, plus send, secondary-processing and download state. The static factories
 * build entities with String content and fix the code by direction and kind. Outgoing ones are
 * named "我", stamped with ToolKits.getTime() and tagged with a fingerprint through the chaining
 * setter, while incoming ones take the sender and an optional time. Send and secondary status are
 * plain int fields changed by setters after creation. Download state lives in a nested mutable
 * object that callers update in place.
 */
package com.dalvovio.i2wenwen.chatting.mate;

import com.dalvovio.i2wenwen.chatting.utils.ToolKits;

/**
 * 即时通讯聊天消息实体类。</br>
 * 该类定义了通用的新消息数据封装格式。
 * 
 * @param <T>
 *            新消息中的内容数据，
 *            可以是文本内容，也可以是"语音"/"图片"等内容的文件名或路径。
 */
public class ChatMsgEntity<T> {
	/**
	 * Codes stored in the entity's type field. Outgoing codes are all even. Apart from text
	 * (toText 0, comeText 2), each incoming code is its outgoing code plus one, e.g. toImage 4 and
	 * comeImage 5. Every value must stay distinct, because a single int carries both kind and
	 * direction.
	 */
	public static class MsgType {
		/** 发出消息类型 */
		public static final int toText = 0;
		public static final int toImage = 4;
		public static final int toVoice = 6;
		public static final int toVideo = 18;
		public static final int toDoc = 14;
		public static final int toFile = 16;
		public static final int toGif = 12;
		/** 礼物消息：送出 / 请求 */
		public static final int toGiftForSend = 8;
		public static final int toGiftForGet = 10;

		/** 收到消息类型 */
		public static final int comeText = 2;
		public static final int comeImage = 5;
		public static final int comeVoice = 7;
		public static final int comeVideo = 19;
		public static final int comeDoc = 15;
		public static final int comeFile = 17;
		public static final int comeGif = 13;
		public static final int comeGiftForSend = 9;
		public static final int comeGiftForGet = 11;

	}

	/** 发送状态 */
	public interface SendStatus {
		/**
		 * Default sendStatus of every new entity, so a message counts as sending until a setter
		 * changes it; the incoming factories never change it either.
		 */
		int sending = 0;// 发送中
		int beReceived = 1;// 对方已收到
		int sendFaild = 2;// 发送失败
	}

	/** 第二发送状态的处理结果回调 */
	public interface SendStatusSecondaryResult {
		/**
		 * Each of the three callbacks matches the SendStatusSecondary value of the same name:
		 * processing, processOk and processFaild.
		 */
		public void processing();

		public void processOk();

		public void processFaild();
	}

	/** 发送状态二 */
	public interface SendStatusSecondary {
		/**
		 * none is the default for every entity; only the outgoing image and voice factories start
		 * at pending.
		 */
		int none = 0;// 默认（无状态）
		int pending = 1;// 等待中
		int processing = 2;// 处理中
		int processOk = 3;// 处理完成
		int processFaild = 4;// 处理失败
	}

	/** 下载状态 */
	public static class DownloadStatus {
		/** 默认 */
		public static final int NONE = 0;
		/** 下载中 */
		public static final int PROCESSING = 1;
		/** 下载完成 */
		public static final int PROCESS_OK = 2;
		/** 下载失败 */
		public static final int PROCESS_FAILD = 3;

		/** 当前下载状态 */
		private int status = NONE;
		/** 当前下载进度 */
		private int progress = 0;

		public int getStatus() {
			return this.status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public int getProgress() {
			return this.progress;
		}

		/**
		 * Stores the value as given; no range is checked, and status is not changed alongside it.
		 */
		public void setProgress(int progress) {
			this.progress = progress;
		}
	}

	/** 消息类型 */
	private int isComMeg = 0;
	/** 消息指纹，用于消息标识 */
	private String fingerPrintOfProtocal = null;

	/**
	 * name is "我" for entities built by the outgoing factories and the caller's from_user for
	 * incoming ones; date is kept as a string and never parsed here.
	 */
	private String name;// 消息来自
	private String date;// 消息日期
	/**
	 * Content of type T; every factory here fills it with a String, such as the text itself or a
	 * voice or image name.
	 */
	private T text;// 消息内容
	/** 发送状态 */
	private int sendStatus = SendStatus.sending;
	/** 第二发送状态 */
	private int sendStatusSecondary = SendStatusSecondary.none;
	/** 默认没有下载状态 */
	private DownloadStatus downloadStatus = new DownloadStatus();

	/**
	 * BBS动态消息中相关用户的uid。
	 */
	private String uidForBBSCome = null;
	/**
	 * BBS动态消息中相关用户的头像文件名，界面显示时直接读取本属性作为头像文件名。
	 */
	private String userAvatarFileNameForBBSCome = null;

	/**
	 * Leaves type at 0 (toText), name, date and text null, sendStatus sending and secondary status
	 * none.
	 */
	public ChatMsgEntity() {
	}

	public ChatMsgEntity(String name, String date, T text, int isComMsg,
			int sendStatusSecondary) {
		super();
		this.name = name;
		this.date = date;
		this.text = text;
		this.isComMeg = isComMsg;
		this.sendStatusSecondary = sendStatusSecondary;
	}

	public ChatMsgEntity(String name, String date, T text, int isComMeg) {
		// Delegates with SendStatusSecondary.none, so only callers of the five-argument form can
		// start a message in another secondary state.
		this(name, date, text, isComMeg, SendStatusSecondary.none);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public T getText() {
		return text;
	}

	public void setText(T text) {
		this.text = text;
	}

	/**
	 * Returns the MsgType code held in isComMeg; getter and setter use the MsgType name, not the
	 * field's.
	 */
	public int getMsgType() {
		return isComMeg;
	}

	public void setMsgType(int isComMsg) {
		this.isComMeg = isComMsg;
	}

	public String getFingerPrintOfProtocal() {
		return fingerPrintOfProtocal;
	}

	/**
	 * Returns this rather than void so the factories can chain it onto the constructor call and
	 * return the tagged entity in one expression.
	 */
	public ChatMsgEntity<T> setFingerPrintOfProtocal(
			String fingerPrintOfProtocal) {
		this.fingerPrintOfProtocal = fingerPrintOfProtocal;
		return this;
	}

	public int getSendStatus() {
		return sendStatus;
	}

	public void setSendStatus(int sendStatus) {
		this.sendStatus = sendStatus;
	}

	public int getSendStatusSecondary() {
		return sendStatusSecondary;
	}

	public void setSendStatusSecondary(int sendStatusSecondary) {
		this.sendStatusSecondary = sendStatusSecondary;
	}

	/**
	 * There is no setter, so callers always get this entity's own instance and change its status
	 * and progress through it.
	 */
	public DownloadStatus getDownloadStatus() {
		return downloadStatus;
	}

	public String getUidForBBSCome() {
		return uidForBBSCome;
	}

	/**
	 * 设置uidForBBSCome属性。
	 */
	public void setUidForBBSCome(String uidForBBSCome) {
		this.uidForBBSCome = uidForBBSCome;
	}

	public String getUserAvatarFileNameForBBSCome() {
		return userAvatarFileNameForBBSCome;
	}

	/**
	 * 设置userAvatarFileNameForBBSCome属性。
	 */
	public void setUserAvatarFileNameForBBSCome(
			String userAvatarFileNameForBBSCome) {
		this.userAvatarFileNameForBBSCome = userAvatarFileNameForBBSCome;
	}

	/**
	 * 聊天消息：我发出的文字消息的工厂方法。
	 * 
	 * @param chatMessage
	 *            文本消息内容
	 * @param mFingerPrint
	 *            用于本地消息标识用
	 */
	public static ChatMsgEntity createChatMsgEntity_TO_TEXT(String chatMessage,
			String mFingerPrint) {
		// Literal 0 equals MsgType.toText; the four-argument constructor leaves secondary status
		// at none, unlike the image and voice factories.
		return new ChatMsgEntity<String>("我", ToolKits.getTime(), chatMessage, 0)
				.setFingerPrintOfProtocal(mFingerPrint);
	}

	/**
	 * 聊天消息：我发出的图片消息的工厂方法。
	 * 
	 * @param chatMessage
	 *            图片消息内容
	 * @param mFingerPrint
	 *            用于本地消息标识用
	 */
	public static ChatMsgEntity createChatMsgEntity_TO_IMAGE(
			String chatMessage, String mFingerPrint) {
		// Secondary status starts at pending while sendStatus is still sending, so image messages
		// carry a second stage tracked apart from delivery.
		return new ChatMsgEntity<String>("我", ToolKits.getTime(), chatMessage,
				MsgType.toImage, SendStatusSecondary.pending)
				.setFingerPrintOfProtocal(mFingerPrint);
	}

	/**
	 * 聊天消息：我发出的语音消息的工厂方法。
	 * 
	 * @param chatMessage
	 *            语音消息内容
	 * @param mFingerPrint
	 *            用于本地消息标识用
	 */
	public static ChatMsgEntity createChatMsgEntity_TO_VOICE(
			String chatMessage, String mFingerPrint) {
		return new ChatMsgEntity<String>("我", ToolKits.getTime(), chatMessage,
				MsgType.toVoice, SendStatusSecondary.pending)
				.setFingerPrintOfProtocal(mFingerPrint);
	}

	/**
	 * 聊天消息：我送出"礼物"消息的工厂方法。
	 * 
	 * @param chatMessage
	 *            礼物消息内容
	 * @param mFingerPrint
	 *            用于本地消息标识用
	 */
	public static ChatMsgEntity createChatMsgEntity_TO_GIFT$FOR$SEND(
			String chatMessage, String mFingerPrint) {
		// Gift messages use the four-argument constructor, so secondary status stays none, as for
		// text.
		return new ChatMsgEntity<String>("我", ToolKits.getTime(), chatMessage,
				MsgType.toGiftForSend).setFingerPrintOfProtocal(mFingerPrint);
	}

	/**
	 * 聊天消息：我请求"礼物"消息的工厂方法。
	 * 
	 * @param chatMessage
	 *            礼物消息内容
	 * @param mFingerPrint
	 *            用于本地消息标识用
	 */
	public static ChatMsgEntity createChatMsgEntity_TO_GIFT$FOR$GET(
			String chatMessage, String mFingerPrint) {
		return new ChatMsgEntity<String>("我", ToolKits.getTime(), chatMessage,
				MsgType.toGiftForGet).setFingerPrintOfProtocal(mFingerPrint);
	}

	/**
	 * 聊天消息：来自对方文字消息的工厂方法。
	 * 
	 * @param chatMessage
	 *            文本消息内容
	 * @param date
	 *            字符串，消息时间，为null时取当前时间
	 */
	public static ChatMsgEntity createChatMsgEntity_COME_TEXT(String from_user,
			String chatMessage, String date) {
		// A null date falls back to ToolKits.getTime(); any non-null value is stored unchanged.
		return new ChatMsgEntity<String>(from_user, date == null ? ToolKits
				.getTime() : date, chatMessage, MsgType.comeText);
	}

	/**
	 * 聊天消息：来自对方文字消息的工厂方法。
	 * 
	 * @param chatMessage
	 *            文本消息内容
	 */
	public static ChatMsgEntity createChatMsgEntity_COME_TEXT(String from_user,
			String chatMessage) {
		// Behaves like the three-argument overload called with a null date: the time always comes
		// from ToolKits.getTime().
		return new ChatMsgEntity<String>(from_user, ToolKits.getTime(),
				chatMessage, MsgType.comeText);
	}

	/**
	 * 聊天消息：来自对方图片消息的工厂方法。
	 * 
	 * @param chatMessage
	 *            图片消息内容
	 * @param date
	 *            字符串，消息时间，为null时取当前时间
	 */
	public static ChatMsgEntity createChatMsgEntity_COME_IMAGE(
			String from_user, String chatMessage, String date) {
		return new ChatMsgEntity<String>(from_user, date == null ? ToolKits
				.getTime() : date, chatMessage, MsgType.comeImage);
	}

	/**
	 * 聊天消息：来自对方图片消息的工厂方法。
	 * 
	 * @param chatMessage
	 *            图片消息内容
	 */
	public static ChatMsgEntity createChatMsgEntity_COME_IMAGE(
			String from_user, String chatMessage) {
		return new ChatMsgEntity<String>(from_user, ToolKits.getTime(),
				chatMessage, MsgType.comeImage);
	}

	/**
	 * 聊天消息：来自对方语音消息的工厂方法。
	 * 
	 * @param chatMessage
	 *            语音消息内容
	 * @param date
	 *            字符串，消息时间，为null时取当前时间
	 */
	public static ChatMsgEntity createChatMsgEntity_COME_VOICE(
			String from_user, String chatMessage, String date) {
		return new ChatMsgEntity<String>(from_user, date == null ? ToolKits
				.getTime() : date, chatMessage, MsgType.comeVoice);
	}

	/**
	 * 聊天消息：来自对方语音消息的工厂方法。
	 * 
	 * @param chatMessage
	 *            语音消息内容
	 */
	public static ChatMsgEntity createChatMsgEntity_COME_VOICE(
			String from_user, String chatMessage) {
		return new ChatMsgEntity<String>(from_user, ToolKits.getTime(),
				chatMessage, MsgType.comeVoice);
	}

	/**
	 * 聊天消息：来自对方"送礼物"消息的工厂方法。
	 * 
	 * @param chatMessage
	 *            礼物消息内容
	 * @param date
	 *            字符串，消息时间，为null时取当前时间
	 */
	public static ChatMsgEntity createChatMsgEntity_COME_GIFT$FOR$SEND(
			String from_user, String chatMessage, String date) {
		return new ChatMsgEntity<String>(from_user, date == null ? ToolKits
				.getTime() : date, chatMessage, MsgType.comeGiftForSend);
	}

	/**
	 * 聊天消息：来自对方"送礼物"消息的工厂方法。
	 * 
	 * @param chatMessage
	 *            礼物消息内容
	 */
	public static ChatMsgEntity createChatMsgEntity_COME_GIFT$FOR$SEND(
			String from_user, String chatMessage) {
		return new ChatMsgEntity<String>(from_user, ToolKits.getTime(),
				chatMessage, MsgType.comeGiftForSend);
	}

	/**
	 * 聊天消息：来自对方"获得礼物"消息的工厂方法。
	 * 
	 * @param chatMessage
	 *            礼物消息内容
	 * @param date
	 *            字符串，消息时间，为null时取当前时间
	 */
	public static ChatMsgEntity createChatMsgEntity_COME_GIFT$FOR$GET(
			String from_user, String chatMessage, String date) {
		// Same pattern as the other incoming factories, differing only in the comeGiftForGet code.
		return new ChatMsgEntity<String>(from_user, date == null ? ToolKits
				.getTime() : date, chatMessage, MsgType.comeGiftForGet);
	}

	/**
	 * 聊天消息：来自对方"获得礼物"消息的工厂方法。
	 * 
	 * @param chatMessage
	 *            礼物消息内容
	 */
	public static ChatMsgEntity createChatMsgEntity_COME_GIFT$FOR$GET(
			String from_user, String chatMessage) {
		// Like every factory here it returns the raw ChatMsgEntity type, so callers reading
		// getText() get an Object and must cast it to String.
		return new ChatMsgEntity<String>(from_user, ToolKits.getTime(),
				chatMessage, MsgType.comeGiftForGet);
	}
}// end class
