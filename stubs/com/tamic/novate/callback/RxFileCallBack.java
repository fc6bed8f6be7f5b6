// Stand-in for Novate's download callback (the Novate HTTP library is not served on Maven Central):
// a small working replacement; it saves the response body to a file.
package com.tamic.novate.callback;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

public abstract class RxFileCallBack extends ResponseCallback<File, ResponseBody> {
    private final String destFileDir;
    private final String destFileName;

    public RxFileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    /** Writes the body to destFileDir/destFileName, replacing an earlier file. */
    @Override
    public File onHandleResponse(ResponseBody response) throws IOException {
        File dir = new File(destFileDir);
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, destFileName);
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.writeAll(response.source());
        }
        return file;
    }

    public abstract void onNext(Object tag, File file);

    @Override
    public void onNext(Object tag, Call call, File response) {
        onNext(tag, response);
    }
}
