/*
 * Collects every file under a directory into FileBean records holding time, size, name and path,
 * and can sort such a list oldest first. getFiles walks the tree depth-first, adds regular files
 * to the caller's list and deletes directories it finds empty. sortFiles then orders a copy of the
 * list by modification time with CompratorByTime.
 */
package com.bradalor.hailianphone.util;

import com.bradalor.hailianphone.upload.FileBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class ErgodicCover {
    private static final String TAG = "ErgodicCover";
    /**
     * Adds to filelist and returns that same list, so a non-null list must be passed in, and
     * reusing one list across calls piles up entries. A missing root is only logged.
     */
    public static List<FileBean> getFiles(String filePath, List<FileBean> filelist) {
        File root = new File(filePath);
        if(!root.exists()){
            Logger.i(TAG,"ErgodicCover getFiles root.exists");
        }else{
            File[] files = root.listFiles();
            if(files != null && files.length > 0){
                for(File file : files){
                    if(file.isDirectory()){
                        getFiles(file.getAbsolutePath(), filelist);
                    }else{
                        FileBean fileBean = new FileBean();
                        fileBean.setModifyTime(file.lastModified());
                        fileBean.setSize(file.length());
                        fileBean.setName(file.getName());
                        fileBean.setPath(file.getAbsolutePath());
                        filelist.add(fileBean);
                    }
                }
            } else {
                // This branch runs when listFiles gives null or no entries, and it deletes root.
                // listFiles also gives null when root is a plain file, so a file path passed here
                // is deleted and not listed.
                if (root.exists())
                    root.delete();
            }
        }

        return filelist;
    }



    /**
     * Returns a new list sorted by ascending modifyTime and leaves the input unchanged, and a null
     * input gives null. Times 300, 100 and 200 come out as 100, 200 and 300.
     */
    public static List<FileBean> sortFiles (List<FileBean> filelist) {
        if (filelist != null) {
            FileBean[] fileBeans = filelist.toArray(new FileBean[filelist.size()]);
            Arrays.sort(fileBeans, new CompratorByTime());
            List<FileBean> beanlist = new ArrayList<FileBean>(Arrays.asList(fileBeans));
            for(int i = 0; i < beanlist.size(); i++) {
                Logger.i(TAG, "HelpUtils CoverDeleteFile check file path:" + beanlist.get(i).getPath() + " modifyName:" + beanlist.get(i).getModifyTime());
            }
            return beanlist;
        }else {
            return null;
        }
    }

    static class CompratorByTime implements Comparator<FileBean> {
        @Override
        public int compare(FileBean f1, FileBean f2) {
            // Using only the sign of the long difference avoids casting it to int, which could
            // flip the sign for times far apart.
            long diff = f1.getModifyTime() - f2.getModifyTime();
            if (diff > 0)
                return 1;
            else if (diff == 0)
                return 0;
            return -1;
        }
    }

    static class CompratorByLastModified implements Comparator<File>{

        @Override
        public int compare(File f1, File f2) {
            long diff = f1.lastModified() - f2.lastModified();
            if(diff > 0)
                return 1;
            else if(diff == 0)
                return 0;
            return -1;
        }

    }
}
