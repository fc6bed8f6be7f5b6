package com.bradalor.hailianphone.upload;

import hisense.phone.net.RequestResult;

import java.util.ArrayList;

/**
 * Reply of video/app/getevirecord: the evidence files of the chosen members.
 */
public class RequestFileListResult extends RequestResult {
    private FileListData obj;

    public FileListData getObj() {
        return obj;
    }

    public static class FileListData {
        private ArrayList<FileDataBean> list;

        public ArrayList<FileDataBean> getList() {
            return list;
        }
    }
}
