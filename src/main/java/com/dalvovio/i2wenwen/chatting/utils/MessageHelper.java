package com.dalvovio.i2wenwen.chatting.utils;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.renvovan.rainbowchat.common.dto.AddFriendRequestMeta;
import com.renvovan.rainbowchat.common.dto.ProcessFriendRequestMeta;
import com.renvovan.rainbowchat.common.dto.TextMessage;
import com.renvovan.rainbowchat.http.logic.dto.RosterElementEntity;

import net.openmob.mobileimsdk.android.core.LocalUDPDataSender;
import net.openmob.mobileimsdk.server.protocal.Protocal;

/**
 * Static helpers for chat traffic. Every send path ends in the six-argument sendMessageImpl. The
 * parse methods log or return the raw content, or turn it into a RosterElementEntity.
 */
public class MessageHelper
{
	private static final String TAG = "MessageHelper";
	
	/**
	 * 发送消息的接口实现。
	 * 
	 * @param context 上下文对象
	 * @param toUserId 要发给谁的用户ID，发给服务端时为"0"
	 * @param dataContent 发送的消息内容
	 * @param QoS 是否需要QoS支持
	 * @param typeu 消息类型
	 * @return sendCommonData的返回码；消息内容为空或发送器不可用时返回0
	 */
	public static int sendMessageImpl(Context context, String toUserId, String dataContent, boolean QoS, int typeu)
	{
		// Stays null when QoS is false, so only QoS sends carry a fingerprint.
		String fingerPrint = null;
		// 生成指纹标识，以供QoS机制使用
		if(QoS)
		{
			// A new fingerprint is made on every call. To send the same message again with the
			// same fingerprint, use the overload that takes fp.
			fingerPrint = Protocal.genFingerPrint();
		}
		
		return sendMessageImpl(context, toUserId, dataContent, QoS, fingerPrint, typeu);
	}
	
	/**
	 * 发送消息的接口实现。
	 * 
	 * @param context 上下文对象
	 * @param toUserId 要发给谁的用户ID，发给服务端时为"0"
	 * @param dataContent 发送的消息内容
	 * @param QoS 是否需要QoS支持
	 * @param fp 消息的指纹标识
	 * @param typeu 消息类型
	 * @return sendCommonData的返回码；消息内容为空或发送器不可用时返回0
	 */
	public static int sendMessageImpl(Context context, String toUserId, String dataContent, boolean QoS, String fp, int typeu)
	{
		// Stays 0 when the content is null or empty, or when no sender instance is available.
		int code = 0;
		// An empty string is rejected the same way as null. Nothing is sent and only a warning is
		// logged.
		if(dataContent != null && dataContent.length() > 0)
		{
			LocalUDPDataSender localUDPSender = LocalUDPDataSender.getInstance(context);
			// No warning is logged on this path, unlike the empty-content path.
			if(localUDPSender != null)
			{
				// sendCommonData takes the content first and the target second, the reverse of
				// this method's parameter order.
				code = localUDPSender.sendCommonData(dataContent , toUserId, QoS, fp, typeu);
			}
		}
		else
		{
			Log.w(TAG, "message为null或length<=0，请检查参数.");
		}
		
		return code;
	}

	/**
	 * 解析接收到的服务端发过来的加好友被拒信息。
	 * 
	 * @param dataContent 服务端发过来的数据
	 * @return 解析出的好友信息
	 */
	public static RosterElementEntity parseProcessAdd$Friend$Req_SERVER$TO$A_REJECT_RESULTMessage(String dataContent)
	{
		// Null or empty input makes Gson return null. Malformed JSON throws JsonSyntaxException,
		// which is not caught here.
		System.out.println("!!!!!!收到服务端发过来的好加友被拒信息：" + dataContent);
		Gson gson = new Gson();
		RosterElementEntity result = gson.fromJson(dataContent, RosterElementEntity.class);
		return result;
	}
	
	/**
	 * 解析接收到的服务端发过来的新好友信息。
	 * 
	 * @param dataContent 服务端发过来的数据（RosterElementEntity的JSON）
	 * @return 解析出的好友信息
	 */
	public static RosterElementEntity parseProcessAdd$Friend$Req_friend$Info$Server$To$ClientMessage(String dataContent)
	{
		// Same parsing as the reject handler above; only the log text differs.
		System.out.println("!!!!!!收到服务端发过来的新好友信息：" + dataContent);
		Gson gson = new Gson();
		RosterElementEntity result = gson.fromJson(dataContent, RosterElementEntity.class);
		return result;
	}
	
	/**
	 * 解析服务端转发过来的加好友请求信息。
	 * 
	 * @param dataContent 服务端转发过来的数据（RosterElementEntity的JSON）
	 * @return 解析出的请求方信息
	 */
	public static RosterElementEntity parseAddFriendRequestInfo_server$to$b(String dataContent)
	{
		// Same parsing as the two handlers above; only the log text differs.
		System.out.println("!!!!!!收到服务端转发的加好友请求：" + dataContent);
		Gson gson = new Gson();
		RosterElementEntity result = gson.fromJson(dataContent, RosterElementEntity.class);
		return result;
	}
	
	/**
	 * 用户上线通知。
	 * 
	 * @param dataContent 通知内容，仅用于日志输出
	 * @param dwUserid 上线好友的用户id
	 * @return 返回好友的用户id，即dwUserid
	 */
	public static String pareseRecieveOnlineNotivication(String dataContent, String dwUserid)
	{
		// dataContent is only printed. The returned id is the caller's own argument, unchanged.
		System.out.println("!!!!!!!!!!!!》》收到用户" + dwUserid + "的上线通知！dwUserid=？" + dataContent);
		return dwUserid;
	}
	
	/**
	 * 用户下线通知。
	 * 
	 * @param dataContent 通知内容，仅用于日志输出
	 * @param dwUserid 下线好友的用户id
	 * @return 返回好友的用户id，即dwUserid
	 */
	public static String pareseRecieveOfflineNotivication(String dataContent, String dwUserid)
	{
		// Mirrors the online handler; only the log text differs.
		System.out.println("!!!!!!!!!!!!《《收到用户" + dwUserid + "的下线通知！dwUserid=？" + dataContent);
		return dwUserid;
	}
	
	/**
	 * 发送聊天消息的接口实现。
	 * 
	 * @param context 上下文对象
	 * @param toUserId 要发给谁的用户ID
	 * @param message 要发送的聊天文本消息
	 * @param fp 此消息的指纹标识
	 * @return sendCommonData的返回码
	 */
	public static int sendChatMessage(Context context, String toUserId, TextMessage message, String fp)
	{
		Gson g = new Gson();
		// The caller supplies fp here, so the same message can be sent again under the same
		// fingerprint. A null message serialises to the text null, which passes the empty check.
		return sendMessageImpl(context, toUserId, g.toJson(message), true, fp, 3);
	}
	
	/**
	 * 把加好友请求转成JSON后发给服务器。
	 * 
	 * @param context 上下文对象
	 * @param afrm 加好友请求元信息
	 * @return sendCommonData的返回码
	 */
	public static int sendAddFriendRequestToServerMessage(Context context, AddFriendRequestMeta afrm)
	{
		// 将添加好友请求转成JSON格式的字符串
		Gson gson = new Gson();
		String afrmJSON = gson.toJson(afrm);
		// 以QoS方式发给服务器（toUserId为"0"）
		return sendMessageImpl(context, "0", afrmJSON, true, 5);
	}
	
	/**
	 * 发送同意加好友请求的消息到服务器。
	 * 
	 * @param context 上下文对象
	 * @param prfm 加好友请求响应元信息
	 * @return sendCommonData的返回码
	 */
	public static int sendProcessAdd$Friend$Req_B$To$Server_AGREEMessage(Context context, ProcessFriendRequestMeta prfm)
	{
		// 将同意加好友的响应信息转成JSON格式的字符串
		Gson gson = new Gson();
		// Differs from the reject sender only in type code 8 instead of 9.
		String prfmJSON = gson.toJson(prfm);
		// 以QoS方式发给服务器（toUserId为"0"）
		return sendMessageImpl(context, "0", prfmJSON, true, 8);
	}
	
	/**
	 * 发送拒绝加好友请求的消息到服务器。
	 * 
	 * @param context 上下文对象
	 * @param prfm 加好友请求响应元信息
	 * @return sendCommonData的返回码
	 */
	public static int sendProcessAdd$Friend$Req_B$To$Server_REJECTMessage(Context context, ProcessFriendRequestMeta prfm)
	{
		// 将拒绝加好友的响应信息转成JSON格式的字符串
		Gson gson = new Gson();
		// Differs from the agree sender only in type code 9 instead of 8.
		String prfmJSON = gson.toJson(prfm);
		// 以QoS方式发给服务器（toUserId为"0"）
		return sendMessageImpl(context, "0", prfmJSON, true, 9);
	}
	
	/**
	 * 发送音视频请求消息。
	 * 
	 * @param context 上下文对象
	 * @param dwUserid 接收方的用户id
	 * @param dataContent 此消息的内容
	 * @return sendCommonData的返回码
	 */
	public static int sendVideoAndVoiceRequest$Requestting_from$a(Context context, String dwUserid, String dataContent)
	{
		// The audio and video senders pass dataContent unchanged and differ only in type code (14
		// to 20). Each one generates a new fingerprint.
		return sendMessageImpl(context, dwUserid, dataContent, true/* QoS */, 17);
	}
	
	/**
	 * 发送取消音视频请求的消息。
	 * 
	 * @param context 上下文对象
	 * @param dwUserid 接收方的用户id
	 * @param dataContent 此消息的内容
	 * @return sendCommonData的返回码
	 */
	public static int sendVideoAndVoiceRequest$Abort_from$a(Context context, String dwUserid, String dataContent)
	{
		return sendMessageImpl(context, dwUserid, dataContent, true/* QoS */, 18);
	}
	
	/**
	 * 发送接受音视频请求的消息。
	 * 
	 * @param context 上下文对象
	 * @param dwUserid 接收方的用户id
	 * @param dataContent 此消息的内容
	 * @return sendCommonData的返回码
	 */
	public static int sendVideoAndVoiceRequest$Accept_to$a(Context context, String dwUserid, String dataContent)
	{
		return sendMessageImpl(context, dwUserid, dataContent, true/* QoS */, 19);
	}
	
	/**
	 * 发送拒绝音视频请求的消息。
	 * 
	 * @param context 上下文对象
	 * @param dwUserid 接收方的用户id
	 * @param dataContent 此消息的内容
	 * @return sendCommonData的返回码
	 */
	public static int sendVideoAndVoiceRequest$Reject_to$a(Context context, String dwUserid, String dataContent)
	{
		return sendMessageImpl(context, dwUserid, dataContent, true/* QoS */, 20);
	}
	
	/**
	 * 发送结束音视频聊天的消息。
	 * 
	 * @param context 上下文对象
	 * @param dwUserid 接收方的用户id
	 * @param dataContent 此消息的内容
	 * @return sendCommonData的返回码
	 */
	public static int sendVideoAndVoice$EndChatting_from$a(Context context, String dwUserid, String dataContent)
	{
		return sendMessageImpl(context, dwUserid, dataContent, true/* QoS */, 14);
	}
	
	/**
	 * 发送从音视频切换为纯音频的消息。
	 * 
	 * @param context 上下文对象
	 * @param dwUserid 接收方的用户id
	 * @param dataContent 此消息的内容
	 * @return sendCommonData的返回码
	 */
	public static int sendVideoAndVoice$SwitchToVoiceOnly_from$a(Context context, String dwUserid, String dataContent)
	{
		return sendMessageImpl(context, dwUserid, dataContent, true/* QoS */, 15);
	}
	
	/**
	 * 发送从纯音频切换为音视频的消息。
	 * 
	 * @param context 上下文对象
	 * @param dwUserid 接收方的用户id
	 * @param dataContent 此消息的内容
	 * @return sendCommonData的返回码
	 */
	public static int sendVideoAndVoice$SwitchToVoiceAndVideo_from$a(Context context, String dwUserid, String dataContent)
	{
		return sendMessageImpl(context, dwUserid, dataContent, true/* QoS */, 16);
	}
	
	/**
	 * 解析音视频请求消息，原样返回内容。
	 * 
	 * @param dataContent 收到的消息内容
	 * @return 消息内容本身
	 */
	public static String pareseVideoAndVoiceRequest$Requestting_from$a(String dataContent)
	{
		// The audio and video parse methods return their input as is, null included.
		return dataContent;
	}
	
	/**
	 * 解析取消音视频请求的消息，原样返回内容。
	 * 
	 * @param dataContent 收到的消息内容
	 * @return 消息内容本身
	 */
	public static String pareseVideoAndVoiceRequest$Abort_from$a(String dataContent)
	{
		return dataContent;
	}
	
	/**
	 * 解析接受音视频请求的消息，原样返回内容。
	 * 
	 * @param dataContent 收到的消息内容
	 * @return 消息内容本身
	 */
	public static String pareseVideoAndVoiceRequest$Accept_to$a(String dataContent)
	{
		return dataContent;
	}
	
	/**
	 * 解析拒绝音视频请求的消息，原样返回内容。
	 * 
	 * @param dataContent 收到的消息内容
	 * @return 消息内容本身
	 */
	public static String pareseVideoAndVoiceRequest$Reject_to$a(String dataContent)
	{
		return dataContent;
	}
	
	/**
	 * 解析结束音视频聊天的消息，原样返回内容。
	 * 
	 * @param dataContent 收到的消息内容
	 * @return 消息内容本身
	 */
	public static String pareseVideoAndVoice$EndChatting_from$a(String dataContent)
	{
		return dataContent;
	}
	
	/**
	 * 解析从音视频切换为纯音频的消息，原样返回内容。
	 * 
	 * @param dataContent 收到的消息内容
	 * @return 消息内容本身
	 */
	public static String pareseVideoAndVoice$SwitchToVoiceOnly_from$a(String dataContent)
	{
		return dataContent;
	}
	
	/**
	 * 解析从纯音频切换为音视频的消息，原样返回内容。
	 * 
	 * @param dataContent 收到的消息内容
	 * @return 消息内容本身
	 */
	public static String pareseVideoAndVoice$SwitchToVoiceAndVideo_from$a(String dataContent)
	{
		return dataContent;
	}
	
	/**
	 * 解析服务端发过来的加好友请求出错信息，原样返回内容。
	 * 
	 * @param dataContent 服务端发过来的出错信息
	 * @return 消息内容本身
	 */
	public static String parseAddFriendRequestResponse_for$error_server$to$a(String dataContent)
	{
		// Returns the server text unchanged, null included.
		return dataContent;
	}
}
