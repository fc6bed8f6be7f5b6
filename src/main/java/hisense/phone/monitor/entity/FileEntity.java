package hisense.phone.monitor.entity;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;

/**
 * A target file chosen by the caller: a plain File or a DocumentFile on the TF card. opType 1
 * marks a file that is not force-uploaded when it is finished.
 */
public class FileEntity {
    public boolean isCustomFile;
    public File customFile;
    public DocumentFile customDocFile;
    public int opType;

    public FileEntity(boolean isCustomFile, File customFile, DocumentFile customDocFile, int opType) {
        this.isCustomFile = isCustomFile;
        this.customFile = customFile;
        this.customDocFile = customDocFile;
        this.opType = opType;
    }
}
