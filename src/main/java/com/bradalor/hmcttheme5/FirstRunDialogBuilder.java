/*
 * Builds and shows a first-run consent dialog that cannot be cancelled. Its body is either a
 * caller-supplied view or an always-expanded list made of a message group and required and
 * optional permission groups, with an optional footer. The setters only store configuration.
 * create() resolves the button labels, builds the groups and their child lists, and wires the
 * button and key callbacks. show() reads a flag from a per-package preferences file and displays
 * the dialog only while that flag is true, or on every call in privacy-update mode. Agreeing
 * writes false to the flag. After the dialog is displayed, show() adjusts the content panel's
 * padding and caps the panel's height.
 */
package com.bradalor.hmcttheme5;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class FirstRunDialogBuilder {

    private Activity mActivity;
    private CharSequence mTitle;
    private CharSequence mTipMessage;
    private CharSequence mSubMessage;
    private CharSequence mRequiredPermsMsg;
    private ArrayList<PermissionItem> mRequiredPermsList;
    private CharSequence mOptionalPermsMsg;
    private ArrayList<PermissionItem> mOptionalPermsList;
    /**
     * The value -1 means no theme, so create() and PermissionAdapter use the activity itself as
     * their context.
     */
    private int mTheme = -1;
    /**
     * Boolean key inside the "<package name>_tip" preferences file: show() reads it and the agree
     * button writes false to it.
     */
    private String mSharedPreferencesKey = "show_again";
    /**
     * When true, the negative button gets the local disagree label and no longer finishes the
     * activity.
     */
    private boolean mNoFinish = false;
    /**
     * Dialog cached by create(). show() calls create() only while this is null, so setters called
     * after the first show() have no effect on the dialog it displays.
     */
    private HmctAlertDialog mHmctAlertDialog;
    private VisionUtils.OnAgreeListener mOnAgreeListener;
    private VisionUtils.OnQuitListener mOnQuitListener;
    private VisionUtils.OnKeyListener mOnKeyListener;
    private View mCustomView;

    public FirstRunDialogBuilder(Activity activity) {
        mActivity = activity;
    }

    public FirstRunDialogBuilder setSharedPreferencesKey(String sharedPreferencesKey) {
        this.mSharedPreferencesKey = sharedPreferencesKey;
        return this;
    }

    /**
     * The string is resolved right away from the activity, so the resource id must be valid when
     * this is called.
     */
    public FirstRunDialogBuilder setTitle(int titleId) {
        mTitle = mActivity.getString(titleId);
        return this;
    }

    public FirstRunDialogBuilder setTitle(CharSequence title) {
        mTitle = title;
        return this;
    }

    public FirstRunDialogBuilder setMessage(int messageId) {
        mTipMessage = mActivity.getString(messageId);
        return this;
    }

    public FirstRunDialogBuilder setMessage(CharSequence message) {
        mTipMessage = message;
        return this;
    }

    public FirstRunDialogBuilder setSubMessage(int subMessageId) {
        mSubMessage = mActivity.getString(subMessageId);
        return this;
    }

    public FirstRunDialogBuilder setSubMessage(CharSequence subMsg) {
        mSubMessage = subMsg;
        return this;
    }


    /**
     * @param theme id of a theme resource
     * @return FirstRunDialogBuilder
     */
    public FirstRunDialogBuilder setVisionTheme(int theme) {
        this.mTheme = theme;
        return this;
    }

    public FirstRunDialogBuilder setRequiredPermissionMessage(CharSequence requiredPermsMsg) {
        mRequiredPermsMsg = requiredPermsMsg;
        return this;
    }
    /**
     * The list is kept by reference and becomes the children of the required group, but only if a
     * required message is also set.
     */
    public FirstRunDialogBuilder setRequiredPermissionList(ArrayList<PermissionItem> requiredPermsList) {
        mRequiredPermsList = requiredPermsList;
        return this;
    }

    public FirstRunDialogBuilder setOptionalPermissionMessage(CharSequence optionalPermsMsg) {
        mOptionalPermsMsg = optionalPermsMsg;
        return this;
    }

    /**
     * Kept by reference, so checkbox taps in the dialog toggle these same PermissionItem objects,
     * and the caller can read each isChecked() afterwards.
     */
    public FirstRunDialogBuilder setOptionalPermissionList(ArrayList<PermissionItem> optionalPermsList) {
        mOptionalPermsList = optionalPermsList;
        return this;
    }

    /**
     * When true, show() skips the preference check and the agree button does not write the flag.
     */
    private boolean mIsPrivacyUpdateDialog = false;

    public FirstRunDialogBuilder setNoFinish(boolean noFinish) {
        this.mNoFinish = noFinish;
        return this;
    }

    /**
     * @param isPrivacyUpdateDialog if true is privacy update dialog, else initial privacy dialog
     * @return FirstRunDialogBuilder
     */
    public FirstRunDialogBuilder setPrivacyUpdateDialog(boolean isPrivacyUpdateDialog) {
        this.mIsPrivacyUpdateDialog = isPrivacyUpdateDialog;
        return this;
    }

    public FirstRunDialogBuilder setCustomView(View customView) {
        this.mCustomView = customView;
        return this;
    }


    public FirstRunDialogBuilder setOnAgreeListener(VisionUtils.OnAgreeListener onAgreeListener) {
        this.mOnAgreeListener = onAgreeListener;
        return this;
    }

    public FirstRunDialogBuilder setOnQuitListener(VisionUtils.OnQuitListener onQuitListener) {
        this.mOnQuitListener = onQuitListener;
        return this;
    }

    public FirstRunDialogBuilder setOnKeyListener(VisionUtils.OnKeyListener onKeyListener) {
        this.mOnKeyListener = onKeyListener;
        return this;
    }


    public HmctAlertDialog create() {
        // getIdentifier looks up platform strings by name and returns 0 when the platform does not
        // define one; the checks below replace each 0 with a stock string.
        int first_permission_title = mActivity.getResources().getIdentifier(
                "first_permission_title", "string", "android");
        int first_permission_cancel = mActivity.getResources().getIdentifier(
                "first_permission_cancel", "string", "android");
        int first_permission_ok = mActivity.getResources().getIdentifier(
                "first_permission_ok", "string", "android");

        if (first_permission_title == 0) {
            first_permission_title = android.R.string.dialog_alert_title;
        }
        // This runs before the zero check, so with mNoFinish the local disagree label always wins
        // over any platform cancel string.
        if (mNoFinish) {
            first_permission_cancel = R.string.first_permission_disagree;
        }
        if (first_permission_cancel == 0) {
            first_permission_cancel = android.R.string.cancel;
        }
        if (first_permission_ok == 0) {
            first_permission_ok = android.R.string.ok;
        }

        // The same themed context styles the dialog and inflates the default content, so both
        // share the theme set by setVisionTheme.
        Context targetContext = mTheme != -1 ? VisionUtils.getHmctContext(mActivity, mTheme) : mActivity;
        final HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(targetContext);
        // With no title set, the platform first-run title is used, or the generic alert title if
        // the platform does not define one.
        if (mTitle == null) {
            builder.setTitle(first_permission_title);
        } else {
            builder.setTitle(mTitle);
        }

        View view;

        // A custom view replaces the whole generated list, so the message, sub-message and
        // permission settings are not shown. mSubMessage still affects padding in show() only when
        // no custom view is set.
        if (mCustomView != null) {
            view = mCustomView;
        } else {
            LayoutInflater inflater = LayoutInflater.from(targetContext);
            final View rootView = inflater.inflate(R.layout.tip_dialog_content2, null);
            view = rootView;

            // These two lists run in parallel: entry i of childLists holds the children of group
            // i. The message group gets an empty list so the indices stay aligned. For example,
            // with only a message and optional permissions set, group 0 is MSG with 0 children and
            // group 1 is PERMS_OPTIONAL with the optional list.
            final ArrayList<Group> groupList = new ArrayList<>();
            final ArrayList<ArrayList<PermissionItem>> childLists = new ArrayList<>();

            if (mTipMessage != null) {
                groupList.add(new Group(mTipMessage, GroupType.MSG));
                childLists.add(new ArrayList<PermissionItem>());
            }
            if (mRequiredPermsMsg != null) {
                groupList.add(new Group(mRequiredPermsMsg, GroupType.PERMS_REQUIRED));
                childLists.add(mRequiredPermsList);
            }
            if (mOptionalPermsMsg != null) {
                groupList.add(new Group(mOptionalPermsMsg, GroupType.PERMS_OPTIONAL));
                childLists.add(mOptionalPermsList);
            }

            // The adapter receives the activity, not targetContext, and applies mTheme to it again
            // on its own.
            final PermissionAdapter adapter = new PermissionAdapter(mActivity, groupList, childLists);
            final ExpandableListView permissionListView = (ExpandableListView) view.findViewById(R.id.permission_list);

            // The sub-message becomes a list footer, so it scrolls with the groups. It is added
            // before setAdapter, which older platform versions require for footers.
            if (mSubMessage != null) {
                LinearLayout subMessageView = (LinearLayout) inflater.inflate(R.layout.tip_perms_group_layout, null);
                TextView msgView = (TextView) subMessageView.findViewById(R.id.group_msg);
                msgView.setText(mSubMessage);
                // Links become tappable only for a SpannableString; other Spanned types are shown
                // without a movement method.
                if (mSubMessage instanceof SpannableString) {
                    msgView.setMovementMethod(LinkMovementMethod.getInstance());
                }
                // The dimension is already in pixels, so COMPLEX_UNIT_PX prevents it from being
                // scaled a second time.
                msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mActivity.getResources().getDimensionPixelSize(R.dimen.vc_dialog_sub_message_text_size));
                msgView.setTextColor(mActivity.getResources().getColor(R.color.vc_dialog_sub_message_text_color));
                subMessageView.setPadding(subMessageView.getPaddingStart(), VisionUtils.dp2px(mActivity, 8), subMessageView.getPaddingEnd(), VisionUtils.dp2px(mActivity, 8));
                // A footer is a child of the list, so it needs AbsListView.LayoutParams rather
                // than the LinearLayout params from its layout.
                AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                subMessageView.setLayoutParams(listParams);
                // This cast relies on group_msg sitting inside a LinearLayout in
                // tip_perms_group_layout.
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) msgView.getLayoutParams();
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                msgView.setLayoutParams(layoutParams);
                permissionListView.addFooterView(subMessageView);
            }

            permissionListView.setAdapter(adapter);
            // Removing the group indicator and using an empty selector drawable hides the expand
            // arrows and the press highlight.
            permissionListView.setGroupIndicator(null);
            permissionListView.setSelector(new ColorDrawable());

            // Every group is expanded once. Because onGroupClick below consumes each tap, groups
            // can never collapse.
            int groupCount = groupList.size();
            for (int i = 0; i < groupCount; i++) {
                permissionListView.expandGroup(i);
            }

            permissionListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    return true;
                }
            });

            // A tap on any child flips its item. notifyDataSetChanged then rebinds the rows so an
            // optional row's checkbox shows the new state. Required items also flip, but their row
            // has no checkbox to show it.
            permissionListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    PermissionItem item = childLists.get(groupPosition).get(childPosition);
                    item.setChecked(!item.isChecked());
                    adapter.notifyDataSetChanged();
                    return true;
                }
            });

        }

        builder.setView(view);

        // Decline: the quit callback runs first, then the dialog is dismissed, and the activity is
        // finished unless setNoFinish(true) was used.
        builder.setNegativeButton(first_permission_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnQuitListener != null) {
                    mOnQuitListener.onQuit();
                }
                dialog.dismiss();
                if (!mNoFinish) {
                    mActivity.finish();
                }
            }
        });
        // Agree: the callback runs before the flag is written. commit() writes synchronously, so
        // any later show() in the same process sees false and skips the dialog.
        builder.setPositiveButton(first_permission_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (mOnAgreeListener != null) {
                    mOnAgreeListener.onAgree();
                }

                if (!mIsPrivacyUpdateDialog) {
                    SharedPreferences preSettings2 = mActivity
                            .getSharedPreferences(mActivity.getPackageName() + "_tip", 0);
                    preSettings2.edit()
                            .putBoolean(mSharedPreferencesKey, false)
                            .commit();
                }
            }
        });

        mHmctAlertDialog = builder.create();
        // Touching outside and pressing back both leave the dialog open, so only the two buttons
        // can close it.
        mHmctAlertDialog.setCanceledOnTouchOutside(false);
        mHmctAlertDialog.setCancelable(false);
        // Each released key is reported to the caller's key listener.
        if (mOnKeyListener != null) {
            mHmctAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Key-down events are ignored, so each press reaches the listener once.
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        mOnKeyListener.onKey(keyCode);
                    }
                    // Returning false leaves the event to the dialog's normal key handling.
                    return false;
                }
            });
        }

        return mHmctAlertDialog;
    }

    public void show() {
        boolean showDialog;

        // Privacy-update dialogs skip the stored flag and are shown on every call.
        if(mIsPrivacyUpdateDialog) {
            showDialog = true;
        } else {
            SharedPreferences preSettings2 = mActivity
                    .getSharedPreferences(mActivity.getPackageName() + "_tip", 0);
            // The default of true means a missing key, as on first run, shows the dialog.
            showDialog = preSettings2.getBoolean(mSharedPreferencesKey, true);
        }

        if (showDialog) {
            if (mHmctAlertDialog == null) {
                mHmctAlertDialog = create();
            }
            mHmctAlertDialog.show();

            // The window's panels are looked up only after show(), because the dialog builds its
            // layout when it is first shown.
            Window window = mHmctAlertDialog.getWindow();
            if (window != null) {
                // This runs only for the generated list. It removes the panel's left, top and
                // right padding. The bottom padding is kept when there is no sub-message, and is
                // also dropped when the footer is present.
                if (mCustomView == null) {
                    FrameLayout custom = (FrameLayout) window.findViewById(R.id.customPanel);
                    if (custom != null) {
                        if (mSubMessage == null) {
                            custom.setPadding(0, 0, 0, custom.getPaddingBottom());
                        } else {
                            custom.setPadding(0, 0, 0, 0);
                        }
                    }
                }

                final ViewGroup parent = (ViewGroup) window.findViewById(R.id.parentPanel);
                if (parent != null) {
                    ViewTreeObserver vto = parent.getViewTreeObserver();
                    // Cap the dialog panel height at 626dp
                    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            int height = parent.getHeight();
                            int limit = VisionUtils.dp2px(mActivity, 626);
                            if (limit < height) {
                                // This cast relies on parentPanel being a direct child of a
                                // FrameLayout.
                                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) parent.getLayoutParams();
                                if (lp != null) {
                                    lp.height = limit;
                                    parent.setLayoutParams(lp);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * The ordinal of each value is used as the child view type, so the declaration order fixes the
     * type numbers 0, 1 and 2.
     */
    private enum GroupType {
        MSG, PERMS_REQUIRED, PERMS_OPTIONAL
    }

    private class Group {
        private GroupType mGroupType;
        CharSequence mGroupMsg;

        public Group(CharSequence groupMsg, GroupType groupType) {
            mGroupMsg = groupMsg;
            mGroupType = groupType;
        }

        public void setGroupMsg(CharSequence groupMsg) {
            mGroupMsg = groupMsg;
        }

        public CharSequence getGroupMsg() {
            return mGroupMsg;
        }

        public void setGroupType(GroupType groupType) {
            mGroupType = groupType;
        }

        public GroupType getGroupType() {
            return mGroupType;
        }
    }

    /**
     * Maps each Group to a header row and each PermissionItem to a row. The row layout is chosen
     * by the group's type, and all rows are inflated with the themed context.
     */
    private class PermissionAdapter extends BaseExpandableListAdapter {

        /**
         * Middle-dot prefix that is added only to required permission titles.
         */
        private static final String DOT = "\u00b7";
        private Context mContext;
        ArrayList<Group> mGroupList;
        ArrayList<ArrayList<PermissionItem>> mChildLists;
        private LayoutInflater mInflater;

        public PermissionAdapter(Context context, ArrayList<Group> groups, ArrayList<ArrayList<PermissionItem>> childLists) {
            mContext = context;
            mGroupList = groups;
            mChildLists = childLists;
            Context targetContext = mTheme != -1 ? VisionUtils.getHmctContext(mContext, mTheme) : mContext;
            mInflater = LayoutInflater.from(targetContext);
        }

        @Override
        public int getGroupCount() {
            return mGroupList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mChildLists.get(groupPosition).size();
        }

        @Override
        public Group getGroup(int groupPosition) {
            return mGroupList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mChildLists.get(groupPosition).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions, which is why hasStableIds reports false.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Required and optional rows use different layouts and holder classes. Keying the view
         * type on group type means a recycled view is only reused for its own kind, so the tag
         * casts in getChildView succeed.
         */
        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return mGroupList.get(groupPosition).getGroupType().ordinal();
        }

        @Override
        public int getChildTypeCount() {
            return GroupType.values().length;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            ViewHolderGroup viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.tip_perms_group_layout, parent, false);
                viewHolder = new ViewHolderGroup();
                viewHolder.msgView = (TextView) convertView.findViewById(R.id.group_msg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolderGroup) convertView.getTag();
            }
            CharSequence msg = mGroupList.get(groupPosition).getGroupMsg();
            viewHolder.msgView.setText(msg);
            // The movement method is set only for the message group and is never cleared, so a
            // recycled view keeps it.
            if (mGroupList.get(groupPosition).getGroupType() == GroupType.MSG) {
                if (msg != null && msg instanceof SpannableString) {
                    viewHolder.msgView.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
            // Only a group with no children that is not the last group gets 13dp of bottom
            // spacing. For example, with MSG then PERMS_REQUIRED, the MSG header is padded and the
            // required header is not.
            if (mChildLists.get(groupPosition).size() != 0 ||
                    groupPosition == mGroupList.size() - 1) {
                convertView.setPadding(
                        convertView.getPaddingStart(),
                        0,
                        convertView.getPaddingEnd(),
                        0);
            } else {
                convertView.setPadding(
                        convertView.getPaddingStart(),
                        0,
                        convertView.getPaddingEnd(),
                        VisionUtils.dp2px(mContext, 13));
            }

            convertView.setClickable(false);

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // MSG groups have no children, so the default branch is not reached for them. It
            // returns the convertView unchanged.
            switch (mGroupList.get(groupPosition).getGroupType()) {
                case PERMS_REQUIRED: {
                    ViewHolderChildRequired holderRequired;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.tip_required_perms_item_layout, parent, false);
                        holderRequired = new ViewHolderChildRequired();
                        holderRequired.titleView = (TextView) convertView.findViewById(R.id.perms_title);
                        holderRequired.summaryView = (TextView) convertView.findViewById(R.id.perms_summary);
                        convertView.setTag(holderRequired);
                    } else {
                        holderRequired = (ViewHolderChildRequired) convertView.getTag();
                    }

                    if ((mChildLists != null)) {
                        if (mChildLists.get(groupPosition) != null) {
                            PermissionItem permsItem = mChildLists.get(groupPosition).get(childPosition);
                            if (permsItem != null) {
                                holderRequired.titleView.setText(DOT + permsItem.getTitle());
                                holderRequired.summaryView.setText(permsItem.getSummary());
                            }
                        }
                    }
                    break;
                }
                case PERMS_OPTIONAL: {
                    ViewHolderChildOptional holderOptional;
                    if (convertView == null) {
                        convertView = mInflater.inflate(R.layout.tip_optional_perms_item_layout, parent, false);
                        holderOptional = new ViewHolderChildOptional();
                        holderOptional.titleView = (TextView) convertView.findViewById(R.id.perms_title);
                        holderOptional.summaryView = (TextView) convertView.findViewById(R.id.perms_summary);
                        holderOptional.checkBox = (CheckBox) convertView.findViewById(R.id.perms_checkbox);
                        convertView.setTag(holderOptional);
                    } else {
                        holderOptional = (ViewHolderChildOptional) convertView.getTag();
                    }

                    if ((mChildLists != null)) {
                        if (mChildLists.get(groupPosition) != null) {
                            PermissionItem permsItem = mChildLists.get(groupPosition).get(childPosition);
                            if (permsItem != null) {
                                holderOptional.titleView.setText(permsItem.getTitle());
                                holderOptional.summaryView.setText(permsItem.getSummary());
                                // The checkbox only mirrors the item's state; toggling happens in
                                // the list's onChildClick, followed by a rebind.
                                holderOptional.checkBox.setChecked(permsItem.isChecked());
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            if ((convertView != null) && (mChildLists != null)) {
                if (mChildLists.get(groupPosition) != null) {
                    int size = mChildLists.get(groupPosition).size();
                    // The last child of every group except the final group gets 13dp of bottom
                    // spacing to separate it from the next group. For example, with two groups of
                    // three children, child 2 of group 0 gets 13dp and child 2 of group 1 gets 0.
                    convertView.setPadding(
                            convertView.getPaddingStart(),
                            convertView.getPaddingTop(),
                            convertView.getPaddingEnd(),
                            (groupPosition != mChildLists.size() - 1) && (childPosition == size - 1) ? VisionUtils.dp2px(mContext, 13) : 0);
                }
            }
            return convertView;
        }

        /**
         * Children must be selectable, or the list would not deliver taps to onChildClick.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        private class ViewHolderGroup {
            TextView msgView;
        }

        private class ViewHolderChildRequired {
            TextView titleView;
            TextView summaryView;
        }

        private class ViewHolderChildOptional {
            TextView titleView;
            TextView summaryView;
            CheckBox checkBox;
        }
    }
}
