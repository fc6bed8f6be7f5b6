/*
 * Builds one compose screen for three modes: incident report, mail, or notification, picked by
 * whether the running instance is a MailActivity or ComposeNotiActivity. On create it asks the
 * server for the task-type list, fills two parallel option lists from it, and restores a saved
 * draft from a shared preferences file when the draft's mode flags match the current mode. Text
 * watchers and the type picker keep the submit button enabled only while the required fields are
 * filled. Submitting checks the mode's rules, writes every field to the same preferences file, and
 * starts EventService with the attachments and a per-instance id. A local broadcast carrying that
 * id later closes the screen with result code 13.
 */
package com.bradalor.hailianphone.business.incident;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.activities.BaseActivityX;
import com.bradalor.hailianphone.im.IMGifSizeFilter;
import com.bradalor.hailianphone.net.BusiTaskTypeList;
import com.bradalor.hailianphone.net.NetManager;
import com.bradalor.hailianphone.net.RequestTaskTypeList;
import com.bradalor.hailianphone.ui.MixGridView;
import com.bradalor.hailianphone.util.LogUtils;
import com.bradalor.hailianphone.util.SPUtils;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.HmctAlertDialog;
import com.bradalor.hmcttheme5.HmctNumberPicker;
import com.bradalor.hmcttheme5.HmctToolbar;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import hiretrofit2.Response;

import hisense.phone.net.ReqCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own TextWatcher, so one listener serves both the title and body fields, and
 * a change to either one re-checks the submit button.
 */
public class IncidentReportActivity extends BaseActivityX implements TextWatcher {
    /**
     * Name of the shared preferences file that holds the draft. initData reads it back, and
     * reportIncident writes it just before the upload service starts.
     */
    public static final String SP_INCIDENT_ID = "sp_incident_report";

    /**
     * Request codes handed to Matisse's forResult for the image and video choosers.
     */
    private static final int IMAGE_REQUEST_CODE_CHOOSE = 23;
    private static final int VIDEO_REQUEST_CODE_CHOOSE = 25;
    private MixGridView gridView;
    private TextView button_picker,tv_right;
    private EditText et_title, edit_text, et_addr;
    private RadioButton normalRb, impRb, urgRb;
    private Context mContext;
    /**
     * Parallel lists: index i in options1Items is the parent type, and index i in options2Items
     * holds that parent's child names in the same order as the ids in the parent's city list.
     */
    private List<PickerProvinceBean> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<String>> options2Items = new ArrayList<>();
    /**
     * Buffers that showValuePicker fills for first-level indices 0 to 6. Each length equals the
     * number of names that branch copies.
     */
    private String[] mValueDisplay1 = new String[9];
    private String[] mValueDisplay2 = new String[1];
    private String[] mValueDisplay3 = new String[8];
    private String[] mValueDisplay4 = new String[3];
    private String[] mValueDisplay5 = new String[5];
    private String[] mValueDisplay6 = new String[7];
    private String[] mValueDisplay7 = new String[1];
    private String[] mValueDisplay = new String[34];
    /**
     * Current first-level and second-level picker indices. They live on the instance, so they
     * carry over from one picker opening to the next.
     */
    private int mNameType = 0, mValueType = 0;
    /**
     * Urgency as a numeric code ("1", "2" or "3") plus its label. The radio group listener and the
     * draft restore always set both together.
     */
    private String selectType = "1";
    private String select = "普通";
    String bigType;
    private String smallType;
    /**
     * Server ids of the chosen parent and child type. A non-null eventType1 also counts as unsaved
     * input in downBackKey.
     */
    private String eventType1, eventType2;
    HmctNumberPicker mValuePicker;
    /**
     * Set once the upload service has been started, so that either exit path returns
     * activityResultCode.
     */
    private boolean hasReport = false;
    /**
     * Fixed when the instance is constructed and sent to EventService as EXTRA_REPORT_ID.
     * mReceiver compares it so that only the instance that started an upload closes on the success
     * broadcast.
     */
    private final long id = SystemClock.elapsedRealtime();
    private boolean isMail = false;
    private boolean isNoti = false;
    private HashSet<String> recipientIds = new HashSet<>(); // 收件人， 保证不重复
    protected static final int REQUEST_RECIPIENTS = 0x1;
    public static final String ACTION_REPORT_SUCCESS = "action_report_success";
    public static final String EXTRA_REPORT_ID = "extra_report_id";
    public static final String EXTRA_ISMAIL = "extra_ismail";
    public static final String EXTRA_ISNOTI = "extra_isnoti";
    /**
     * Result code set when a report was started or its success broadcast arrived.
     */
    public static final int activityResultCode = 13;
    /**
     * Static flag, true from onCreate until onDestroy.
     */
    public static boolean IS_SHOW_ACTIVITY = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The mode comes from the runtime subclass. When both flags are false, the screen is in
        // incident-report mode.
        isMail = this instanceof MailActivity;
        isNoti = this instanceof ComposeNotiActivity;
        setContentView(R.layout.incident_layout_report);
        // The title is chosen with mail first, then notification, then report.
        initToolbarSelect(getString(isMail ? R.string.title_activity_compose_mail : (isNoti ? R.string.title_activity_compose_noti : R.string.title_activity_report)));
        HmctToolbar mHmctToolbar = this.mHmctToolbar;
        TextView tv_left = mHmctToolbar.getTextLeft();
        tv_left.setText(android.R.string.cancel);
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel takes the same unsaved-input check as the hardware back key.
                downBackKey();
            }
        });

        tv_right = mHmctToolbar.getTextRight();
        tv_right.setText(R.string.tx_task_submit);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportIncidentDialog();
            }
        });
        // Stays disabled until refreshRightIcon finds a title and a body, and also a chosen type
        // when not in notification mode.
        tv_right.setEnabled(false);

        mContext = this;
        IS_SHOW_ACTIVITY = true;
        // initLayout must run before initData, because initData writes into the views (title,
        // body, type label, grid, radio buttons) that initLayout looks up.
        initLayout();

        initData();
        // Registered for the screen's whole lifetime and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, new IntentFilter(ACTION_REPORT_SUCCESS));
    }

    @Override
    protected void onDestroy() {
        IS_SHOW_ACTIVITY = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    private void initData() {
        // Only warns here; reportIncidentDialog is the step that blocks submitting during an
        // upload.
        if (EventService.uploadingFlag)
            showToast("正在上传，请稍等");
        // The request is asynchronous. Until addPickerData fills the option lists,
        // showNumberPicker returns without showing anything.
        getTaskTypeList();
        SharedPreferences sp = getSharedPreferences(SP_INCIDENT_ID, Context.MODE_MULTI_PROCESS);
        // reportIncident writes "isMail" on every submit, so the key's presence marks a saved
        // draft.
        if (sp.contains("isMail")) {
            //sp的isMail是否和当前页进入的是同一个页面
            boolean flag_invalid = isMail ^ sp.getBoolean("isMail", false)
                    | isNoti ^ sp.getBoolean("isNoti", false)
                    | ((isMail | isNoti) ^ (sp.getBoolean("isMail", false) | sp.getBoolean("isNoti", false)));
            // Example: a draft saved in mail mode (isMail true, isNoti false) opened in incident
            // mode gives false XOR true = true, so the draft is ignored. Opened again in mail
            // mode, every XOR term is false and the fields are restored.
            if (!flag_invalid) {
                et_title.setText(sp.getString("title", null));
                // Notification mode has no type label (button_picker stays null), so the saved
                // label is skipped.
                if (!isNoti)
                    button_picker.setText(sp.getString("city", ""));
                gridView.addImgAttachments(sp.getString("image", null));
                gridView.addVideoAttachments(sp.getString("video", null));
                edit_text.setText(sp.getString("context", ""));
                // The saved label picks both the checked button and selectType. An unknown label
                // falls back to code "1". Checking a button also fires the group listener, which
                // writes the same pair.
                select = sp.getString("select", "普通");
                switch (select) {
                    case "重要":
                        selectType = "2";
                        impRb.setChecked(true);
                        break;
                    case "紧急":
                        selectType = "3";
                        urgRb.setChecked(true);
                        break;
                    case "普通":
                    default:
                        selectType = "1";
                        normalRb.setChecked(true);
                        break;
                }
                // Restored ids make downBackKey treat the screen as holding input even if the user
                // changes nothing.
                eventType1 = sp.getString("eventType1", null);
                eventType2 = sp.getString("eventType2", null);
            }
        }
        gridView.init(this);

        // Prefilled from the stored location description rather than from the draft's "address"
        // key, which this method does not read.
        et_addr = (EditText) findViewById(R.id.et_addr);
        et_addr.setText(SPUtils.getLocationDescribe(mContext));
    }

    private void initLayout() {
        // Notification mode hides the whole event-type section and leaves button_picker null.
        if (isNoti) {
            View view_event = findViewById(R.id.inner_event_type);
            view_event.setVisibility(View.GONE);
        } else {
            button_picker = (TextView) findViewById(R.id.button_picker);
            button_picker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The keyboard is hidden before the picker dialog opens over the form.
                    hideKeyboard(v);
                    showNumberPicker();
                }
            });
        }
        gridView = (MixGridView) findViewById(R.id.gridview);

        et_title = (EditText) findViewById(R.id.et_title);
        edit_text = (EditText) findViewById(R.id.edit_text);

        TextView tv_detail = (TextView) findViewById(R.id.tv_detail);
        // The hint under the body field is picked by mode, notification first.
        int strId = isNoti ? R.string.tx_detail_noti : (isMail ? R.string.tx_detail_mail : R.string.tx_detail_incident);
        tv_detail.setText(strId);

        RadioGroup groupRG = (RadioGroup) findViewById(R.id.urgency);
        normalRb = (RadioButton) findViewById(R.id.urgency_normal);
        impRb = (RadioButton) findViewById(R.id.urgency_imp);
        urgRb = (RadioButton) findViewById(R.id.urgency_rb);
        groupRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Maps the checked id to code and label: normal is "1", important is "2", urgent
                // is "3". Any other id leaves both unchanged.
                switch (radioGroup.getCheckedRadioButtonId()) {
                    case R.id.urgency_imp:
                        selectType = "2";
                        select = "重要";
                        break;
                    case R.id.urgency_normal:
                        selectType = "1";
                        select = "普通";
                        break;
                    case R.id.urgency_rb:
                        selectType = "3";
                        select = "紧急";
                        break;
                }
            }
        });

        et_title.addTextChangedListener(this);
        edit_text.addTextChangedListener(this);

        // 收件人
        LinearLayout layout_recipient = (LinearLayout) findViewById(R.id.inner_recipient);
        // Recipients apply only to mail and notification. The chosen set comes back through
        // REQUEST_RECIPIENTS in onActivityResult.
        if (isMail || isNoti) {
            layout_recipient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TaskSubordinateActivity.startRecipientSelect(IncidentReportActivity.this, REQUEST_RECIPIENTS, true);
                }
            });
        } else {
            layout_recipient.setVisibility(View.GONE);
        }

    }

    private void refreshRightIcon() {
        // Example: title "A" with an empty body gives false, so submit stays disabled.
        boolean enable = (et_title.getText() != null && et_title.getText().length() > 0 && edit_text.getText() != null && edit_text.getText().length() > 0);
        // Outside notification mode, the type label must differ from the tx_task_undef
        // placeholder, which means a type was picked or restored from a draft.
        if (!isNoti)
            enable &= !TextUtils.equals(button_picker.getText(), getString(R.string.tx_task_undef));
        tv_right.setEnabled(enable);
    }

    private void showPickerView() {// 弹出选择器
        // Two-level picker from the pickerview library. The callback gets the parent index and the
        // child index within that parent.
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String tx = options1Items.get(options1).getName() + "  " + options2Items.get(options1).get(options2);
                String bigType = options1Items.get(options1).getName();
                smallType = options2Items.get(options1).get(options2);
                PickerProvinceBean typeList = options1Items.get(options1);
                eventType1 = typeList.getId();
                // The child id is read from the parent bean's city list at the same index as the
                // chosen name in options2Items.
                eventType2 = typeList.getCityList().get(options2).getId();
                button_picker.setText(tx);
                refreshRightIcon();
            }
        }).setTitleText("任务类型选择").setDividerColor(Color.BLACK).setTextColorCenter(Color.BLACK).setContentTextSize(20).build();
        // If setPicker or show throws, the stack trace is printed and no picker appears.
        try {
            pvOptions.setPicker(options1Items, options2Items);
            pvOptions.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing until the task-type list is loaded. mNameType survives between openings, so the
     * dialog reopens on the last first-level choice.
     */
    private void showNumberPicker() {
        if (options1Items.isEmpty())
            return;
        View view = View.inflate(this, R.layout.view_number_pick, null);

        // Parent names, in the same order as options1Items.
        String[] mOptionName = new String[options1Items.size()];
        for (int i = 0; i < options1Items.size(); i++) {
            mOptionName[i] = options1Items.get(i).getName();
        }

        HmctNumberPicker targetTypePicker = (HmctNumberPicker) view.findViewById(R.id.target_type1);
        mValuePicker = (HmctNumberPicker) view.findViewById(R.id.target_type2);

        targetTypePicker.setOnValueChangedListener(mOnTypeChangedListener);
        targetTypePicker.setMinValue(0);
        // The maximum index is length minus one, and 0 when only one parent exists.
        targetTypePicker.setMaxValue(mOptionName.length > 1 ? mOptionName.length - 1 : 0);
        targetTypePicker.setDisplayedValues(mOptionName);
        targetTypePicker.setValue(mNameType);
        // Keeps focus off the picker's child views.
        targetTypePicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        // select value
        showSecondPicker(mNameType);

        // Nothing is stored while the user scrolls except the two indices. Only the positive
        // button writes the type fields.
        HmctAlertDialog dialog = new HmctAlertDialog.Builder(this)
                .setTitle("title")
                .setCustomStyle(true)
                .setView(view)
                .setTitle("任务类型选择")
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Reads the indices last set by the listeners. showSecondPicker resets
                        // mValueType to 0, so changing the parent without touching the second
                        // column selects that parent's first child. Example: moving to parent 2
                        // and pressing OK picks child 0 of parent 2.
                        bigType = options1Items.get(mNameType).getName();
                        smallType = options2Items.get(mNameType).get(mValueType);
                        String tx = bigType + "  " + smallType;
                        PickerProvinceBean typeList = options1Items.get(mNameType);
                        eventType1 = typeList.getId();
                        eventType2 = typeList.getCityList().get(mValueType).getId();
                        button_picker.setText(tx);
                        refreshRightIcon();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    // Closes with no change to the type fields, but any indices scrolled to stay
                    // set, so the next opening starts on that parent.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        dialog.show();
    }

    /**
     * A new first-level choice rebuilds the second column for that parent.
     */
    private HmctNumberPicker.OnValueChangeListener mOnTypeChangedListener = new HmctNumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(HmctNumberPicker picker, int oldVal, int newVal) {
            mNameType = newVal;
            showSecondPicker(mNameType);
        }
    };
    /**
     * Records the second-column index that the OK button will read.
     */
    private HmctNumberPicker.OnValueChangeListener mOnValueChangedListener = new HmctNumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(HmctNumberPicker picker, int oldVal, int newVal) {
            mValueType = newVal;
        }
    };

    /**
     * Handles first-level indices 0 to 6 with a fixed name count for each. Any other index leaves
     * the second picker as it was.
     */
    private void showValuePicker() {
        // 默认选中第一项
        mValueType = 0;
        mValuePicker.setOnValueChangedListener(mOnValueChangedListener);
        mValuePicker.setMinValue(0);
        switch (mNameType) {
            case 0:
                for (int i = 0; i < 9; i++) {
                    mValueDisplay1[i] = options2Items.get(0).get(i);
                }
                // Labels are cleared before the range changes and set again after it, the same
                // order explained in showSecondPicker.
                mValuePicker.setDisplayedValues(null);
                mValuePicker.setMaxValue(mValueDisplay1.length - 1);
                mValuePicker.setDisplayedValues(mValueDisplay1);
                mValuePicker.setValue(mValueType);
                break;
            case 1:
                for (int i = 0; i < 1; i++) {
                    mValueDisplay2[i] = options2Items.get(1).get(i);
                }
                mValuePicker.setDisplayedValues(null);
                mValuePicker.setMaxValue(0);
                mValuePicker.setDisplayedValues(mValueDisplay2);
                mValuePicker.setValue(mValueType);
                break;
            case 2:
                for (int i = 0; i < 8; i++) {
                    mValueDisplay3[i] = options2Items.get(2).get(i);
                }
                mValuePicker.setDisplayedValues(null);
                mValuePicker.setMaxValue(mValueDisplay3.length - 1);
                mValuePicker.setDisplayedValues(mValueDisplay3);
                mValuePicker.setValue(mValueType);
                break;
            case 3:
                for (int i = 0; i < 3; i++) {
                    mValueDisplay4[i] = options2Items.get(3).get(i);
                }
                mValuePicker.setDisplayedValues(null);
                mValuePicker.setMaxValue(mValueDisplay4.length - 1);
                mValuePicker.setDisplayedValues(mValueDisplay4);
                mValuePicker.setValue(mValueType);
                break;
            case 4:
                for (int i = 0; i < 5; i++) {
                    mValueDisplay5[i] = options2Items.get(4).get(i);
                }
                mValuePicker.setDisplayedValues(null);
                mValuePicker.setMaxValue(mValueDisplay5.length - 1);
                mValuePicker.setDisplayedValues(mValueDisplay5);
                mValuePicker.setValue(mValueType);
                break;
            case 5:
                for (int i = 0; i < 7; i++) {
                    mValueDisplay6[i] = options2Items.get(5).get(i);
                }
                mValuePicker.setDisplayedValues(null);
                mValuePicker.setMaxValue(mValueDisplay6.length - 1);
                mValuePicker.setDisplayedValues(mValueDisplay6);
                mValuePicker.setValue(mValueType);
                break;
            case 6:
                for (int i = 0; i < 1; i++) {
                    mValueDisplay7[i] = options2Items.get(6).get(i);
                }
                mValuePicker.setDisplayedValues(null);
                mValuePicker.setMaxValue(0);
                mValuePicker.setDisplayedValues(mValueDisplay7);
                mValuePicker.setValue(mValueType);
                break;
        }
    }

    /**
     * Fills the second column from options2Items for whichever parent index is passed in, whatever
     * its length.
     */
    private void showSecondPicker(int mNameType) {
        // 默认选中第一项
        mValueType = 0;
        mValuePicker.setOnValueChangedListener(mOnValueChangedListener);
        mValuePicker.setMinValue(0);
        ArrayList<String> secondValues;
        secondValues = options2Items.get(mNameType);
        String[] values = secondValues.toArray(new String[secondValues.size()]);
        // Labels are cleared first and reapplied after setMaxValue, so at no step is a label array
        // paired with a range of a different size.
        mValuePicker.setDisplayedValues(null);
        // Example: three child names give a range of 0 to 2.
        mValuePicker.setMaxValue(values.length - 1);
        mValuePicker.setDisplayedValues(values);
        mValuePicker.setValue(mValueType);
    }

    /**
     * Matisse chooser for images only, up to 20. The camera option is offered only when
     * Utils.isCameraInUse() is false, and captures go through the app's FileProvider authority
     * into "Download".
     */
    private void showImageView() {
        Matisse.from(IncidentReportActivity.this)
                .choose(MimeType.ofImage())
                .theme(R.style.Matisse_Zhihu)
                .capture(!Utils.isCameraInUse())
                .captureStrategy(
                        new CaptureStrategy(true, "com.bradalor.hailianphone.fileprovider", "Download"))
                .addFilter(new IMGifSizeFilter(320, 320, 5 * 1024 * 1024))
                .countable(false)
                .maxSelectable(20)
                .originalEnable(false)
                .maxOriginalSize(10)
                .showSingleMediaType(true)
                .imageEngine(new PicassoEngine())
                .forResult(IMAGE_REQUEST_CODE_CHOOSE);
    }

    /**
     * Video counterpart of showImageView. Recording is offered under the same camera check, and
     * the result comes back with VIDEO_REQUEST_CODE_CHOOSE.
     */
    private void showVideoView() {
        Matisse.from(IncidentReportActivity.this)
                .choose(MimeType.ofVideo())
                .theme(R.style.Matisse_Zhihu)
                .videoRecord(!Utils.isCameraInUse())
                .captureStrategy(
                        new CaptureStrategy(true, "com.bradalor.hailianphone.fileprovider", "Download"))
                .addFilter(new IMGifSizeFilter(320, 320, 5 * 1024 * 1024))
                .countable(false)
                .maxSelectable(20)
                .originalEnable(false)
                .maxOriginalSize(10)
                .showSingleMediaType(true)
                .imageEngine(new PicassoEngine())
                .forResult(VIDEO_REQUEST_CODE_CHOOSE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This request code belongs to gridView, which handles its own result.
        if (requestCode == MixGridView.MIX_REQUEST_CODE_CHOOSE) {
            gridView.onActivityResult_2(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_RECIPIENTS && resultCode == RESULT_OK) {
            // The returned set replaces the previous recipients entirely instead of adding to
            // them.
            recipientIds = (HashSet<String>) data.getSerializableExtra("extra_ids");
            String names = data.getStringExtra("extra_names");
            TextView tv_recipient = (TextView) findViewById(R.id.tv_recipient);
            // When no names come back, the recipient field returns to its hint text.
            tv_recipient.setText(names != null ? names : getString(R.string.tx_mail_recipient_hint));
        }
    }

    private void reportIncidentDialog() {
        // The checks run in order and the first failure shows a toast and returns. No dialog opens
        // while EventService reports an upload in progress.
        if (EventService.uploadingFlag) {
            showToast("正在上传，请稍等");
            return;
        }

        // Notification mode needs a title. The other two modes need a type other than the
        // placeholder.
        if (isNoti) {
            if (TextUtils.isEmpty(et_title.getText().toString())) {
                showToast("请填写标题");
                return;
            }
        } else {
            String city = button_picker.getText().toString();
            if (getString(R.string.tx_task_undef).equals(city)) {
                showToast("请选择事件类型");
                return;
            }
        }

        // Attachments are required only in incident mode, and recipients only in mail and
        // notification modes.
        if (!(isMail || isNoti) && gridView.isEmpty()) {
            showToast("请选择图片或视频");
            return;
        }
        if ((isMail || isNoti) && recipientIds.isEmpty()) {
            showToast("请选择收件人");
            return;
        }
        // The message and button text follow the mode, mail first.
        int msg = isMail ? R.string.dialog_mail_upload : (isNoti ? R.string.dialog_noti_upload : R.string.dialog_incident_upload);
        int btnStr = (isMail || isNoti ? R.string.dialog_btn_send : R.string.dialog_btn_upload);
        new HmctAlertDialog.Builder(this)
                .setTitle(R.string.prompt)
                .setMessage(msg)
                .setPositiveButton(btnStr, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Only a confirmed dialog reaches reportIncident, so the checks above
                        // always come before it.
                        reportIncident();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    private void reportIncident() {
        String content = edit_text.getText().toString();
        // An empty body is replaced by the child type name, which only a picker confirmation sets.
        if (TextUtils.isEmpty(content))
            content = smallType;

        // Each field is written under the same key that initData reads back.
        SharedPreferences sp = getSharedPreferences(SP_INCIDENT_ID, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = sp.edit();

        // Type fields are skipped in notification mode, where button_picker is null.
        if (!isNoti) {
            editor.putString("city", button_picker.getText().toString());
            editor.putString("eventType1", eventType1);
            editor.putString("eventType2", eventType2);
        }
        editor.putString("title", et_title.getText().toString());
        editor.putString("image", gridView.getImgAttachments());
        editor.putString("video", gridView.getVideoAttachments());
        editor.putString("context", content);
        editor.putString("select", select);
        editor.putString("selectType", selectType);
        // Both mode flags are stored so that initData can tell which screen a draft belongs to.
        editor.putBoolean("isMail", isMail);
        editor.putBoolean("isNoti", isNoti);
        editor.putString("address", et_addr.getText().toString());
        if (isMail || isNoti) {
            // Recipient ids are comma-joined and the trailing comma removed. Example: ids a and b
            // give "a,b", in HashSet iteration order. reportIncidentDialog has already required a
            // non-empty set in these modes.
            StringBuilder sb = new StringBuilder();
            for (String id : recipientIds) {
                sb.append(id).append(",");
            }
            String str_ids = sb.deleteCharAt(sb.length() - 1).toString();
            LogUtils.d("mail ids %s", str_ids);
            editor.putString("destUserId", str_ids);
        }
        // When the grid reports modified files, any stored "urls" value is removed.
        if (gridView.isModifyFile())
            editor.remove("urls");
        // commit writes synchronously, so every value is saved before the service below starts.
        editor.commit();

        // start up load service
        Intent intent = new Intent(mContext, EventService.class);
        // The service receives the attachments, this instance's id, and the mode flags. The
        // success broadcast must echo the same id.
        intent.putExtra("files", gridView.getAllAttachments());
        intent.putExtra(EXTRA_REPORT_ID, id);
        intent.putExtra(EXTRA_ISMAIL, isMail);
        intent.putExtra(EXTRA_ISNOTI, isNoti);
        startService(intent);

        // The screen stays open after this. It closes when the matching broadcast arrives or when
        // the user exits, and either way returns activityResultCode.
        hasReport = true;
    }

    /**
     * Empties the whole preferences file, draft and all, then resets the type label and body text.
     */
    private void cleanIncident() {
        // clean
        SharedPreferences sp = getSharedPreferences(SP_INCIDENT_ID, Context.MODE_MULTI_PROCESS);
        sp.edit().clear().commit();
        button_picker.setText(R.string.tx_task_undef);
        edit_text.setText("");
    }

    private void showToast(String str) {
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0.
            long _id = intent.getLongExtra(EXTRA_REPORT_ID, 0);
            // Broadcasts for other instances' reports are ignored.
            if (_id == id) {
                IncidentReportActivity.this.setResult(activityResultCode);
                finish();
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the unsaved-input check instead of closing straight away.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            downBackKey();
            return true;
        }
        return false;
    }

    private void downBackKey() {
        // Any body text, chosen type id, attachment or title counts as input and asks for
        // confirmation. Otherwise the screen closes at once.
        if (!TextUtils.isEmpty(edit_text.getText()) || eventType1 != null || !gridView.isEmpty() || !TextUtils.isEmpty(et_title.getText())) {
            backDialog();
        } else {
            // Returns the result code only if a report was already started.
            if (hasReport)
                setResult(activityResultCode);
            finish();
        }
    }

    private void backDialog() {
        new HmctAlertDialog.Builder(this)
                .setMessage(R.string.dialog_incident_exit)
                .setPositiveButton(R.string.dialog_btn_exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (hasReport)
                            setResult(activityResultCode);
                        // onBackPressed is called directly rather than through onKeyDown, so this
                        // dialog does not open again.
                        onBackPressed();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create().show();
    }

    /**
     * 选择任务类型列表
     */
    private void getTaskTypeList() {
        // User, company and token come from SPUtils and are sent with the request.
        Map<String, String> params = new HashMap<>();
        params.put("userId", SPUtils.getUserId(mContext));
        params.put("groupId", SPUtils.getCompanyId(mContext));
        params.put("token", SPUtils.getToken(mContext));

        NetManager.getInstance(mContext).getTaskTypeList(params, new ReqCallBack<RequestTaskTypeList>() {
            @Override
            public void onReqSuccess(Response<RequestTaskTypeList> result) {
                // Success needs HTTP 200, a body, and result "000". A bad result shows the
                // server's message.
                if (result.code() == 200 && result.body() != null) {
                    RequestTaskTypeList taskList = result.body();
                    if ("000".equals(taskList.getResult())) {
                        addPickerData(taskList.getList());
                    } else {
                        Toast.makeText(mContext, taskList.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Shows the code and message joined with no separator, for example "404Not
                    // Found".
                    Toast.makeText(mContext, result.code() + "" + result.message(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * 添加选择器数据
     */
    private void addPickerData(List<BusiTaskTypeList> list) {
        // A null or empty list leaves the current options as they were.
        if (list != null && list.size() > 0) {
            // Cleared first so that a repeat load does not duplicate entries.
            options1Items.clear();
            options2Items.clear();
            for (BusiTaskTypeList item : list) {
                PickerProvinceBean itemBean = new PickerProvinceBean();
                BusiTaskTypeList.NameValue parent = item.getParent();
                itemBean.setId(parent.getValue());
                itemBean.setName(parent.getName());
                List<BusiTaskTypeList.NameValue> listsub = item.getChildList();
                List<PickerCityBean> cityBeans = new ArrayList<>();
                List<String> childChild = new ArrayList<>();
                // The child's name and id go to the bean, and the name alone goes to the display
                // list, keeping both in the same order.
                for (BusiTaskTypeList.NameValue zoneObj : listsub) {
                    PickerCityBean cityBean = new PickerCityBean();
                    cityBean.setName(zoneObj.getName());
                    cityBean.setId(zoneObj.getValue());
                    cityBeans.add(cityBean);
                    childChild.add(zoneObj.getName());
                }
                itemBean.setCityList(cityBeans);
                options1Items.add(itemBean);//第一层
                // The cast holds because childChild was created as an ArrayList just above.
                options2Items.add((ArrayList<String>) childChild);//第二层
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Runs for both watched fields, so every edit re-checks the submit button.
        refreshRightIcon();

        // Only warns once the text reaches 1000 characters; the text itself is not cut.
        if (editable != null && editable.length() >= 1000) {
            Toast.makeText(this, R.string.msg_edit_msg_full, Toast.LENGTH_SHORT).show();
        }

    }

}
