package file.util

import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * 见名知意，一看就知道是怎么回事。
 * 需要注意的是，输入流和输出流默认都是关闭状态，如果不需要，请将对应的参数设为false
 * @param out 需要写入的流
 * @param bufferSize 缓存大小
 * @param needClose 是否关闭输入流，默认true
 * @param needOutClose [out]对应的输出流是否直接关闭，默认为true
 */
@Throws(IOException::class)
internal fun InputStream.writeTo(out: OutputStream, bufferSize: Int = 2048, needClose: Boolean = true, needOutClose: Boolean = true) {
    // bufferSize is the chunk size per read. The wrappers below add their own 8192-byte buffers.
    val buffer = ByteArray(bufferSize)
    var length: Int
    //重新封装流，每次多一个缓存
    val input: BufferedInputStream = if (this is BufferedInputStream) {
        this
    } else {
        // Already buffered streams are used as they are rather than wrapped again.
        BufferedInputStream(this, 8192)
    }
    val output: BufferedOutputStream = if (out is BufferedOutputStream) {
        out
    } else {
        BufferedOutputStream(out, 8192)
    }
    try {
        while (input.read(buffer).also { length = it } != -1) {
            output.write(buffer, 0, length)
        }
        //写完后刷新数据到输出流
        output.flush()
    } finally {
        try {
            if (needClose) {
                close()
            }
        } finally {
            if (needOutClose) {
                // After a whole copy the flush above has already pushed the buffered bytes, so
                // closing the raw stream loses nothing.
                out.close()
            }
        }
    }
}
