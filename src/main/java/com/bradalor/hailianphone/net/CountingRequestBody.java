package com.bradalor.hailianphone.net;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps an upload body and reports each chunk written to the connection: the chunk size, the bytes
 * written so far, the total length and whether the whole body has been written.
 */
public class CountingRequestBody extends RequestBody {

    public interface UploadListener {
        void onRequestProgress(long curCount, long byteWrited, long contentLength, boolean done);
    }

    private final RequestBody delegate;
    private final UploadListener listener;

    public CountingRequestBody(RequestBody delegate, UploadListener listener) {
        this.delegate = delegate;
        this.listener = listener;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        final long contentLength = contentLength();
        BufferedSink countingSink = Okio.buffer(new CountingSink(sink, contentLength) {
            @Override
            void onProgress(long curCount, long byteWrited, boolean done) {
                onRequestProgress(curCount, byteWrited, contentLength, done);
            }
        });
        delegate.writeTo(countingSink);
        countingSink.flush();
    }

    protected void onRequestProgress(long curCount, long byteWrited, long contentLength, boolean done) {
        listener.onRequestProgress(curCount, byteWrited, contentLength, done);
    }

    /** Counts the bytes that pass through to the real sink. */
    private abstract static class CountingSink extends ForwardingSink {
        private final long contentLength;
        private long byteWrited;

        CountingSink(Sink delegate, long contentLength) {
            super(delegate);
            this.contentLength = contentLength;
        }

        @Override
        public void write(Buffer source, long byteCount) throws IOException {
            super.write(source, byteCount);
            byteWrited += byteCount;
            onProgress(byteCount, byteWrited, byteWrited == contentLength);
        }

        abstract void onProgress(long curCount, long byteWrited, boolean done);
    }
}
