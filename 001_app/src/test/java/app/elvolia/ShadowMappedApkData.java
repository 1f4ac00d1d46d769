/*
 * Stand-in for the memory map of Android's runtime in the APK signature check (APK Signature Scheme v2/v3):
 * the framework's verifier digests the APK through a mapped buffer that only Android can make, so on the test JVM
 * the same bytes are read from the file instead, and the framework's own verifier does the rest.
 */
package app.elvolia;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

@Implements(className = "android.util.apk.MemoryMappedFileDataSource", isInAndroidSdk = false)
public class ShadowMappedApkData {
    @RealObject private Object source;

    @Implementation
    protected void feedIntoDataDigester(@ClassName("android.util.apk.DataDigester") Object digester, long offset, int size)
            throws Exception {
        FileDescriptor fd = ReflectionHelpers.getField(source, "mFd");
        long start = ReflectionHelpers.<Long>getField(source, "mFilePosition") + offset;
        ByteBuffer bytes = ByteBuffer.allocate(size);
        // the descriptor belongs to the verifier, which closes it; a positional read leaves its offset alone
        FileInputStream in = new FileInputStream(fd);
        while (bytes.hasRemaining()) {
            if (in.getChannel().read(bytes, start + bytes.position()) < 0) throw new IOException("short APK");
        }
        bytes.flip();
        digester.getClass().getMethod("consume", ByteBuffer.class).invoke(digester, bytes);
    }
}
