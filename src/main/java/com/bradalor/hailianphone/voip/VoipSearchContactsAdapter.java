/*
 * Fills a search-result list with contacts: each row shows a name and an id, with every
 * case-insensitive occurrence of the keyword colored blue, plus an avatar that reflects online
 * status. A tap on a row opens the contact detail screen. getView reuses rows through ViewHolder
 * and then calls matchSearchContent, setChildIcon and setChildChilck to fill each row. The list
 * and keyword are shared state set by the constructor or the setters. The setters do not refresh
 * the view, so callers must call notifyDataSetChanged afterwards.
 */
package com.bradalor.hailianphone.voip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.ContactDetailActivity;
import com.bradalor.hailianphone.net.BusiMemberBean;
import com.bradalor.hailianphone.util.FileUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VoipSearchContactsAdapter extends BaseAdapter{
    
    private Context context;
    /**
     * The constructor replaces this default with the caller's list by reference, so later edits to
     * that list appear once the view is refreshed.
     */
    private ArrayList<BusiMemberBean> searchList = new ArrayList<BusiMemberBean>();
    private String mKeyWord;

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip repeated findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView childId;
        TextView childName;
        ImageView childIcon;
        ImageView childIconMask;
        LinearLayout childLayout;
    }
    public VoipSearchContactsAdapter(Context context,ArrayList<BusiMemberBean> memberlist,String keyword){
        this.context = context;
        searchList = memberlist;
        mKeyWord = keyword;
    }
    public void setSearchList(ArrayList<BusiMemberBean> searchList) {
        this.searchList = searchList;
    }
    public void setKeyWord(String keyword) {
        this.mKeyWord = keyword;
    }
    public int getCount() {
        return searchList.size();
    }
    public Object getItem(int position) {
        return searchList.get(position);
    }
    public long getItemId(int position) {
        return position;
    }
    public View getView(int position, View convertview, ViewGroup parent) {
        ViewHolder viewHolder;
        LayoutInflater listContainer = LayoutInflater.from(context);
 
        if(convertview == null){
            convertview = listContainer.inflate(R.layout.voip_contacts_search_listitem,null);
            
            viewHolder = new ViewHolder();
            viewHolder.childName = (TextView)convertview.findViewById(R.id.contact_child_name);
            viewHolder.childId = (TextView)convertview.findViewById(R.id.contact_child_user_num);            
            viewHolder.childIcon = (ImageView)convertview.findViewById(R.id.contact_child_icon);
            viewHolder.childIconMask = (ImageView)convertview.findViewById(R.id.contact_child_icon_mask);
            viewHolder.childLayout = (LinearLayout)convertview.findViewById(R.id.child_rlayout);

            convertview.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertview.getTag();
        }
        
        // A recycled row may still show the mask from an earlier contact, so it is hidden first;
        // setChildIcon shows it again only for an offline contact with a head image.
        viewHolder.childIconMask.setVisibility(View.GONE);//用于遮罩使用
        BusiMemberBean userInfo =  searchList.get(position);

        viewHolder.childName.setText(matchSearchContent(userInfo.getName(), mKeyWord));
        // The id is wrapped in parentheses before matching, so the brackets can take part in a
        // match. For example, keyword "(12" colors the first three characters of "(123)".
        viewHolder.childId.setText(matchSearchContent("("+userInfo.getId()+")", mKeyWord));

        setChildIcon(viewHolder.childIcon,viewHolder.childIconMask,userInfo.getUserStatusValue(),userInfo.getRoleNo(),userInfo.getHeadImg());
        setChildChilck(viewHolder.childLayout ,position);
        return convertview;
    }

    /**
     * 用于改变孩子头像下状态icon
     */
    private void setChildIcon(ImageView imageIcon, ImageView imageIconMask, String isOnLine, String roleNo,String headImg) {

        // With no head image, a bundled drawable is chosen from the online flag and the mask stays
        // hidden. Otherwise the image is loaded and the mask marks offline contacts.
        if(TextUtils.isEmpty(headImg)){
            imageIconMask.setVisibility(View.GONE);
            if("1".equals(isOnLine)){
                // roleNo must parse as an integer, or parseInt throws. Every case sets the same
                // drawable, so only the online flag changes the result.
                switch (Integer.parseInt(roleNo)) {
                case 2:
                    imageIcon.setImageResource(R.drawable.contact_profile_online);
                    break;
                case 3:
                    imageIcon.setImageResource(R.drawable.contact_profile_online);
                    break;
                case 5:
                    imageIcon.setImageResource(R.drawable.contact_profile_online);
                    break;
                default:
                    imageIcon.setImageResource(R.drawable.contact_profile_online);
                    break;
                }
            }else {
                switch (Integer.parseInt(roleNo)) {
                case 2:
                    imageIcon.setImageResource(R.drawable.contact_profile);
                    break;
                case 3:
                    imageIcon.setImageResource(R.drawable.contact_profile);
                    break;
                case 5:
                    imageIcon.setImageResource(R.drawable.contact_profile);
                    break;
                default:
                    imageIcon.setImageResource(R.drawable.contact_profile);
                    break;
                }
            }
        }else {
            // The drawable passed here is the same online or offline profile picture used when
            // there is no head image.
            FileUtils.setHeadImg(context, headImg, imageIcon, "1".equals(isOnLine) ? R.drawable.contact_profile_online : R.drawable.contact_profile);
            imageIconMask.setVisibility("1".equals(isOnLine) ? View.GONE : View.VISIBLE);
        }
    }

    private void setChildChilck(LinearLayout childLayout, final int position) {
        childLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                
                Intent intent = new Intent(context,ContactDetailActivity.class);
                Bundle bundle = new Bundle();
                // The item is read when the row is tapped, not when it is bound. If the list was
                // swapped in between, this picks the new list's item at the same position.
                BusiMemberBean bean = searchList.get(position);
                bundle.putString("name", bean.getName());
                bundle.putString("number", bean.getId());
                bundle.putString("headImg", bean.getHeadImg()); 
                bundle.putBoolean("fromSearch", true);
                intent.putExtras(bundle);
                // The whole bean goes along with the separate string extras, so the detail screen
                // can read either form.
                intent.putExtra("membean", bean);                
                context.startActivity(intent);
            }
        });
    }
    private SpannableStringBuilder matchSearchContent(String mFullText,String mKeyWord){
        SpannableStringBuilder builder=new SpannableStringBuilder(mFullText);
        // an empty keyword matches at every index without advancing
        if (TextUtils.isEmpty(mKeyWord)) {
            return builder;
        }
        // Quoting makes the keyword literal, so a keyword such as "." matches only a real dot and
        // not any character.
        Pattern pattern = Pattern.compile(Pattern.quote(mKeyWord),Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(mFullText);
        int index = 0;
        // find(index) resets the matcher and searches from index, so matches never overlap. For
        // "Anna" with keyword "n", the first match spans 1–2, index becomes 2, the next match
        // spans 2–3, index becomes 3, and the loop ends, coloring "nn".
        while (matcher.find(index)) {
            // The color is resolved again for each match. INCLUSIVE_EXCLUSIVE lets text inserted
            // at the span's start take the color, but not text inserted at its end.
            builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.text_blue)), matcher.start(), matcher.end(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            index = matcher.end();
        }
        return builder;
    }
}
