/*
 * Works on the "logo" screenshot folder on external storage. savePicPhone writes a bitmap there as
 * a timestamped JPEG and asks the media scanner to index it. getFileLength sums the screenshots
 * and formats the total with setFileSize, and deleteFile empties the folder. Base642Bitmap turns
 * Base64 text into a bitmap.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.util.Base64

import com.blankj.utilcode.util.ToastUtils

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date

fun Base642Bitmap(info: String = ""): Bitmap? {
    //将字符串转换成Bitmap类型,不是图片数据时为null
    val bitmapArray = Base64.decode(info, Base64.DEFAULT)
    // decodeByteArray returns null for bytes that are not an image, including the empty array that
    // the default "" decodes to. Text that is not valid Base64 makes Base64.decode throw
    // IllegalArgumentException instead.
    return BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.size)
}

fun getFileLength(): String {
    var blockSize: Long = 0
    try {
        //通过Environment类拿到sdcard的路径
        val SDCARD = Environment.getExternalStorageDirectory()
        val rootPath = SDCARD.path + "/logo" //获得logo文件夹的路径
        val folder = File(rootPath)
        if (folder.exists() && folder.isDirectory) {
            val files = folder.listFiles() //获得logo文件夹下的文件
            // listFiles() returns null when the folder cannot be read; the loop then throws, and
            // the catch below turns that into "0.00M".
            for (file in files) { //只统计截图文件
                if (file.name.contains("picture")) blockSize += file.length()
            }
        }
    } catch (e: Exception) {
        // Any failure here reports zero size.
        return "0.00M"
    }
    // An empty or screenshot-free folder gives 0 bytes, which setFileSize formats as "0KB", not
    // "0.00M".
    return setFileSize(blockSize) ?: "0.00M"
}

fun setFileSize(size: Long): String {
    val df = DecimalFormat("###.##")
    val f: Float
    // Sizes under 1 MiB are shown in KB, others in M; "###.##" drops trailing zeros, so 512000
    // gives "500KB" and 1572864 gives "1.5M".
    if (size / (1024 * 1024).toFloat() < 1) {
        f = size / 1024.toFloat()
        return df.format(f.toDouble()).toString() + "KB"
    } else {
        // Exactly 1048576 bytes is not below 1 MiB, so it lands here as "1M".
        f = size / (1024 * 1024).toFloat()
        return df.format(f.toDouble()).toString() + "M"
    }
}

/**
 * 删除文件
 */
fun deleteFile() {
    try {
        //通过Environment类拿到sdcard的路径
        val SDCARD = Environment.getExternalStorageDirectory()
        val rootPath = SDCARD.path + "/logo" //获得logo文件夹的路径
        val f = File(rootPath)
        if (f.exists() && f.isDirectory) {
            val files = f.listFiles() //获得logo文件夹下的文件
            for (file in files) {
                // This removes every file in the folder, not only those counted by getFileLength.
                file.delete()
            }
        }
    } catch (e: Exception) {
        // A null from listFiles or a SecurityException ends here with a toast. Files deleted
        // before the failure stay deleted, and a file whose delete() returns false is passed over
        // silently.
        ToastUtils.showShort("文件删除失败,请检查权限")
    }

}

/**
 * 保存截图
 */
@Synchronized
fun savePicPhone(context: Context, bmp: Bitmap): Boolean {
    var fos: FileOutputStream? = null
    val file = Environment.getExternalStorageDirectory().path //获得存储卡的路径
    try {
        val date = Date()
        val sdf = SimpleDateFormat("yyyy-MM-dd HH-mm-ss") // 设置时间显示格式,文件名里不能有冒号
        val str = sdf.format(date) // 提取出想要的时间
        val folder = File(file, "/logo") // 新建一个文件夹
        if (!folder.exists()) {
            folder.mkdirs()
        }
        // The name carries the time to the second plus "_picture", which getFileLength counts; a
        // second save within the same second overwrites the first.
        val f = File(folder, "$str" + "_picture.jpg") //定义文件名,格式是固定不变的
        fos = FileOutputStream(f)
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos) // 压缩bmp,第一个参数为压缩的格式,第二个参数为压缩的清晰度,第三个参数为保存的流
        fos.flush()
        //通知相册更新
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val uri = Uri.fromFile(f)
        intent.data = uri
        // The broadcast makes the media scanner index the new file, so it appears in the gallery.
        context.sendBroadcast(intent)
    } catch (e: Exception) {
        e.printStackTrace()
        return false
    } finally {
        try {
            // This runs on every path; a close failure is only logged, and the result stays true.
            fos?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }

    }
    return true
}
