/*
 * Backs a list of image entries for message editing, mixing section-tag rows with selectable image
 * rows. The checkbox state for each image is kept in a map keyed by image id, which the caller
 * fills through putSelectMap. Bitmap loading is handed to MsgEditImageWorker with the same id.
 */
package com.bradalor.hailianphone.business.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bradalor.hailianphone.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MsgEditImageAdapter extends BaseAdapter {
    private LayoutInflater mInflater;

    private Context mContext;

    /**
     * This initial list is replaced by the constructor argument, so it never holds data.
     */
    private ArrayList<MsgEditImgEntry> imgArray = new ArrayList<MsgEditImgEntry>();

    /**
     * Keyed by the entry's id rather than row position, so a checked state stays with its image.
     */
    private HashMap<Long,Boolean> seletedMap = new HashMap<Long,Boolean>();

    private MsgEditImageWorker imageWorker;

    public MsgEditImageAdapter(MsgEditImageWorker imageWorker,Context context,final ArrayList<MsgEditImgEntry> imgArray){
        this.imageWorker = imageWorker;
        this.mContext = context;
        this.imgArray = imgArray;
        this.mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return imgArray.size();
    }

    @Override
    public MsgEditImgEntry getItem(int position) {
        return imgArray.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MsgEditImgEntry entry = imgArray.get(position);
        int imgType = entry.getImgType();
        View view ;
        // type 0 is a section tag, anything else is a selectable image
        if(imgType == MsgEditImgEntry.MSG_EDIT_RES_IMG){
            // Tag rows get no checkbox and no image load.
            view = mInflater.inflate(R.layout.msg_edit_img_choose_tag,parent,false);
        }else{
            view = mInflater.inflate(R.layout.msg_edit_img_choose_item,parent,false);
            long origId = entry.getOrgId();
            CheckBox imgSelect = (CheckBox)view.findViewById(R.id.msg_edit_img_select);
            ImageView imgView = (ImageView)view.findViewById(R.id.msg_edit_img_view);
            // An id that is missing from the map shows unchecked, as does a stored false.
            imgSelect.setChecked(seletedMap.containsKey(origId)? seletedMap.get(origId) : false);
            // The worker fills imgView asynchronously or otherwise by id; this adapter only passes
            // the view and id.
            imageWorker.loadImage(origId,imgView);
        }

        return view;
    }

    /**
     * Only updates the map and returns this for chaining. Rows already on screen keep their old
     * checkbox state until getView runs for them again.
     */
    public MsgEditImageAdapter putSelectMap(Long origId,Boolean isChecked){
        this.seletedMap.put(origId,isChecked);
        return this;
    }
}
