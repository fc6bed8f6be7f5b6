package com.bradalor.hailianphone.net;

import java.io.IOException;

import okhttp3.RequestBody;
import okio.BufferedSink;

/**
 * The upload body of the bandwidth test: like CountingRequestBody, but every report also carries
 * the time the body started to be written, so the caller can work out the speed at the end.
 */
public class CountingRequestBodyBandTest extends CountingRequestBody {

    public interface UploadListener {
        void onRequestProgress(long curCount, long byteWrited, long contentLength, boolean done, long startTime);
    }

    private final UploadListener listener;
    private long startTime;

    public CountingRequestBodyBandTest(RequestBody delegate, UploadListener listener) {
        super(delegate, null);
        this.listener = listener;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        startTime = System.currentTimeMillis();
        super.writeTo(sink);
    }

    @Override
    protected void onRequestProgress(long curCount, long byteWrited, long contentLength, boolean done) {
        listener.onRequestProgress(curCount, byteWrited, contentLength, done, startTime);
    }
}
