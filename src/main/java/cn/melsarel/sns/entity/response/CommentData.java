/*
 * Models one comment on a post, possibly with its raw reply list, and turns server JSON into
 * comment and reply objects through JSONUtils. The list builders share one pattern: parse each
 * array element, drop elements that produce null, and return what was gathered before any
 * exception, never null. getArray and getArrayV2 flatten a comment or reply into fixed-position
 * string arrays for display code.
 */
package cn.melsarel.sns.entity.response;

import cn.melsarel.sns.util.json.JSONUtils;
import cn.melsarel.sns.util.time.TimeUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentData {

	public int id;
	public int userId;
	public String headImg;
	public int postId;
	public String message;
	public String userNick;
	public long submitTime;
	/**
	 * Kept as raw JSON; getReplyCommentList converts such an array into ReplyCommentData objects.
	 */
	public JSONArray replyList;

	public CommentData(int id, int userId, int postId, String message,
			long submitTime, String userNick) {
		super();
		this.id = id;
		this.userId = userId;
		this.postId = postId;
		this.message = message;
		this.submitTime = submitTime;
		this.userNick = userNick;
	}

	public CommentData(int id, int userId, int postId, String message,
			long submitTime, String userNick, JSONArray replyList) {
		super();
		this.id = id;
		this.userId = userId;
		this.postId = postId;
		this.message = message;
		this.submitTime = submitTime;
		this.userNick = userNick;
		this.replyList = replyList;
	}
	
	
	public CommentData() {
		super();
	}
	/**
	 * A non-positive timestamp yields an empty string instead of a formatted date.
	 */
	public String getSubmitTime() {
		String ret = "";
		if (submitTime <= 0) {
			return ret;
		}
		ret = TimeUtils.getTime(submitTime, TimeUtils.DATE_FORMAT_DATE2);
		return ret;
	}

	/**
	 * Any mapping error is printed and null is returned.
	 */
	public static CommentData get(JSONObject json) {
		CommentData obj = null;
		try {
			obj = (CommentData) JSONUtils.fromJsonToJava(json, CommentData.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
	
	public static ArrayList<CommentData> getCommentList(JSONObject jsonObject) {
		JSONArray jsonArray = null;
		try {
			// A missing "comment" key leaves jsonArray null, so the overload below returns an
			// empty list.
			jsonArray = jsonObject.getJSONArray("comment");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getCommentList(jsonArray);
	}

	public static ArrayList<CommentData> getCommentList(JSONArray jsonArray) {
		ArrayList<CommentData> list = new ArrayList<CommentData>();
		// One try covers the whole loop, so a bad element stops it. With three elements where the
		// second is not an object, the result holds only the first.
		try {
			if (jsonArray != null && jsonArray.length() > 0) {
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject dataJsonObject = jsonArray.getJSONObject(i);
					CommentData commentData = get(dataJsonObject);
					if (commentData != null) {
						list.add(commentData);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public static ArrayList<ReplyCommentData> getReplyCommentList(JSONArray jsonArray) {
		ArrayList<ReplyCommentData> list = new ArrayList<ReplyCommentData>();
		try {
			if (jsonArray != null && jsonArray.length() > 0) {
				int len = jsonArray.length();
				for (int i = 0; i < len; i++) {
					JSONObject dataJsonObject = jsonArray.getJSONObject(i);
					// Follows the same stop-on-first-error rule as getCommentList.
					ReplyCommentData commentData = (ReplyCommentData) JSONUtils.fromJsonToJava(dataJsonObject, ReplyCommentData.class);
					if (commentData != null) {
						list.add(commentData);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public String[] getArray() {
		// Positions are nick, message, user id. getArrayV2 uses a different order, so callers must
		// index according to the method they used.
		return new String[] { this.userNick, this.message ,String.valueOf(this.userId)};
	}

	public static String[] getArrayV2(ReplyCommentData replyCommentData) {
		// Positions are replier nick, replier id, message, replied-to nick, replied-to id.
		return new String[] { replyCommentData.userNick, String.valueOf(replyCommentData.userId), replyCommentData.message, 
										replyCommentData.replyedUserNick, String.valueOf(replyCommentData.replyedUserId) };
	}
}
