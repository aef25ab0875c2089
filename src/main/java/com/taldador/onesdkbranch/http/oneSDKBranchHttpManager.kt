/*
 * Makes blocking HTTP calls with HttpURLConnection and returns the response body as a String. get
 * reads the body line by line. post writes a JSON body and, only on status 200, hands the stream
 * to dealResponseResult for byte-wise reading and UTF-8 decoding. Neither method throws on I/O
 * failure; errors come back as text starting with get err or post err, so callers must check the
 * string.
 */
package com.taldador.onesdkbranch.http

import com.taldador.onesdkbranch.utils.oneSDKBranchLogUtils
import org.json.JSONObject
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.PrintWriter
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.URL

class oneSDKBranchHttpManager {
    companion object {
        fun get(urlPath: String):String{
            oneSDKBranchLogUtils.d("get", "url is ${urlPath}")
            var result = ""
            try {
                val realUrl = URL(urlPath)
                val connection = realUrl.openConnection() as HttpURLConnection
                // Only connection setup is bounded, at 5000 ms.
                connection.connectTimeout = 5000
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                val inStream = InputStreamReader(connection.inputStream)
                val bufferedReader = BufferedReader(inStream)
                // Every line gets a newline appended, so a body of ab then cd comes back as
                // ab\ncd\n even if the server sent no final newline.
                bufferedReader.forEachLine {
                    result += it + "\n"
                }
                inStream.close()
                connection.disconnect()
            }catch (e: MalformedURLException){
                e.printStackTrace()
            }catch (e: IOException){
                e.printStackTrace()
                return "get err: ${e.message}"
            }

            return result
        }

        fun post(urlPath: String, param: JSONObject):String{
            oneSDKBranchLogUtils.d("post", " url is ${urlPath} param is ${param}")
            try {
                val realUrl = URL(urlPath)
                val connection = realUrl.openConnection() as HttpURLConnection
                connection.connectTimeout = 5000
                connection.doInput = true
                connection.doOutput = true
                connection.requestMethod = "POST"
                connection.useCaches = false
                connection.setRequestProperty("accept", "**")
                connection.setRequestProperty("connection", "Keep-Alive")
                connection.setRequestProperty("user-agent", "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)")
                connection.doOutput = true
                connection.doInput = true
                val printWriter = PrintWriter(connection.outputStream)
                printWriter.print(param)
                printWriter.flush()
                // 关闭流
                printWriter.close()

                // Any other status, such as 404, falls through to the empty string at the end.
                if(connection.responseCode == HttpURLConnection.HTTP_OK){
                    return dealResponseResult(connection.inputStream)
                }
            }catch (e: IOException){
                e.printStackTrace()
                return "post err: ${e.message}"
            }
            return ""
        }

        private fun dealResponseResult(inStream: InputStream): String{
            val byteArrayOutputStream = ByteArrayOutputStream()
            val data = ByteArray(1024)
            var len = 0
            try {
                // Reads up to 1024 bytes per pass, so a 2500-byte body takes writes of 1024, 1024
                // and 452 bytes.
                while (inStream.read(data).also { len = it } != -1){
                    byteArrayOutputStream.write(data, 0, len)
                }
            }catch (e: IOException){
                e.printStackTrace()
            }
            val byteArray = byteArrayOutputStream.toByteArray()

            // Decoding once at the end keeps a multibyte UTF-8 character intact even when it is
            // split across two chunks.
            return String(byteArray, Charsets.UTF_8)
        }
    }
}
