/*
 * Callbacks for recording-file events: LocalSender reports each file's start and end through
 * startRecordFile and stopRecordFile, and asks getFilename for an optional preset target.
 */
package hisense.phone.monitor.stream.sender.local;

import hisense.phone.monitor.entity.FileEntity;

public interface IFileListener {
    void startRecordFile(String path,String filename,String sctime);
    void stopRecordFile(String path,String filename,String edtime, Object file);
    void onStartMediaRecordFailed(Object file);
    void onFinishStartPreview();
    void onStartMediaRecordFailed(String strerr);
    void exceededCapacity(boolean isexceeded);

    FileEntity getFilename();

}
