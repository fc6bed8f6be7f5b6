package com.bradalor.hailianphone.im;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bradalor.hailianphone.player.image.ImageViewActivity;
import com.bradalor.hailianphone.player.video.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The rows of a chat (ChatItemView): text, image, voice and video, received or own. Own rows show
 * their send state; a failed one re-sends through the SendErrorListener when tapped. A voice row
 * plays when tapped, an image opens the image viewer, a video the video player.
 */
public class ChatListViewAdapter extends BaseAdapter {
    /** Rows more than this far apart show their time. */
    private static final long TIME_GAP = 5 * 60 * 1000;

    public interface SendErrorListener {
        void onClick(int position);
    }

    public interface VoiceIsRead {
        void voiceOnClick(int position);
    }

    private final Context context;
    private List<ChatMessageView> userList = new ArrayList<>();
    private ArrayList<String> imageList = new ArrayList<>();
    private HashMap<Integer, Integer> imagePosition = new HashMap<>();
    private SendErrorListener sendErrorListener;
    private VoiceIsRead voiceIsRead;
    private boolean isGif = true;
    private int playingPosition = -1;

    public Handler handler = new Handler(Looper.getMainLooper());
    /** When false (the list is idle after a scroll), pictures already shown are not loaded again. */
    public boolean isPicRefresh = true;
    public boolean isGroupChat;
    /** Positions (as text) of voice rows not yet played. */
    public List<String> unReadPosition = new ArrayList<>();

    public ChatListViewAdapter(Context context) {
        this.context = context;
    }

    public void setUserList(List<ChatMessageView> userList) {
        this.userList = userList;
    }

    public void setImageList(ArrayList<String> imageList) {
        this.imageList = imageList;
    }

    public void setImagePosition(HashMap<Integer, Integer> imagePosition) {
        this.imagePosition = imagePosition;
    }

    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }

    public void setSendErrorListener(SendErrorListener sendErrorListener) {
        this.sendErrorListener = sendErrorListener;
    }

    public void setVoiceIsReadListener(VoiceIsRead voiceIsRead) {
        this.voiceIsRead = voiceIsRead;
    }

    public void stopPlayVoice() {
        MediaManager.pause();
        playingPosition = -1;
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        return userList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMessageView msg = userList.get(position);
        final int viewType = msg.getViewType();
        ChatItemView item = (ChatItemView) ChatItemView.getListItemView(context, viewType, convertView, parent);
        item.setTimeText(showTime(position) ? msg.getTime() : null);
        boolean own = viewType % 2 == 1;
        if (!own && isGroupChat) {
            item.tv_name.setVisibility(View.VISIBLE);
            item.setNameText(msg.getContactsName(), msg.getContactsId());
        } else {
            item.tv_name.setVisibility(View.GONE);
        }
        item.setOnClickListener(null);
        item.setClickable(false);
        switch (viewType) {
            case 0:
            case 1:
                item.tv_content.setText(msg.getContent());
                break;
            case 2:
            case 3:
                showPicture(item.iv_img, msg.getImageLocal() != null ? msg.getImageLocal() : msg.getImageIconUrl());
                item.iv_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openImage(position, msg);
                    }
                });
                break;
            case 4:
            case 5:
                item.tv_content.setText(msg.getUserVoiceTime() + "\"");
                item.iv_audio.setSelected(playingPosition == position);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playVoice(position, msg);
                    }
                });
                break;
            case 6:
            case 7:
                showPicture(item.iv_video, msg.getVideoPath() != null ? msg.getVideoPath() : msg.getVideoIconUrl());
                item.iv_video.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = msg.getVideoPath() != null ? msg.getVideoPath() : msg.getVideoUrl();
                        context.startActivity(new Intent(context, VideoPlayerActivity.class).putExtra("video_url", url));
                    }
                });
                break;
        }
        showSendState(item, own ? msg.getSendState() : 1, position);
        return item;
    }

    private boolean showTime(int position) {
        if (position == 0) {
            return true;
        }
        try {
            long time = Long.parseLong(userList.get(position).getTime());
            long before = Long.parseLong(userList.get(position - 1).getTime());
            return time - before > TIME_GAP;
        } catch (NumberFormatException e) {
            return true;
        }
    }

    private void showPicture(ImageView view, String source) {
        if (TextUtils.isEmpty(source)) {
            view.setImageDrawable(null);
            view.setTag(null);
            return;
        }
        if (!isPicRefresh && source.equals(view.getTag())) {
            return;
        }
        view.setTag(source);
        if (isGif) {
            Glide.with(context).load(source).into(view);
        } else {
            Glide.with(context).asBitmap().load(source).into(view);
        }
    }

    private void openImage(int position, ChatMessageView msg) {
        Integer index = imagePosition.get(position);
        String url = index != null && index < imageList.size() ? imageList.get(index)
                : (msg.getImageLocal() != null ? msg.getImageLocal() : msg.getImageUrl());
        context.startActivity(new Intent(context, ImageViewActivity.class).putExtra("video_url", url));
    }

    private void playVoice(final int position, ChatMessageView msg) {
        if (voiceIsRead != null) {
            voiceIsRead.voiceOnClick(position);
        }
        if (playingPosition == position) {
            stopPlayVoice();
            notifyDataSetChanged();
            return;
        }
        String source = msg.getUserVoicePath() != null ? msg.getUserVoicePath() : msg.getUserVoiceUrl();
        if (TextUtils.isEmpty(source)) {
            return;
        }
        playingPosition = position;
        notifyDataSetChanged();
        MediaManager.playSound(source, new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (playingPosition == position) {
                            playingPosition = -1;
                            notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    /** 0 sending (a spinner), 2 failed (a mark that re-sends the row), else nothing. */
    private void showSendState(ChatItemView item, int sendState, final int position) {
        View sending = item.findViewById(com.bradalor.hailianphone.R.id.sending);
        View failed = item.findViewById(com.bradalor.hailianphone.R.id.send_fail);
        if (sending == null || failed == null) {
            return;
        }
        sending.setVisibility(sendState == 0 ? View.VISIBLE : View.GONE);
        failed.setVisibility(sendState == 2 ? View.VISIBLE : View.GONE);
        failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendErrorListener != null) {
                    sendErrorListener.onClick(position);
                }
            }
        });
    }
}
