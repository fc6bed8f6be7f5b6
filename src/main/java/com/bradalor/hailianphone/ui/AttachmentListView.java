package com.bradalor.hailianphone.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalor.hailianphone.R;
import com.bradalor.hailianphone.business.AttachmentService;
import com.bradalor.hailianphone.sqlitedb.AttachmentDB;
import com.bradalor.hailianphone.util.AsyncTaskUtils;

/**
 * The attachments of a message, one row each (rows of the attachment table). A tap on a saved
 * attachment opens it; on any other it starts the download (AttachmentService), which saves the
 * file's uri and status when done.
 */
public class AttachmentListView extends LinearLayout {

    public AttachmentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** Shows the rows of cursor (all columns of the attachment table). */
    public void setData(Cursor cursor) {
        removeAllViews();
        if (cursor == null || !cursor.moveToFirst()) {
            return;
        }
        do {
            addRow(new AttachmentDB.Attachment(cursor));
        } while (cursor.moveToNext());
    }

    private void addRow(final AttachmentDB.Attachment attachment) {
        TextView row = new TextView(getContext());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        row.setPadding(pad, pad, pad, pad);
        int state;
        if (attachment.status == AttachmentDB.Attachment.STATUS_SAVED) {
            state = R.string.att_state_saved;
        } else if (attachment.status == AttachmentDB.Attachment.STATUS_DOWNLOADING) {
            state = R.string.att_state_downloading;
        } else {
            state = R.string.att_state_not_saved;
        }
        row.setText(attachment.name + "  " + getContext().getString(state));
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onAttachmentClick(attachment);
            }
        });
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private void onAttachmentClick(final AttachmentDB.Attachment attachment) {
        final Context context = getContext();
        if (attachment.status == AttachmentDB.Attachment.STATUS_SAVED && attachment.contentUri != null) {
            String ext = MimeTypeMap.getFileExtensionFromUrl(attachment.name);
            String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext == null ? "" : ext.toLowerCase());
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(attachment.contentUri), mime == null ? "*/*" : mime);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, R.string.att_no_viewer, Toast.LENGTH_SHORT).show();
            }
        } else if (attachment.status != AttachmentDB.Attachment.STATUS_DOWNLOADING) {
            AttachmentService.downloadAtt(context, attachment);
            AsyncTaskUtils.postAynscTaskSerial(new Runnable() {
                @Override
                public void run() {
                    AttachmentDB.updateAttachmentStatus(context, attachment,
                            AttachmentDB.Attachment.STATUS_DOWNLOADING, null);
                }
            });
        }
    }
}
