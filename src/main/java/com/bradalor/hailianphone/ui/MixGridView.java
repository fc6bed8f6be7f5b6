/*
 * Shows up to ATTACH_LIMIT image and video attachments as a grid of tiles, lets the user add more
 * through the Matisse picker, and lets them delete or open the tiles. imageList and videoList hold
 * the data, and refreshAttList rebuilds allList from them (images first, then videos) for the
 * adapter, appending a GRID_PICK_ATT tile when there is room. init must run before any result or
 * tap is handled, and the host Activity has to forward its results to onActivityResult_2. Tapping
 * a tile opens it: an image is fetched through Glide and shown in DisplayImageActivity, and a
 * video is downloaded first if it is remote and then handed to an ACTION_VIEW intent.
 */
package com.bradalor.hailianphone.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.bradalor.hailianphone.PhoneUtils;
import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.incident.HorizontalListAdapter;
import com.bradalor.hailianphone.business.incident.TabContentBean;
import com.bradalor.hailianphone.display.DisplayImageActivity;
import com.bradalor.hailianphone.download.network.DownloadService;
import com.bradalor.hailianphone.download.network.RetrofitMananger;
import com.bradalor.hailianphone.im.IMGifSizeFilter;
import com.bradalor.hailianphone.util.Logger;
import com.bradalor.hailianphone.util.Utils;
import com.maning.mndialoglibrary.MProgressDialog;
import com.maning.mndialoglibrary.config.MDialogConfig;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.PicassoEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import hiretrofit2.Call;
import hiretrofit2.Callback;
import hiretrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import okio.BufferedSink;
import okio.Okio;

public class MixGridView extends InnerGridView {   
    
    private final String TAG = "MixGrideView";
     
    /**
     * Passed to forResult in showMixView and matched in onActivityResult_2 to recognise the
     * picker's result.
     */
    public static final int MIX_REQUEST_CODE_CHOOSE = 0x1d;  
    
    public static final int ATTACH_LIMIT = 10;  
    /**
     * Sentinel entry in allList for the add tile; it is never stored in imageList or videoList.
     */
    public static final String GRID_PICK_ATT = "pick_att";
    
    /**
     * imageList and videoList are what the accessors return as comma-joined strings; they are not
     * trimmed to ATTACH_LIMIT.
     */
    private List<String> imageList = new ArrayList<String>();
    private List<String> videoList = new ArrayList<String>();

    private HorizontalListAdapter listAdapter;
    /**
     * Set only by a picker result; deleting a tile does not set it.
     */
    private boolean isModifyFile = false;
    
    Context mcontext;
    private Handler handler;
    /**
     * Backing list of listAdapter, so it is cleared and refilled in place rather than replaced.
     */
    private List<String> allList = new ArrayList<String>();
    private MDialogConfig mDialogConfig;
    private String filePath;
    private List<TabContentBean> tabContentList;
    /**
     * Item being opened, shared by loadImageVideo, FileTask and showVideo.
     */
    private TabContentBean contentBean;
    
    public MixGridView(Context context) {
        super(context);
    }

    public MixGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MixGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MixGridView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    /**
     * Returns true for the picker's request code even when the result is cancelled or empty, and
     * false for any other code. It needs init to have run first, because listAdapter is created
     * there.
     */
    public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MIX_REQUEST_CODE_CHOOSE:
                if (resultCode == Activity.RESULT_OK) {
                    if (Matisse.obtainPathResult(data) == null
                        || Matisse.obtainPathResult(data).size() <= 0) {
                        break;
                    }
                	// Each path is sorted by its extension, paths already present are skipped, and
                	// a path that is neither image nor video is dropped.
                	List<String> fileName = Matisse.obtainPathResult(data);
                	for (String str : fileName) {
                		String suffix = PhoneUtils.getExtensionFromFileName(str);
                        if (Utils.isImage(suffix)) {
                        	if (!imageList.contains(str)) {
                    			imageList.add(str);
                      		    }
                        }else if (Utils.isVideo(suffix)) {
                        	if (!videoList.contains(str)) {
                        		videoList.add(str);
                      		  }
                        }
					}
                    refreshAttList();
                    listAdapter.notifyDataSetChanged();
                    isModifyFile = true;
                }
                break;
            default:
                return false;
        }
        return true;
    }
    
    public boolean isModifyFile() {
        return isModifyFile;
    }
    
    public boolean isEmpty() {
        return imageList.isEmpty() && videoList.isEmpty();
    }
    
    
    /**
     * Adds entries without a duplicate or limit check. Entries added after init are not shown
     * until the next picker result or delete, because only refreshAttList copies them into
     * allList.
     */
    public void addImgAttachments(String attListStr) {
        imageList.addAll(stringTolist(attListStr));
    }
    
    public void addVideoAttachments(String attListStr) {
        videoList.addAll(stringTolist(attListStr));
    }
    
    /**
     * Returns null, not an empty string, when the list is empty.
     */
    public String getImgAttachments() {
        return listToString(imageList);
    }
    
    public String getVideoAttachments() {
        return listToString(videoList);
    }
    
    public String getAllAttachments() {
        // the trailing pick entry is only present while the list is not full
        int end = allList.contains(GRID_PICK_ATT) ? allList.size()-1 : allList.size();
        // With no attachments this sublist is empty, so the result is null.
        return listToString(allList.subList(0, end));
    }
    
    /**
     * Example: 7 images and 5 videos give 12 entries; the last 2 are cut from allList and a toast
     * is shown. Exactly 10 entries get no add tile, and 9 or fewer get one appended.
     */
    private void refreshAttList() {
        allList.clear();   
        allList.addAll(imageList);
        allList.addAll(videoList);
        int size = allList.size();
        if (size > ATTACH_LIMIT) {
            allList.subList(ATTACH_LIMIT, size).clear();  
            Toast.makeText(getContext(), getResources().getString(R.string.toast_report_attach_limit, ATTACH_LIMIT), Toast.LENGTH_SHORT).show();
        } else if (size < ATTACH_LIMIT) {         
            allList.add(GRID_PICK_ATT); 
        }
    }

    public void init(final Context context) {
    	mcontext = context;
    	handler = new Handler();
        refreshAttList();
        listAdapter = new HorizontalListAdapter(context, allList);
        setAdapter(listAdapter);
        
        listAdapter.setListener(new HorizontalListAdapter.OnDeleteItemListener() {
            @Override
            public void onDelete(int posit) {
                // allList lists images before videos, so an index below imageList.size() is an
                // image.
                String str = allList.remove(posit);
                if (posit < imageList.size()) {
                	imageList.remove(str);
				}else {
					videoList.remove(str);
				}
                if (allList.size() < ATTACH_LIMIT && !allList.contains(GRID_PICK_ATT)) {
                    allList.add(GRID_PICK_ATT);  
                }
                // The rebuild recomputes the add tile anyway, so the tile is present whenever the
                // count drops below the limit.
                refreshAttList();
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void onClick(int posit) {
            	String item = allList.get(posit);
            	// The add tile can only be the last entry, so a tap there opens the picker and a
            	// tap anywhere else opens that attachment.
            	if (posit == allList.size()-1 && GRID_PICK_ATT.equals(item)) {
            		showMixView(context);
    			} else{
    				startTabView(context,posit);
    			} 
            }
           
        });
    }

	private void showMixView(Context context) {
		// The context must be an Activity, because the result is delivered to its
		// onActivityResult. Up to 20 items can be picked, but refreshAttList shows only
		// ATTACH_LIMIT of them, and camera capture is offered only while the camera is not in use.
		Matisse.from((Activity)context)
                .choose(MimeType.ofMIX(), false)
                .theme(R.style.Matisse_Zhihu)
                .capture(!Utils.isCameraInUse())
                .videoRecord(true)
                .captureStrategy(new CaptureStrategy(true, "com.bradalor.hailianphone.fileprovider", "Download"))
                .addFilter(new IMGifSizeFilter(320, 320, 5*1024*1024))
                .countable(false)
                .maxSelectable(20)
                .originalEnable(false)
                .maxOriginalSize(10)
                .showSingleMediaType(false)
                .imageEngine(new PicassoEngine())
                .forResult(MIX_REQUEST_CODE_CHOOSE);
	}

	/**
	 * Beans are built in the same images-then-videos order as allList, so posit selects the same
	 * item the user tapped.
	 */
	private void startTabView(Context context, int posit) {
		tabContentList = new ArrayList<TabContentBean>();
		addContentBean(listToString(imageList),"image");
		addContentBean(listToString(videoList),"video");
		
		contentBean = tabContentList.get(posit);  
		loadImageVideo();
	}
	
    /**
     * Example: ["a","b"] gives "a,b"; the trailing comma is removed. An empty list gives null.
     */
    private String listToString(List<String> list) {
        if (list.size() > 0) {
            StringBuffer buffer = new StringBuffer();
            for (String img : list) {
                buffer.append(img).append(",");
            }
            buffer.deleteCharAt(buffer.length() - 1);
            return buffer.toString();
        }
        return null;
    }
    
    /**
     * Example: "a,,b" gives [a, b]. Empty pieces are dropped, and null gives an empty list.
     */
    private List<String> stringTolist(String strs){
        List<String> list = new ArrayList<String>();
        if (strs != null) {  
            String[] files = strs.split(",");
            if (files != null && files.length > 0) {
                for (String file : files) {
                    if (!TextUtils.isEmpty(file)) {
                        list.add(file);
                    }
                }
            }
        }
        return list;
    }
    
    private void loadImageVideo() {
    	if ("image".equals(contentBean.getType())) {
    		new FileTask().execute();
		}else {
			showVideo();
		}
	}
    
    /**
     * Runs the Glide download on a background thread because get() blocks. The resulting cached
     * file path is used on the main thread to start DisplayImageActivity with the "imgpath" extra.
     */
    public class FileTask extends AsyncTask<String,Void,String>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Stays null if the download throws, so onPostExecute opens nothing.
			String result = null;
		    try {
				File f = Glide.with(mcontext)
				        .load(contentBean.getPath())
				        .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
				        .get();
				result = f.getAbsolutePath();
			} catch (Exception e) {
			}
				return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Logger.d(TAG, "result="+result);
			if (!TextUtils.isEmpty(result)) {
				filePath = result;
				Intent intent=new Intent(mcontext,DisplayImageActivity.class);
				intent.putExtra("imgpath",filePath);
				mcontext.startActivity(intent);
				Logger.i(TAG, "VoipMessageFragment TabContentFragment file:"+filePath);
			}
		}
    }
    
    private void addContentBean(String pathList,String type) {
    	// The title is the type label plus a 1-based index. Because i also counts skipped empty
    	// pieces, numbering can have gaps.
    	String type_cn = "";
    	if ("image".equals(type)) {
			type_cn = "图片";
		}else {
			type_cn = "视频";
		}
    	if (!TextUtils.isEmpty(pathList)) {
			String[] paths = pathList.split(",");
			if (paths.length > 0) {
				for (int i = 0; i < paths.length; i++) {
					String path = paths[i];

					if (!TextUtils.isEmpty(path)) {
						TabContentBean bean = new TabContentBean();
						bean.setPath(path);
						bean.setType(type);
						bean.setTitle(type_cn+(i+1));

						 tabContentList.add(bean);
					}

				}
			}
		}
		
	}
	
    /**
     * Resolves a local path for contentBean and opens it with an external player. For a remote
     * video this happens in two passes: download the file, then call showVideo again, which now
     * finds it on disk.
     */
    private void showVideo(){
		String videoPath = contentBean.getPath();
		// Any path containing "http" counts as remote. The cached copy is named after the last
		// path segment, so an existing file with that name is reused.
		if(videoPath.contains("http")){
			String fileName = videoPath.substring(videoPath.lastIndexOf("/") + 1);
			final File file = RetrofitMananger.creatFile(fileName);
			if (file.exists()) {
				filePath = file.getAbsolutePath();
				glideVideo();
			}else {
				int start = videoPath.indexOf("://") + 3;
				int end = videoPath.substring(start).indexOf("/") + start + 1;
				String ip = videoPath.substring(0, end);
				String url = videoPath.substring(end);
				
				DownloadService downLoadService = RetrofitMananger.createService(ip);
				
				if (mDialogConfig == null) {
				  mDialogConfig = new MDialogConfig.Builder()
						.isCanceledOnTouchOutside(false)
						.isCancelable(true)
						.build();
				}
				
				// Every exit path of the download calls glideVideo, which dismisses this dialog.
				MProgressDialog.showProgress(mcontext, "正在下载视频",mDialogConfig);
				Call<ResponseBody> call = downLoadService.downloadFileWithDynamicUrlSync(url);
				call.enqueue(new Callback<ResponseBody>() {
					@Override
					public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
						if (response.isSuccessful()) {
						    // 保存到本地  
						    BufferedSink sink = null;
							try {
								sink = Okio.buffer(Okio.sink(file));
								sink.writeAll(response.body().source());
								filePath = file.getAbsolutePath();
								glideVideo();
								// Posted so the second pass runs on the main thread. That pass
								// finds the saved file and starts the player.
								handler.post(new Runnable() {
									@Override
									public void run() {
										showVideo();
									}
								});
								} catch (Exception e) {
									e.printStackTrace();
									// The partial file is removed so the next tap downloads again
									// instead of opening a truncated video.
									file.delete();
									glideVideo();
							} finally {
								if (sink != null) {
									try {
										sink.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								} 
							}
						} else {
							Logger.d("DownloadActivity", "==responseCode==" + response.code());
							glideVideo();
						}
					}

					@Override
					public void onFailure(Call<ResponseBody> call, Throwable throwable) {
						Logger.d("DownloadActivity", "==error==" + throwable.getMessage());
						
						glideVideo();
					}
				});		
				// Returns here so the player opens only after the download has finished.
				return;
			}
		}else {
			filePath = videoPath;
			glideVideo();
		}
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

		if (Build.VERSION.SDK_INT >= 24) {
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			Uri contentUri = FileProvider.getUriForFile(mcontext, "com.bradalor.hailianphone.fileprovider", new File(filePath));
			intent.setDataAndType(contentUri, "video/*");
		}else {
				intent.setDataAndType(Uri.fromFile(new File(filePath)), "video/*");
		}
        try {
        	mcontext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(mcontext, "没有打开的程序", Toast.LENGTH_SHORT).show();
        }
	}
    
    /**
     * Only dismisses the progress dialog, posted to the main thread. It does nothing before init,
     * when handler is still null.
     */
    private void glideVideo(){
		if(handler!=null){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (MProgressDialog.isShowing()) {
						MProgressDialog.dismissProgress();
					}
				}
			});
		}
	}
}
