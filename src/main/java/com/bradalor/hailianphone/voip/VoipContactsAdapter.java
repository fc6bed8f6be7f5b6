/*
 * Flattens one BusiGroupBean into a single list whose rows are its sub-groups first and then its
 * member children, sized once in the constructor from the two lists. getView inflates one layout
 * that holds both a group section and a child section, and shows one of them depending on which
 * lists are non-empty and whether the position falls before or after cGroupSize. Tapping a group
 * row starts ContactGroupActivity with the group's name and ids; tapping a member row starts
 * ContactDetailActivity with the member's details. updataView repaints the icon of one visible
 * member row in place, using the same offset of cGroupSize that getView uses.
 */
package com.bradalor.hailianphone.voip;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.ContactDetailActivity;
import com.bradalor.hailianphone.business.ContactGroupActivity;
import com.bradalor.hailianphone.net.BusiCGroupBean;
import com.bradalor.hailianphone.net.BusiGroupBean;
import com.bradalor.hailianphone.net.BusiMemberBean;
import com.bradalor.hailianphone.util.FileUtils;
import com.bradalor.hailianphone.util.Logger;

import java.util.ArrayList;

public class VoipContactsAdapter extends BaseAdapter {

    public final String TAG = "VoipContactsAdapter";
    private BusiGroupBean busiGroupBean;
    /**
     * Both lists default to empty and are replaced by the bean's own lists, without copying, when
     * those are non-null.
     */
    private ArrayList<BusiMemberBean> childrenList = new ArrayList<BusiMemberBean>();
    private ArrayList<BusiCGroupBean> cGroupList = new ArrayList<BusiCGroupBean>();
    private Context context;
    /**
     * childSize：表示联系人子成员的人数
     */
    private int childSize = 0;
    /**
     * cGroupSize：表示联系人分组个数
     */
    private int cGroupSize = 0;
    /**
     * allSize：表示该视图所包含的所有view的个数
     */
    private int allSize = 0;
    /**
     * When true, the first row of each section shows its heading and the others hide it; when
     * false, heading visibility is never touched.
     */
    private boolean hasTitle = true;

    /**
     * Counts are fixed here; for 2 sub-groups and 3 members allSize is 5, positions 0–1 are groups
     * and 2–4 are members.
     */
    public VoipContactsAdapter(Context context, BusiGroupBean busiGroupBean, boolean showTitle) {
        this.context = context;
        this.busiGroupBean = busiGroupBean;
        this.hasTitle = showTitle;
        if (busiGroupBean.getChildren() != null) {
            childSize = busiGroupBean.getChildren().size();
            childrenList = busiGroupBean.getChildren();
        }
        if (busiGroupBean.getcGroup() != null) {
            cGroupSize = busiGroupBean.getcGroup().size();
            cGroupList = busiGroupBean.getcGroup();
        }
        allSize = childSize + cGroupSize;
    }

    @Override
    public int getCount() {
        return allSize;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a bean, so callers get an index back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater infolater = LayoutInflater.from(context);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = infolater.inflate(R.layout.voip_contacts_fragment_listitem, null);
            viewHolder = new ViewHolder();
            viewHolder.groupTitle = (LinearLayout) convertView.findViewById(R.id.group_title);
            viewHolder.groupNameTv = (TextView) convertView.findViewById(R.id.contact_group_name);
            viewHolder.groupNumberTv = (TextView) convertView.findViewById(R.id.contact_group_number);
            viewHolder.childTitle = (LinearLayout) convertView.findViewById(R.id.child_title);
            viewHolder.childName = (TextView) convertView.findViewById(R.id.contact_child_name);
            viewHolder.childId = (TextView) convertView.findViewById(R.id.contact_child_user_num);
            viewHolder.groupIcon = (ImageView) convertView.findViewById(R.id.contact_group_icon);
            viewHolder.childIcon = (ImageView) convertView.findViewById(R.id.contact_child_icon);
            viewHolder.childIconMask = (ImageView) convertView.findViewById(R.id.contact_child_icon_mask);
            viewHolder.groupLayout = (RelativeLayout) convertView.findViewById(R.id.group_rlayout);
            viewHolder.childLayout = (LinearLayout) convertView.findViewById(R.id.child_rlayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Resets the mask on every bind because rows are recycled; setChildIcon shows it again
        // only for a member with a head image whose status is not "1".
        viewHolder.childIconMask.setVisibility(View.GONE);
        // childSize等于0,cGroupSize不等于0的情况
        if (childSize == 0 && cGroupSize != 0) {
            // Only groups exist here, so position indexes cGroupList directly and the child
            // section is hidden.
            viewHolder.childTitle.setVisibility(View.GONE);
            viewHolder.childLayout.setVisibility(View.GONE);
            if (hasTitle) {
                if (position == 0) {
                    viewHolder.groupTitle.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.groupTitle.setVisibility(View.GONE);
                }
            }
            viewHolder.groupLayout.setVisibility(View.VISIBLE);
            // A null online count shows as zero, e.g. "0/12"; otherwise the count is used, e.g.
            // "3/12".
            if (cGroupList.get(position).getOnlineCnt() == null) {
                viewHolder.groupNameTv.setText(cGroupList.get(position).getName());
                viewHolder.groupNumberTv.setText("0" + "/" + cGroupList.get(position).getUserCnt());
            } else {
                viewHolder.groupNameTv.setText(cGroupList.get(position).getName());
                viewHolder.groupNumberTv.setText(cGroupList.get(position).getOnlineCnt() + "/" + cGroupList.get(position).getUserCnt());
            }
            setGroupChilck(viewHolder.groupLayout, position);
        } else if (childSize != 0 && cGroupSize == 0) {
            //  childSize不等于0,cGroupSize等于0的情况
            if (hasTitle) {
                if (position == 0) {
                    viewHolder.childTitle.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.childTitle.setVisibility(View.GONE);
                }
            }
            viewHolder.childLayout.setVisibility(View.VISIBLE);
            viewHolder.groupTitle.setVisibility(View.GONE);
            viewHolder.groupLayout.setVisibility(View.GONE);
            // No groups come before the members here, so position is already the childrenList
            // index.
            BusiMemberBean memeberBean = childrenList.get(position);
            viewHolder.childName.setText(memeberBean.getName());
            viewHolder.childId.setText("(" + memeberBean.getId() + ")");
            setChildIcon(viewHolder.childIcon, viewHolder.childIconMask, memeberBean.getUserStatusValue(), memeberBean.getRoleNo(), memeberBean.getHeadImg());
            setChildChilck(viewHolder.childLayout, position);
            //  childSize和cGroupSize都不等于0的情况
        } else if (childSize != 0 && cGroupSize != 0) {
            //  代表当前为联系人分组布局
            if (position < cGroupSize) {
                // In the mixed case groups take positions 0 to cGroupSize-1.
                viewHolder.childTitle.setVisibility(View.GONE);
                viewHolder.childLayout.setVisibility(View.GONE);
                if (hasTitle) {
                    if (position == 0) {
                        viewHolder.groupTitle.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.groupTitle.setVisibility(View.GONE);
                    }
                }
                viewHolder.groupLayout.setVisibility(View.VISIBLE);
                // Unlike the group-only case, counts are appended to the name as "name  (3/12)"
                // and groupNumberTv is not set; with no online count only the name is shown.
                if (cGroupList.get(position).getOnlineCnt() == null) {
                    viewHolder.groupNameTv.setText(cGroupList.get(position).getName());
                } else {
                    viewHolder.groupNameTv.setText(cGroupList.get(position).getName() + "  (" + cGroupList.get(position).getOnlineCnt()
                            + "/" + cGroupList.get(position).getUserCnt() + ")");
                }
                setGroupChilck(viewHolder.groupLayout, position);
            }
            //  代表当前为联系人内容布局
            if (position >= cGroupSize) {
                if (hasTitle) {
                    // The member heading belongs to the first member row, which sits at position
                    // cGroupSize.
                    if (position == cGroupSize) {
                        viewHolder.childTitle.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.childTitle.setVisibility(View.GONE);
                    }
                }
                viewHolder.childLayout.setVisibility(View.VISIBLE);
                viewHolder.groupTitle.setVisibility(View.GONE);
                viewHolder.groupLayout.setVisibility(View.GONE);
                // Subtracting cGroupSize turns the list position into a member index: with 2
                // groups, position 4 reads childrenList index 2.
                BusiMemberBean memeberBean = childrenList.get(position - cGroupSize);
                viewHolder.childName.setText(memeberBean.getName());
                viewHolder.childId.setText("(" + memeberBean.getId() + ")");
                setChildIcon(viewHolder.childIcon, viewHolder.childIconMask, memeberBean.getUserStatusValue(), memeberBean.getRoleNo(), memeberBean.getHeadImg());
                // Passes the member index, not the list position, because setChildChilck indexes
                // childrenList directly.
                setChildChilck(viewHolder.childLayout, position - cGroupSize);
            }
        }
        return convertView;
    }

    static class ViewHolder {
        LinearLayout groupTitle;
        TextView groupNameTv;
        TextView groupNumberTv;
        ImageView groupIcon;
        LinearLayout childTitle;
        TextView childName;
        TextView childId;
        ImageView childIcon;
        ImageView childIconMask;
        RelativeLayout groupLayout;
        LinearLayout childLayout;
    }

    /**
     * With no head image the drawable depends only on whether status is "1", since every roleNo
     * branch picks the same image; roleNo is still parsed with Integer.parseInt, so it must be
     * numeric text or a NumberFormatException is thrown.
     */
    private void setChildIcon(ImageView imageIcon, ImageView imageIconMask, String userStatusValue, String roleNo, String headImg) {
        if (TextUtils.isEmpty(headImg)) {
            if ("1".equals(userStatusValue)) {
                switch (Integer.parseInt(roleNo)) {
                    case 3:
                        imageIcon.setImageResource(R.drawable.contact_profile_online);
                        break;
                    case 2:
                        imageIcon.setImageResource(R.drawable.contact_profile_online);
                        break;
                    case 5:
                        imageIcon.setImageResource(R.drawable.contact_profile_online);
                        break;
                    default:
                        imageIcon.setImageResource(R.drawable.contact_profile_online);
                        break;
                }
            } else {
                switch (Integer.parseInt(roleNo)) {
                    case 3:
                        imageIcon.setImageResource(R.drawable.contact_profile);
                        break;
                    case 2:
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
        } else {
            if ("1".equals(userStatusValue)) {
                // With a head image, FileUtils.setHeadImg receives a drawable that depends on the
                // status, and the mask is shown for every status other than "1".
                FileUtils.setHeadImg(context, headImg, imageIcon, R.drawable.contact_profile_online);
            } else {
                FileUtils.setHeadImg(context, headImg, imageIcon, R.drawable.contact_profile);
            }
            imageIconMask.setVisibility(("1".equals(userStatusValue)) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 设置联系人分组布局的点击事件
     */
    private void setGroupChilck(RelativeLayout groupLayout, final int position) {
        // The captured position must be a cGroupList index; getView only calls this for positions
        // below cGroupSize, where list position and group index match.
        groupLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContactGroupActivity.class);
                Bundle data = new Bundle();
                data.putString("groupName", cGroupList.get(position).getName());
                data.putString("groupId", cGroupList.get(position).getId());
                data.putString("groupUperId", cGroupList.get(position).getUperId());
                intent.putExtras(data);
                context.startActivity(intent);
            }
        });
    }

    /**
     * 设置联系人内容布局的点击事件
     */
    private void setChildChilck(LinearLayout childLayout, final int position) {
        // Here position is a childrenList index, already offset by getView in the mixed case.
        childLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContactDetailActivity.class);
                Bundle data = new Bundle();
                BusiMemberBean memeberBean = childrenList.get(position);
                data.putString("name", memeberBean.getName());
                data.putString("number", memeberBean.getId());
                data.putString("headImg", memeberBean.getHeadImg());
                data.putBoolean("fromSearch", false);
                intent.putExtras(data);
                context.startActivity(intent);
            }
        });
    }

    public BusiGroupBean getBusiGroupBean() {
        return busiGroupBean;
    }

    /**
     * Only the stored reference changes; the lists and counts captured by the constructor stay, so
     * the rows shown do not follow the new bean.
     */
    public void setBusiGroupBean(BusiGroupBean busiGroupBean) {
        this.busiGroupBean = busiGroupBean;
    }

    /**
     * position is a member index, and its list position is position plus cGroupSize; with 2
     * groups, member 3 and first visible position 1, the row is list position 5 and child view 4.
     * Only the icon is repainted with the given status, and the member bean keeps its old status
     * for later binds.
     */
    public void updataView(int position, ListView mListView, String userStatusValue) {
        int mVisibleFirstPosi = mListView.getFirstVisiblePosition();
        int mVisibleLastPosi = mListView.getLastVisiblePosition();
        // Rows outside the visible range are skipped, because getChildAt only covers views
        // currently on screen.
        if (position + cGroupSize >= mVisibleFirstPosi && position + cGroupSize <= mVisibleLastPosi) {
            View view = mListView.getChildAt(position + cGroupSize - mVisibleFirstPosi);
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            BusiMemberBean memeberBean = childrenList.get(position);
            // Repaints only when members exist; in the group-only case the method changes nothing.
            if (childSize != 0 && cGroupSize == 0) {
                setChildIcon(viewHolder.childIcon, viewHolder.childIconMask,
                        userStatusValue, memeberBean.getRoleNo(), memeberBean.getHeadImg());
            } else if (childSize != 0 && cGroupSize != 0) {
                Logger.i(TAG, TAG + " updataView cGroupSize:" + cGroupSize + " position:" + position);
                setChildIcon(viewHolder.childIcon, viewHolder.childIconMask,
                        userStatusValue, memeberBean.getRoleNo(), memeberBean.getHeadImg());
            }
        }
    }
}
