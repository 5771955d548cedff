/*
 * Writes a bitmap to filePath+fileName as a JPEG and returns whether that worked, in the shape of
 * an RxJava map step. It fits after BitmapOnSubscribe, and its Boolean suits an observer such as
 * SaveImageObserver.
 */
package com.melrarel.cloudhome.activity.cloudbackplay

import android.graphics.Bitmap
import io.reactivex.functions.Function
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class BitmapSaver(private val filePath: String, private val fileName: String) : Function<Bitmap,Boolean> {
    override fun apply(mBit: Bitmap): Boolean {
        val baos: ByteArrayOutputStream =ByteArrayOutputStream()
        var fos: FileOutputStream?=null
        // The path is plain string concatenation, so filePath needs a trailing separator. For
        // example, "/pics/" + "a.jpg" gives "/pics/a.jpg".
        var imageFile = File(filePath+fileName)
        // Deleting any existing file first means each save replaces the earlier image under the
        // same name.
        if(imageFile.exists()){
            imageFile.delete()
        }
        try {
            if(!imageFile.exists()&& !imageFile.parentFile.exists()){
                imageFile.parentFile.mkdirs()//创建文件路径
            }
            imageFile= File(filePath+fileName)
            fos= FileOutputStream(imageFile)
            // At quality 45 of 100, the whole image is compressed into memory first and then
            // written in one call.
            mBit.compress(Bitmap.CompressFormat.JPEG,45,baos)//图片质量压缩存储
            fos.write(baos.toByteArray())//Android 字节流输出
            fos.flush()
        }catch (e: Exception){
            e.printStackTrace()
            return false
        }finally {
            // Both streams are closed even after a failure; an error while closing is only printed
            // and does not change the result.
            try {
                baos.close()
            }catch (e: IOException){
                e.printStackTrace()
            }
            try {
                fos?.close()
            }catch (e: IOException){
                e.printStackTrace()
            }
        }

        // The result is true on success; an exception above is printed and false is returned.
        return true
    }
}
