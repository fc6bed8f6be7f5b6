/*
 * Base view for one chat row. getListItemView picks the incoming or outgoing bubble layout for a
 * message style, reusing the recycled row only when it is already the matching subclass. It then
 * applies setChatStyle, which toggles the text, audio, image and video parts. The child views are
 * looked up in onFinishInflate, so the setters depend on the row having been inflated from its
 * layout.
 */
package com.bradalor.hailianphone.im;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.util.DateUtils;

public abstract class ChatItemView extends LinearLayout  {

	/**
	 * Static, so one value is shared by every chat row.
	 */
	public static boolean isGroupChat = true;
	TextView tv_name;
	TextView tv_time;
	TextView tv_content;
	BubbleImageView iv_img;
	ImageView iv_audio;
	BubbleImageView iv_video;
	LinearLayout iv_video_bg;
	
	/**
	 * Filled by setNameText with name then id, so "Host" and "101" give "Host (101)".
	 */
	private String name_format = "%s (%s)";
	private Context mContext;
	private LinearLayout inner_tv;

	public ChatItemView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}
	
	public ChatItemView(Context context) {
		this(context, null);
	}
	
	@Override
	protected void onFinishInflate() {
		// Binds the children after the layout is inflated; an id missing from that layout leaves
		// its field null.
		super.onFinishInflate();
		this.tv_name = (TextView) findViewById(R.id.tv_name);
		this.tv_time = (TextView) findViewById(R.id.tv_time);
		this.tv_content = (TextView) findViewById(R.id.tv_content);
		this.iv_img = (BubbleImageView) findViewById(R.id.image_message);
		this.iv_audio = (ImageView) findViewById(R.id.id_receiver_recorder_anim);
		this.iv_video = (BubbleImageView) findViewById(R.id.video_message);
		this.iv_video_bg = (LinearLayout) findViewById(R.id.video_message_bg);
		this.inner_tv = (LinearLayout) findViewById(R.id.inner);
	}

	public static View getListItemView(Context context, int msgstyle, View convertView,
									   ViewGroup parent) {
		// styles 0, 2, 4 and 6 use the "from" bubble, all others the "to" bubble
		boolean isFrom = true;
		switch (msgstyle) {
		case 0:
			break;
		case 2:
			break;
		case 4:
			break;
		case 6:
			break;
		default:
			isFrom = false;
			break;
		}

		if (isFrom) {
			// A recycled row of the other bubble type is discarded rather than reused, because its
			// layout and subclass differ.
			if (convertView == null || !(convertView instanceof ChatItemFrom)) {
				convertView = LayoutInflater.from(context).inflate(R.layout.im_chat_bg_from, parent, false);
			}

		} else if (convertView == null
				|| !(convertView instanceof ChatItemTo)) {
			convertView = LayoutInflater.from(context).inflate(R.layout.im_chat_bg_to, parent, false);
		}
		((ChatItemView) convertView).setChatStyle(msgstyle);

		return convertView;
	}

	public void setChatStyle(int style) {
		// Styles come in pairs that share one look: 0/1 text, 2/3 image, 4/5 text with audio, 6/7
		// video. Any other value matches no case, so the row keeps whatever visibilities it had
		// from its previous use.
		switch (style) {
			case 0:
			case 1:
				inner_tv.setVisibility(VISIBLE);
				tv_content.setVisibility(VISIBLE);
				iv_audio.setVisibility(GONE);
				iv_img.setVisibility(GONE);
				iv_video.setVisibility(GONE);
				iv_video_bg.setVisibility(GONE);
				break;
			case 2:
			case 3:
				inner_tv.setVisibility(GONE);
				iv_audio.setVisibility(GONE);
				iv_video.setVisibility(GONE);
				iv_video_bg.setVisibility(GONE);
				iv_img.setVisibility(VISIBLE);
				break;
			case 4:
			case 5:
				inner_tv.setVisibility(VISIBLE);
				tv_content.setVisibility(VISIBLE);
				iv_audio.setVisibility(VISIBLE);
				iv_img.setVisibility(GONE);
				iv_video.setVisibility(GONE);
				iv_video_bg.setVisibility(GONE);
				break;
			case 6:
			case 7:
				inner_tv.setVisibility(GONE);
				iv_audio.setVisibility(GONE);
				iv_img.setVisibility(GONE);
				iv_video.setVisibility(VISIBLE);
				iv_video_bg.setVisibility(VISIBLE);
				break;
		}
	}

	/**
	 * 设置时间
	 */
	public void setTimeText(String time) {
		// A null time hides the label. Otherwise DateUtils formats the raw time, and both values
		// are logged.
		if (time == null) {
			tv_time.setVisibility(GONE);
		} else {
			tv_time.setVisibility(VISIBLE);
			Log.v("ChatListViewAdapter", "utcTime=" + time);
			Log.v("ChatListViewAdapter", "time=" + DateUtils.formatNewDetailTime(mContext, time));
			tv_time.setText(DateUtils.formatNewDetailTime(mContext, time));
		}
	}


	public void setNameText(String name, String id) {
		tv_name.setText(String.format(name_format, name, id));
	}
}
