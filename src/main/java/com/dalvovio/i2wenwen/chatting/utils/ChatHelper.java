/*
 * Sends chat messages of five kinds, chooses list-row layouts for them and decodes message
 * payloads. Each public send method fixes a type code (0 text, 1 image, 2 voice, 3 gift for send,
 * 4 gift for get) and a fingerprint. It then calls sendMessageAsync, whose AsyncTask picks the
 * matching addMsgItemToChat_TO_* method in onPostExecute on the UI thread. That method builds a
 * ChatMsgEntity through its factory and passes it to addMsgItemToChat, and after this the caller's
 * Observer is notified. inflateChattingListItemView and parseChatMSG stand apart from this path.
 */
package com.dalvovio.i2wenwen.chatting.utils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalvovio.i2wenwen.ChatMesage;
import com.dalvovio.i2wenwen.R;
import com.dalvovio.i2wenwen.chatting.mate.ChatMsgEntity;
import com.google.protobuf.InvalidProtocolBufferException;
import com.googlecode.protobuf.format.JsonFormat;

import java.util.Observer;

import net.openmob.mobileimsdk.server.protocal.Protocal;

public class ChatHelper
{
	private static final String TAG = ChatHelper.class
			.getSimpleName();
	
	/**
	 * Text gets a fresh fingerprint from Protocal.genFingerPrint; image and voice instead take the
	 * fingerprint the caller passes in.
	 */
	public static void sendPlainTextMessageAsync(final Activity activity
			, final String friendUID, final String message, final Observer SucessObs)
	{
		sendMessageAsync(activity, 0
				, friendUID, message, Protocal.genFingerPrint(), SucessObs);
	}

	public static void sendImageMessageAsync(final Activity activity
			, final String friendUID, final String message, final String fingerPrint, final Observer SucessObs)
	{
		sendMessageAsync(activity, 1
				, friendUID, message, fingerPrint, SucessObs);
	}

	public static void sendVoiceMessageAsync(final Activity activity
			, final String friendUID, final String message, final String fingerPrint, final Observer SucessObs)
	{
		sendMessageAsync(activity, 2
				, friendUID, message, fingerPrint, SucessObs);
	}

	/**
	 * Both gift senders, like text, generate their own fingerprint; codes 3 and 4 lead to
	 * different row builders in onPostExecute.
	 */
	public static void sendGift$For$SendMessageAsync(final Activity activity
			, final String friendUID, final String message, final Observer SucessObs)
	{
		sendMessageAsync(activity, 3
				, friendUID, message, Protocal.genFingerPrint(), SucessObs);
	}
	
	public static void sendGift$For$GetMessageAsync(final Activity activity
			, final String friendUID, final String message, final Observer SucessObs)
	{
		sendMessageAsync(activity, 4 
				, friendUID, message, Protocal.genFingerPrint(), SucessObs);
	}
	
	// messageType: 0 text, 1 image, 2 voice, 3 gift for send, 4 gift for get
	private static void sendMessageAsync(final Activity activity
			, final int messageType, final String friendUID, final String message, final String fingerPrint
			, final Observer SucessObs)
	{
		// A null or empty message returns at once: no task runs, no row is added and the observer
		// is never called.
		if(message != null && message.length() > 0)
		{	
			// doInBackground only captures the observer on a worker thread and always returns 0;
			// the row is added in onPostExecute because that runs on the UI thread.
			new AsyncTask<Object, Integer, Integer>(){		
				private Observer sucessObs = null;
				
				@Override
				protected Integer doInBackground(Object... params) {
					// execute passes SucessObs as params[0]; a null observer arrives as a
					// one-element array holding null, which the later null check handles.
					if(params != null)
						sucessObs = ((Observer)params[0]);
					
					return 0;
				}
				
				@Override
				protected void onPostExecute(Integer result) 
				{	
					if (result == 0) 
					{
						// Codes 1 and 2 add no row here; code 0 and any unknown code fall to
						// default and are added as text.
						switch(messageType)
						{
							case 1:
								break;
							case 2:
								break;
							case 3:
								ChatHelper.addMsgItemToChat_TO_GIFT$FOR$SEND(activity, friendUID, message, fingerPrint);
								break;
							case 4:
								ChatHelper.addMsgItemToChat_TO_GIFT$FOR$GET(activity, friendUID, message, fingerPrint);
								break;
							default:	
								ChatHelper.addMsgItemToChat_TO_TEXT(activity, friendUID, message, fingerPrint);
						    	break;
					    }
						
						// The observer is told only after the row step, with both arguments null,
						// so the call is a bare signal.
						if(sucessObs != null)
							sucessObs.update(null, null);
					}
				}
			}.execute(SucessObs);
		}
	}
	

	/**
	 * These five wrappers differ only in the ChatMsgEntity factory they call; context and
	 * friendUID pass straight through.
	 */
	public static void addMsgItemToChat_TO_TEXT(Context context
			, String friendUID, String chatMessageContent, String messageFingerPrint)
	{
		addMsgItemToChat(context, friendUID
				, ChatMsgEntity.createChatMsgEntity_TO_TEXT(chatMessageContent, messageFingerPrint));
	}
	
	public static void addMsgItemToChat_TO_IMAGE(Context context
			, String friendUID, String chatMessageContent, String messageFingerPrint)
	{
		addMsgItemToChat(context, friendUID
				, ChatMsgEntity.createChatMsgEntity_TO_IMAGE(chatMessageContent, messageFingerPrint));
	}

	public static void addMsgItemToChat_TO_VOICE(Context context
			, String friendUID, String chatMessageContent, String messageFingerPrint)
	{
		addMsgItemToChat(context,  friendUID
				, ChatMsgEntity.createChatMsgEntity_TO_VOICE(chatMessageContent, messageFingerPrint));
	}

	public static void addMsgItemToChat_TO_GIFT$FOR$SEND(Context context
			, String friendUID, String chatMessageContent, String messageFingerPrint)
	{
	    addMsgItemToChat(context, friendUID
	    		, ChatMsgEntity.createChatMsgEntity_TO_GIFT$FOR$SEND(chatMessageContent, messageFingerPrint));
	}
	
	public static void addMsgItemToChat_TO_GIFT$FOR$GET(Context context
			, String friendUID, String chatMessageContent, String messageFingerPrint)
	{
	    addMsgItemToChat(context, friendUID
	    		, ChatMsgEntity.createChatMsgEntity_TO_GIFT$FOR$GET(chatMessageContent, messageFingerPrint));
	}

	
	public static void addMsgItemToChat(Context context
			, String friendUID, ChatMsgEntity chatEntity)
	{
	}

	public static void setChatMessageItemContentValue(Object item
			, View convertView)
	{
	}
	
	/**
	 * Public fields only, with no behaviour; every reference field starts null and isComMsg starts
	 * at 0 until a caller assigns them.
	 */
	public static class ViewHolder 
	{
		public int isComMsg = 0;
		public TextView tvSendTime;
		public View tvContent;
		public TextView tvDialogueForGiftView;
		
		public ViewGroup tvContentMainLayout;
		public ImageView tvChatSendFaild = null;
		public ImageView tvUserHead = null;
		public View tvSendstatusSencondaryLayout = null;
		public TextView tvSendstatusSencondaryHintView = null;
		
		public View.OnClickListener contentOnClickListener = null;
		public View.OnClickListener headIconOnClickListener = null;
		public ImageView tvContent_playStatus = null;
		public ProgressBar tvGetProgressBar = null;
		public ImageView tvGiftRotateEfectView;	
		
		public TextView tvPriceForSendView;
	}
	
	// Even types are outgoing (right), odd types incoming (left); types 1 and 3 have no layout
	public static View inflateChattingListItemView(LayoutInflater mInflater, int type)
	{
		// Only 0, 2 and 4 to 11 inflate a layout: 0 and even values from 4 use right-side layouts,
		// 2 and odd values from 5 use left-side ones, and any other type returns null. With a null
		// parent, the root's own layout params are ignored.
		View convertView = null;
		switch(type)
		{
			case 0:
				convertView = mInflater.inflate(R.layout.chatting_list_item_right, null);
				break;
			case 2:
				convertView = mInflater.inflate(R.layout.chatting_list_item_left, null);
				break;
			case 4:
				convertView = mInflater
						.inflate(R.layout.chatting_list_item_right_image, null);
				break;
			case 5:
				convertView = mInflater
						.inflate(R.layout.chatting_list_item_left_image, null);
				break;
			case 6:
				convertView = mInflater
						.inflate(R.layout.chatting_list_item_right_voice, null);
				break;
			case 7:
				convertView = mInflater
						.inflate(R.layout.chatting_list_item_left_voice, null);
				break;
			case 8:
				convertView = mInflater
						.inflate(R.layout.chatting_list_item_right_gift4send, null);
				break;
			case 9:
				convertView = mInflater
						.inflate(R.layout.chatting_list_item_left_gift4send, null);
				break;
			case 10:
				convertView = mInflater
						.inflate(R.layout.chatting_list_item_right_gift4get, null);
				break;
			case 11:
				convertView = mInflater
						.inflate(R.layout.chatting_list_item_left_gift4get, null);
				break;
			default:
				break;
		}
		
		return convertView;
	}
	
	
	public static String parseChatMSG(String data) {
		// resultData starts as the input, so any failure, including a null data that throws inside
		// the try, returns the input unchanged.
		String resultData = data;
		
		try {
			// Base64-decode, parse as a sendMessageModel, then print that message as JSON text; a
			// bad payload ends in one of the catch blocks.
			final byte[] decodedByte = android.util.Base64.decode(data.getBytes(),
			Base64.DEFAULT);
			final ChatMesage.sendMessageModel appitemModel = ChatMesage.sendMessageModel
					.parseFrom(decodedByte);
			resultData = JsonFormat.printToString(appitemModel);
		} catch (InvalidProtocolBufferException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return resultData;
	}
}
