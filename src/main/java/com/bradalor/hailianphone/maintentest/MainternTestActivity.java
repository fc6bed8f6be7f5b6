/*
 * Hosts a maintenance and test screen with two parts: a side list of category labels, chosen by
 * the launching intent's "type" extra, and a fragment container that shows the page for the tapped
 * label. Tapping a row maps its label to a FragmentsTestAvailable value. changeCurrentFragment
 * then reuses that page's fragment through its class's static instance(), or builds a new one.
 * switchFragment hides the previous fragment and adds or shows the new one, and curFragment and
 * currentFragment record what is on screen. The activity also publishes itself in a static field
 * from onCreate until onDestroy.
 */
package com.bradalor.hailianphone.maintentest;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.assistant.AssistantActivity;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.Utils;
import com.bradalor.hmcttheme5.VisionUtils;

import java.util.ArrayList;

public class MainternTestActivity extends Activity {
    /**
     * Set near the end of onCreate and cleared in onDestroy, so it is non-null only while this
     * activity exists; other classes read it through instance() and isInstanciated().
     */
    private static MainternTestActivity instance;
    private static final String TAG = MainternTestActivity.class.getSimpleName();
    /**
     * The fragment now attached and visible in the container, null until the first switch
     * succeeds; switchFragment compares the target against it to skip a redundant transaction.
     */
    private Fragment curFragment;
    /**
     * Scratch slot filled by changeCurrentFragment's switch; it keeps its previous value when the
     * type matches no case.
     */
    private Fragment fragment;
    private ListView eventListView;
    private Context mContext;
    private FragmentsTestAvailable currentFragment;
    /**
     * The "type" intent extra; it decides which labels the list offers and whether the wireless
     * upload page gets an onlyVideo argument.
     */
    private String type;

    public static final boolean isInstanciated() {
        return instance != null;
    }

    /**
     * Returns the registered activity or null, logging when it is null, so callers must check the
     * result.
     */
    public static final MainternTestActivity instance() {
        if (instance != null) {
            return instance;
        }
        Logger.i("AssistantActivity", "appdemo AssistantActivity instance() is null");
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Logger.d(TAG, "onCreate ++ ");
        VisionUtils.initVisionTheme(this, 0);
        super.onCreate(savedInstanceState);
        Utils.setRequestedOrientation(this);
        mContext = this;
        setContentView(R.layout.maintern_test_main);
        Intent intent = getIntent();
        // The type is read before the adapter is built because the ListAdapter constructor
        // branches on it; with no extra it stays null and the full list is used.
        if(intent!=null){
            type = intent.getStringExtra("type");
        }
        Logger.d("MainternTestActivity","onCreate ++ type:"+type);

        instance = this;
        eventListView = (ListView) findViewById(R.id.event_listview);
        ListAdapter listAdapter = new ListAdapter(mContext);
        eventListView.setAdapter(listAdapter);
        ImageView backIv = (ImageView) findViewById(R.id.back_menu);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Opens on the video monitor page and passes the launching intent's extras as that
        // fragment's arguments; later switches from the list pass null, so only a fragment created
        // here sees those extras.
        currentFragment = FragmentsTestAvailable.VIDEOMONITOR;
        changeCurrentFragment(FragmentsTestAvailable.VIDEOMONITOR, getIntent().getExtras());
        // The assistant activity is called only when it currently exists, since its instance() may
        // return null.
        if (AssistantActivity.instance() != null) {
            AssistantActivity.instance().stopBatteryExit();
        }
    }


    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Supplies the label rows and turns a tap into a page switch. selector holds the last tapped
     * label and drives the highlight; it starts null, so no row is highlighted until the first
     * tap.
     */
    class ListAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<String> mEntries = new ArrayList<String>();
        private LayoutInflater mInflater;
        String selector;

        public ListAdapter(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            // Example: type "onlyLocal" gives two rows, so getCount returns 2 and tapping the
            // second row opens the OTHER page; any other value, including null, gives the full
            // eleven-row list.
            if("onlyVideo".equals(type)){
                mEntries.add("监控录像");
                mEntries.add("视频通话");
                mEntries.add("无线上传");
                mEntries.add("其它");

            }else if("onlyLocal".equals(type)){
                mEntries.add("监控录像");
                mEntries.add("其它");
            }else {
                mEntries.add("监控录像");
                mEntries.add("视频通话");
                mEntries.add("无线上传");
                mEntries.add("快照");
                mEntries.add("TTS语音");
                mEntries.add("定位");
                mEntries.add("对讲设置");
                mEntries.add("MDS");
                mEntries.add("NVR");
                mEntries.add("KCP");
                mEntries.add("其它");
            }
        }

        public ListAdapter(Context context, ArrayList<String> entrys) {
            mContext = context;
            mEntries = entrys;

            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return mEntries.size();
        }

        @Override
        public Object getItem(int position) {
            return mEntries.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position itself serves as the id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A row is inflated only when no recycled view is offered; otherwise the holder stored
            // in the view's tag is reused, which avoids repeated findViewById lookups.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.maintern_test_main_item, parent, false);
                viewHolder.operationTv = (TextView) convertView.findViewById(R.id.backpass_tv);
                viewHolder.rlayout = (RelativeLayout) convertView.findViewById(R.id.backpass_rl);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.operationTv.setText(mEntries.get(position));
            // A new listener is attached on every bind because a recycled row may now show a
            // different position; the captured position picks the label.
            viewHolder.rlayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Labels are matched by exact text, so each label added in the constructor
                    // needs a matching branch here to open a page; a label with no branch only
                    // triggers the redraw.
                    if (mEntries.get(position).equals("监控录像")) {
                        changeCurrentFragment(FragmentsTestAvailable.VIDEOMONITOR, null);
                        selector = "监控录像";
                    }else if (mEntries.get(position).equals("视频通话")) {
                        changeCurrentFragment(FragmentsTestAvailable.VIDEOCALL, null);
                        selector = "视频通话";
                    } else if (mEntries.get(position).equals("无线上传")) {
                        changeCurrentFragment(FragmentsTestAvailable.WIFIUPLOAD, null);
                        selector = "无线上传";
                    } else if (mEntries.get(position).equals("快照")) {
                        changeCurrentFragment(FragmentsTestAvailable.SNAPSHOT, null);
                        selector = "快照";
                    } else if (mEntries.get(position).equals("TTS语音")) {
                        changeCurrentFragment(FragmentsTestAvailable.TTS, null);
                        selector = "TTS语音";
                    } else if (mEntries.get(position).equals("定位")) {
                        changeCurrentFragment(FragmentsTestAvailable.LOCATION, null);
                        selector = "定位";
                    } else if (mEntries.get(position).equals("对讲设置")) {
                        changeCurrentFragment(FragmentsTestAvailable.PTTSETTING, null);
                        selector = "对讲设置";
                    } else if (mEntries.get(position).equals("MDS")) {
                        changeCurrentFragment(FragmentsTestAvailable.MDS, null);
                        selector = "MDS";
                    } else if (mEntries.get(position).equals("NVR")) {
                        changeCurrentFragment(FragmentsTestAvailable.NVR, null);
                        selector = "NVR";
                    } else if (mEntries.get(position).equals("识别模式")) {
                        changeCurrentFragment(FragmentsTestAvailable.FACE, null);
                        selector = "识别模式";
                    } else if (mEntries.get(position).equals("KCP")) {
                        changeCurrentFragment(FragmentsTestAvailable.KCP, null);
                        selector = "KCP";
                    }else if (mEntries.get(position).equals("其它")) {
                        changeCurrentFragment(FragmentsTestAvailable.OTHER, null);
                        selector = "其它";
                    }
                    // Redraws all rows so the background colours follow the new selector.
                    notifyDataSetChanged();
                }
            });
            // Recycled rows keep their old background, so both branches must set it explicitly.
            if (mEntries.get(position).equals(selector)) {
                viewHolder.rlayout.setBackgroundResource(R.color.product_list_tab_color);
            } else {
                viewHolder.rlayout.setBackgroundResource(R.color.actionbar_background_color);
            }

            return convertView;

        }

    }

    class ViewHolder {
        public RelativeLayout rlayout;
        public TextView operationTv;
    }

    /**
     * Convenience form that every caller in this class uses, with the animation flag false.
     */
    private void changeCurrentFragment(FragmentsTestAvailable newFragmentType, Bundle data) {
        changeCurrentFragment(newFragmentType, data, false);
    }

    private void changeCurrentFragment(FragmentsTestAvailable newFragmentType, Bundle data, boolean withoutAnimation) {
        Logger.i(TAG,"MainternTestActivity newFragmentType:"+newFragmentType);

        // For each page type, the live fragment published by that class's static instance() is
        // reused so it keeps its state; otherwise a new one is created and given data as its
        // arguments. Arguments go only on new fragments, because a reused one may already be
        // attached.
        switch (newFragmentType) {
            case VIDEOMONITOR:
                if (VideoMonitorFragment.instance() == null) {
                    fragment = new VideoMonitorFragment();
                    fragment.setArguments(data);
                    Logger.i(TAG,"MainternTestActivity VIDEOMONITOR.instance()==null");

                } else {
                    fragment = VideoMonitorFragment.instance();
                }
                break;
            case VIDEOCALL:
                if (VideoCallFragment.instance() == null) {
                    fragment = new VideoCallFragment();
                    fragment.setArguments(data);
                    Logger.i(TAG,"MainternTestActivity VIDEOCALL.instance()==null");

                } else {
                    fragment = VideoCallFragment.instance();
                }
                break;
            case PTTSETTING:
                if (PTTSettingFragment.instance() == null) {
                    fragment = new PTTSettingFragment();
                    fragment.setArguments(data);
                } else {
                    fragment = PTTSettingFragment.instance();
                }
                break;
            case SNAPSHOT:
                if (SnapShotFragment.instance() == null) {
                    fragment = new SnapShotFragment();
                    fragment.setArguments(data);
                } else {
                    fragment = SnapShotFragment.instance();
                }
                break;
            case TTS:
                if (TTSFragment.instance() == null) {
                    fragment = new TTSFragment();
                    fragment.setArguments(data);
                } else {
                    fragment = TTSFragment.instance();
                }
                break;
            case LOCATION:
                if (LocationFragment.instance() == null) {
                    fragment = new LocationFragment();
                    fragment.setArguments(data);
                } else {
                    fragment = LocationFragment.instance();
                }
                break;
            case WIFIUPLOAD:
                if (WifiUploadFragment.instance() == null) {
                    fragment = new WifiUploadFragment();
                } else {
                    fragment = WifiUploadFragment.instance();
                }
                // The wireless upload page never gets data; instead it gets an onlyVideo argument
                // when the activity was launched with that type, and the isAdded check keeps
                // arguments off a fragment that is already attached, which the framework rejects.
                if("onlyVideo".equals(type) && !fragment.isAdded()){
                    Bundle bundle = new Bundle();
                    bundle.putString("type","onlyVideo");
                    fragment.setArguments(bundle);
                }
                break;
            case MDS:
                if (MDSFragment.instance() == null) {
                    fragment = new MDSFragment();
                    fragment.setArguments(data);
                } else {
                    fragment = MDSFragment.instance();
                }
                break;
            case NVR:
                if (NVRFragment.instance() == null) {
                    fragment = new NVRFragment();
                    fragment.setArguments(data);
                } else {
                    fragment = NVRFragment.instance();
                }
                break;
                case FACE:
                if (FaceFragment.instance() == null) {
                    fragment = new FaceFragment();
                    fragment.setArguments(data);
                } else {
                    fragment = FaceFragment.instance();
                }
                break;
            case KCP:
                if (KcpFragment.instance() == null) {
                    fragment = new KcpFragment();
                    fragment.setArguments(data);
                } else {
                    fragment = KcpFragment.instance();
                }
                break;
            case OTHER:
                if (OtherFragment.instance() == null) {
                    fragment = new OtherFragment();
                    fragment.setArguments(data);
                } else {
                    fragment = OtherFragment.instance();
                }
                break;
            default:
                break;
        }
        Logger.i(TAG,"MainternTestActivity fragment:"+fragment);

        // Skipped when no case has ever assigned fragment.
        if (fragment != null) {
            switchFragment(fragment, newFragmentType);
        }
    }

    private void switchFragment(Fragment to, final FragmentsTestAvailable newFragmentType) {
        try {
            // Tapping the row of the page already on screen does nothing, because the target
            // equals curFragment.
            if (curFragment != to) {
                FragmentManager fm = getFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                // A fragment not yet in the manager is added, tagged with its class name, and
                // shown while the previous one is hidden; an already added fragment is only shown,
                // so its view and state survive. Example: monitor, then call, then monitor adds
                // two fragments, and the third tap only toggles visibility.
                if (!to.isAdded()) {
                    if (curFragment != null) {
                        ft.hide(curFragment);
                    }

                    ft.add(R.id.fragmentContainer, to, to.getClass().getName()).show(to);
                } else {
                    ft.hide(curFragment).show(to);
                }

                // commitAllowingStateLoss lets the switch go through even after the activity's
                // state has been saved, and executePendingTransactions runs it at once so isAdded
                // is accurate for the next switch.
                ft.commitAllowingStateLoss();
                fm.executePendingTransactions();
                // The tracking fields are updated only after the transaction has run; if anything
                // above throws, the catch logs it and they keep pointing at the old page.
                curFragment = to;
                currentFragment = newFragmentType;
            }
        } catch (Exception e) {
            Logger.i(TAG, "MainternTestActivity switchFragment failed: " + e);
        }
    }
}
