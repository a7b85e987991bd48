/*
 * Wraps the destination stream of the multipart body in a CountingOutputStream. Each write goes
 * through to the real stream unchanged, then the ProgressListener receives the total bytes written
 * so far. A caller can use that total to track upload progress as the body is sent.
 */
package ir.zalnetia.shahrvandi_qazvin.Activity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart/form-data body that reports how many bytes have been written.
 */
@SuppressWarnings("deprecation")
public class AndroidMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public AndroidMultiPartEntity(final ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        // A fresh counter on each writeTo call means the total restarts at zero whenever the body
        // is written again.
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }

    public interface ProgressListener {
        void transferred(long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out, final ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        /**
         * Overriding this method keeps chunks whole on the wrapped stream instead of
         * FilterOutputStream's byte-by-byte default. FilterOutputStream.write(byte[]) also lands
         * here, so such writes are counted once.
         */
        public void write(byte[] b, int off, int len) throws IOException {
            out.write(b, off, len);
            // The total is cumulative: chunks of 100 and then 50 bytes report 100 and then 150.
            this.transferred += len;
            this.listener.transferred(this.transferred);
        }

        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.transferred(this.transferred);
        }
    }
}
