/*
 * Drives a conference member list in one of three modes chosen by the type string given to the
 * constructor. In "invite" and "del" modes each row shows a checkbox, and tapping the row toggles
 * that member in selectedHashMap and selMemList together. In "quiet" mode each row shows a talk or
 * mute icon, and tapping it opens a confirmation dialog whose positive button sends a
 * setMemberSpeak request for confnum. addOrdeleteMembers later turns the current selection into
 * one comma-separated request, so rows must be tapped before it is called or it sends nothing.
 * Every request result is reported only through toasts.
 */
package com.bradalor.hailianphone.voip;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hmcttheme5.HmctAlertDialog;

import hiretrofit2.Response;

import hisense.phone.net.MemberBean;
import hisense.phone.net.ReqCallBack;
import hisense.phone.net.RequestManager;
import hisense.phone.net.RequestResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class VoipConfControlAdapter extends BaseAdapter {

    /**
     * Holds the caller's list itself rather than a copy, so positions used by getView, the click
     * listeners and selectedHashMap all index this same list.
     */
    private ArrayList<MemberBean> memberList = new ArrayList<MemberBean>();
    /**
     * Selected members in tap order; deselecting uses remove(Object), so it removes the first
     * element that equals the tapped member.
     */
    private ArrayList<MemberBean> selMemList = new ArrayList<MemberBean>();
    /**
     * Per-position selection flag, filled only for the indices present at construction and only in
     * the two selection modes.
     */
    private HashMap<Integer, Boolean> selectedHashMap = new HashMap<Integer, Boolean>();
    private Context context;
    /**
     * Mode string; any value other than "invite", "del" or "quiet" gets only the name text set in
     * getView.
     */
    private String type;
    /**
     * Sent as confNum in every request this adapter makes.
     */
    private String confnum;


    public VoipConfControlAdapter(Context context, ArrayList<MemberBean> memberList, String type, String confnum) {
        super();
        this.memberList = memberList;
        this.context = context;
        this.type = type;
        this.confnum = confnum;
        // Seeding every index with false lets getView and the row listener unbox the flag without
        // meeting a missing key; for three members the map starts as {0:false, 1:false, 2:false}.
        if (type.equals("invite") || type.equals("del")) {
            for (int i = 0; i < memberList.size(); i++) {
                selectedHashMap.put(i, false);
            }
        }
    }

    @Override
    public int getCount() {
        return memberList.size();
    }

    @Override
    public Object getItem(int position) {
        return memberList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater infolater = LayoutInflater.from(context);
        final ViewHolder viewHolder;
        // Inflates only when no recycled row is offered; the holder rides on the view's tag so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = infolater.inflate(R.layout.voip_conf_control_listitem, null);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.item_text);
            viewHolder.linear = (LinearLayout) convertView.findViewById(R.id.linear);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            viewHolder.talkIv = (ImageView) convertView.findViewById(R.id.voip_conf_quiet);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        if (type.equals("invite") || type.equals("del")) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.talkIv.setVisibility(View.GONE);
            // The listener is reinstalled on every bind so a recycled row acts on its current
            // position, not the one it was first built for.
            viewHolder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flag and selection list change in the same step so they stay in step;
                    // tapping row 1 twice sets true and adds the member, then sets false and
                    // removes it, and notifyDataSetChanged rebinds so the checkbox follows.
                    if (selectedHashMap.get(position)) {
                        selectedHashMap.put(position, false);
                        selMemList.remove(memberList.get(position));
                    } else {
                        selectedHashMap.put(position, true);
                        selMemList.add(memberList.get(position));
                    }
                    notifyDataSetChanged();
                }
            });
            // The checkbox is reset from the map on every bind so a recycled row never keeps the
            // state of the row it last showed.
            viewHolder.checkBox.setChecked(selectedHashMap.get(position));
        } else if (type.equals("quiet")) {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.talkIv.setVisibility(View.VISIBLE);
            viewHolder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 21发言，22禁言
                    if (memberList.get(position).getStatus().equals("21")) {
                        // The member's current status is passed as the dialog type, and the dialog
                        // offers to switch away from it.
                        Dialog dialog = createSubmitDialog(context, "21", memberList.get(position).getUserNum());
                        dialog.show();
                    } else {
                        Dialog dialog = createSubmitDialog(context, "22", memberList.get(position).getUserNum());
                        dialog.show();
                    }
                }
            });
            // Only "21" picks the talk icon; any other status, including "22", shows the mute
            // icon.
            if (memberList.get(position).getStatus().equals("21")) {//发言
                viewHolder.talkIv.setImageResource(R.drawable.voip_conf_talk);
            } else {//禁言
                viewHolder.talkIv.setImageResource(R.drawable.voip_conf_quiet);
            }
        }
        viewHolder.textView.setText(memberList.get(position).getUserName());
        return convertView;
    }

    /**
     * Returns the live selection list, so callers see later taps and any change they make affects
     * this adapter.
     */
    public ArrayList<MemberBean> getSelMemList() {
        return selMemList;
    }

    static class ViewHolder {
        TextView textView;
        LinearLayout linear;
        CheckBox checkBox;
        ImageView talkIv;
    }

    /**
     * The message depends only on whether type is "21"; the positive button forwards the same type
     * and member number to summitQuite, and builder.show() has already displayed the dialog that
     * is returned.
     */
    private Dialog createSubmitDialog(final Context context, final String type, final String memberNum) {
        HmctAlertDialog.Builder builder = new HmctAlertDialog.Builder(context);
        String msg;
        if (type.equals("21")) {
            msg = "当前是会话状态，是否禁言？";
        } else {
            msg = "当前是禁言状态，是否解禁？";
        }
        builder.setMessage(msg).
                setPositiveButton(context.getString(R.string.continue_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        summitQuite(context, type, memberNum);
                        dialog.dismiss();
                    }
                }).
                setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        Dialog alertDialog = builder.show();
        return alertDialog;
    }

    /**
     * Builds confNum, memberNum and optype parameters, with optype "0" when the current status is
     * "21" and "1" for anything else; it leaves memberList and the row icons unchanged.
     */
    private void summitQuite(final Context context, String type, String memNum) {
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("confNum", confnum);
        paraMap.put("memberNum", memNum);
        if (type.equals("21")) {
            paraMap.put("optype", "0");
        } else {
            paraMap.put("optype", "1");
        }
        RequestManager.getInstance(context).setMemberSpeak(paraMap, new ReqCallBack<RequestResult>() {
            @Override
            public void onReqSuccess(Response<RequestResult> response) {
                // A 200 response is silent; any other code is shown joined to the message with no
                // space, for example "404Not Found".
                if (response.code() != 200) {
                    Toast.makeText(context, response.code() + response.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * The type parameter, not the field, picks the request; values other than "del" or "invite"
     * build the parameters but send nothing.
     */
    public void addOrdeleteMembers(final Context context, final String type) {
        StringBuilder members = new StringBuilder();
        // With no members selected the method returns before building any request and shows no
        // toast.
        if (!selMemList.isEmpty() && selMemList.size() > 0) {
            String separator = "";
            // The separator stays empty until something has been appended, so numbers 101 and 102
            // join as "101,102" with no leading comma.
            for (int i = 0; i < selMemList.size(); i++) {
                if (members.length() > 0) {
                    separator = ",";
                }
                members.append(separator + selMemList.get(i).getUserNum());
            }
        } else {
            return;
        }
        Map<String, String> paraMap = new HashMap<String, String>();
        paraMap.put("confNum", confnum);
        paraMap.put("memberList", members.toString());
        if (type.equals("del")) {
            RequestManager.getInstance(context).deleteMember(paraMap, new ReqCallBack<RequestResult>() {
                @Override
                public void onReqSuccess(Response<RequestResult> response) {
                    // A success toast needs code 200, a non-null body and a result containing
                    // "000"; any other 200 response is silent.
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            if (response.body().getResult().contains("000")) {
                                Toast.makeText(context, context.getString(R.string.voip_toast_refresh), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, response.code() + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                }
            });
        } else if (type.equals("invite")) {
            RequestManager.getInstance(context).addMember(paraMap, new ReqCallBack<RequestResult>() {
                @Override
                public void onReqSuccess(Response<RequestResult> response) {
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            if (response.body().getResult().contains("000")) {
                                Toast.makeText(context, context.getString(R.string.voip_toast_refresh), Toast.LENGTH_LONG).show();
                            }
                        }
                    } else {
                        Toast.makeText(context, response.code() + response.message(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
