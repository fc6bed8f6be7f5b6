package com.bradalor.hailianphone.maintentest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalor.hailianphone.util.SPSettingUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Folder picker of the WiFi upload settings: walks the storage folders and saves the chosen one as
 * the upload folder of the extra "type" (1 video, 2 image, 3 record), then tells
 * WifiUploadFragment with "com.zalmevik.terminal.wifiupload".
 */
public class TraversalFileActivity extends Activity {
    private int type;
    private File root;
    private File current;
    private TextView pathTv;
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", 1);
        root = Environment.getExternalStorageDirectory();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        pathTv = new TextView(this);
        Button chooseBn = new Button(this);
        chooseBn.setText("选择此目录");
        ListView listView = new ListView(this);
        layout.addView(pathTv);
        layout.addView(chooseBn);
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = names.get(position);
                show("..".equals(name) ? current.getParentFile() : new File(current, name));
            }
        });
        chooseBn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = current.getAbsolutePath();
                if (type == 2) {
                    SPSettingUtils.setUploadImgAddress(TraversalFileActivity.this, path);
                } else if (type == 3) {
                    SPSettingUtils.setUploadRecordAddress(TraversalFileActivity.this, path);
                } else {
                    SPSettingUtils.setUploadVideoAddress(TraversalFileActivity.this, path);
                }
                Intent intent = new Intent("com.zalmevik.terminal.wifiupload");
                intent.setPackage(getPackageName());
                intent.putExtra("type", type);
                sendBroadcast(intent);
                finish();
            }
        });
        show(root);
    }

    private void show(File dir) {
        current = dir;
        pathTv.setText(dir.getAbsolutePath());
        names.clear();
        if (!dir.equals(root) && dir.getParentFile() != null) {
            names.add("..");
        }
        File[] files = dir.listFiles();
        if (files != null) {
            List<String> dirs = new ArrayList<String>();
            for (File file : files) {
                if (file.isDirectory()) {
                    dirs.add(file.getName());
                }
            }
            String[] sorted = dirs.toArray(new String[0]);
            Arrays.sort(sorted);
            names.addAll(Arrays.asList(sorted));
        }
        adapter.notifyDataSetChanged();
    }
}
