package app.net2;

import com.android.volley.toolbox.ByteArrayPool;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Byte stream whose backing arrays are borrowed from the pool and handed back when replaced or on
 * close.
 */
public class PooledByteArrayOutputStream extends  ByteArrayOutputStream{
    private final ByteArrayPool pool;

    public PooledByteArrayOutputStream(ByteArrayPool pool, int size) {
        super();
        this.pool=pool;
        // Asks for at least 256 bytes, so a size of zero or less still gets a usable buffer.
        buf=pool.getBuf(Math.max(size, 256));
    }

    /**
     * Makes sure there is enough space for new bytes of the specified length
     *
     * @param newbytes Number of new bytes to make space for
     */
    private void ensureCapacity(int newbytes) {
        // Check if we need a bigger buffer
        if(count + newbytes > buf.length) {
            // Make a bigger buffer
            byte[] newbuf=pool.getBuf((count + newbytes) * 2);
            // Copy data to new buffer
            System.arraycopy(buf, 0, newbuf, 0, count);
            // Return the old buffer to the pool
            pool.returnBuf(buf);
            // Use the new buffer
            buf=newbuf;
        }
    }

    /**
     * Closes the output stream
     *
     * @throws java.io.IOException in case of an I/O error
     */
    public void close() throws IOException {
        // Give the buffer back
        pool.returnBuf(buf);
        // Dropping the reference keeps this stream from touching an array the pool may lend out
        // again.
        buf=null;

        super.close();
    }

    /**
     * Makes sure the internal buffer is returned to the pool if the output
     * stream was not closed, for example due to an Exception
     */
    public void finalize() {
        pool.returnBuf(buf);
    }

    public synchronized void write(int b) {
        // Growing here first means the superclass write always has room. A full 100-byte buffer
        // taking one more byte asks the pool for 202.
        ensureCapacity(1);
        super.write(b);
    }

    
    public synchronized void write(byte[] b, int off, int len) {
        ensureCapacity(len);
        super.write(b, off, len);
    }
}
