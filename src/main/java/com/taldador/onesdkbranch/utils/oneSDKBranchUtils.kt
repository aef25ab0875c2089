/*
 * Stateless helpers kept in one companion object. They cover hashing and Base64 or URL encoding,
 * device, network and storage queries through Android system services, input checks that log or
 * show toasts through the game JNI helper, clipboard and SharedPreferences access, and a sorted
 * key=value string signed with SHA-256 around the player config's appId and appKey. Empty input is
 * handled two ways: the hash and encoding wrappers throw IllegalArgumentException, while the other
 * string helpers log through oneSDKBranchLogUtils and return false or "". Anything reading system
 * services or resources needs a Context from the caller.
 */
package com.taldador.onesdkbranch.utils

import android.app.ActivityManager
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.taldador.onesdkbranch.R
import com.taldador.onesdkbranch.gameJniHelper.oneSDKBranchGameJniHelper
import com.taldador.onesdkbranch.playerConfig.oneSDKBranchPlayerConfig
import java.net.URLDecoder
import java.net.URLEncoder
import java.util.Calendar
import java.util.Date
import java.util.TreeMap
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.json.JSONObject

class oneSDKBranchUtils {
    companion object {

        val TAG = "oneSDKBranchUtils"

        /**
         * 字符串转MD5
         */
        fun getMd5(str: String): String {
            // An empty string throws instead of returning a value, so callers must guard before
            // hashing.
            if (str.isEmpty()) {
                throw IllegalArgumentException("getMd5 str cannot be empty")
            }
            return oneSDKBranchEncryptionUtils.getMD5Str(str)
        }

        /**
         * 获取SHA256字符串
         */
        fun getSHA256(str: String): String {
            // sortAndSHA256 never reaches this throw for a non-empty object, because getJsonSort
            // then yields at least "key=".
            if (str.isEmpty()) {
                throw IllegalArgumentException("getSHA256 str cannot be empty")
            }
            return oneSDKBranchEncryptionUtils.getSHA256Str(str)
        }

        /**
         * Base64编码
         */

        fun base64Encode(str: String): String {
            if (str.isEmpty()) {
                throw IllegalArgumentException("base64Encode str cannot be empty")
            }
            // Kotlin's toByteArray and String(ByteArray) both use UTF-8, so base64Encode and
            // base64Decode round-trip non-ASCII text such as Chinese.
            val bytes = str.toByteArray()
            return oneSDKBranchBase64Utils.encode(bytes)
        }

        /**
         * Base64解码
         */
        fun base64Decode(str: String): String {
            if (str.isEmpty()) {
                throw IllegalArgumentException("base64Decode str cannot be empty")
            }
            val decode = oneSDKBranchBase64Utils.decode(str)
            return String(decode)
        }

        /**
         *UrlEncode
         */
        fun urlEncode(url: String): String {
            if (url.isEmpty()) {
                throw IllegalArgumentException("urlEncode url cannot be empty")
            }
            // Form encoding turns spaces into "+" and reserved characters into %XX, so "a b&c"
            // becomes "a+b%26c". urlDecode reverses this, including "+" back to a space.
            return URLEncoder.encode(url, "UTF-8");
        }

        /**
         *UrlDecode
         */
        fun urlDecode(str: String): String {
            if (str.isEmpty()) {
                throw IllegalArgumentException("urlDecode str cannot be empty")
            }
            return URLDecoder.decode(str, "UTF-8")

        }

        /**
         * 获取当前时间戳
         */
        fun getTime(): String {
            // Milliseconds since the epoch, returned as a decimal string.
            return Date().time.toString()
        }


        /**
         * 获取当前日期
         */


        fun getCurrentDate(): String {
            val instance = Calendar.getInstance()
            // Calendar.MONTH counts from zero, hence the +1. Parts are not zero-padded, so the
            // fifth of March gives "<year>-3-5".
            return "" + instance.get(Calendar.YEAR) + "-" + (instance.get(Calendar.MONTH) + 1) + "-" + instance.get(Calendar.DAY_OF_MONTH)
        }


        /**
         * 获取meta-data中key对应的值
         */
        fun getMetaData(context: Context, str: String): String {
            if (str.isEmpty()) {
                oneSDKBranchLogUtils.e(TAG, "getMetaData str is null")
                return ""
            } else {
                var name = ""
                var appInfo: ApplicationInfo =
                    context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
                // Bundle.getString returns null for a non-string value, such as an integer
                // meta-data entry, so that case also yields "", as does a manifest with no
                // meta-data at all.
                if (appInfo.metaData?.getString(str) != null) {
                    name = appInfo.metaData.getString(str)!!
                }
                return name
            }
        }


        /**
         * 检测网络连接
         */


        fun isConnectNetwork(context: Context): Boolean {
            // Only Wi-Fi or cellular transport on the active network counts, so a device on
            // Ethernet alone reports false.
            return (isWifi(context) || isMobile(context))
        }


        fun isWifi(context: Context): Boolean {
            val cmg = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = cmg.getNetworkCapabilities(cmg.activeNetwork)
            // With no active network or no capabilities the safe call yields null, and the "==
            // true" comparison turns that into false.
            return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
        }

        /**
         * Same lookup as isWifi, but for cellular transport. A network with both transports makes
         * both methods true.
         */
        fun isMobile(context: Context): Boolean {
            val cmg = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val capabilities = cmg.getNetworkCapabilities(cmg.activeNetwork)
            return capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) == true
        }

        /**
         * 获取SDK
         */
        fun getSDK(): Int = Build.VERSION.SDK_INT


        /**
         * 获取机型
         */
        fun getModel(): String = Build.MODEL

        /**
         * 获取安卓版本
         */
        fun getRelease(): String = Build.VERSION.RELEASE


        /**
         * 获取可用运存
         */
        fun getAvailMemory(context: Context): String {
            var manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            var outInfo = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(outInfo)
            // Available RAM in bytes as reported by ActivityManager.MemoryInfo, returned as a
            // string rather than a number.
            return outInfo.availMem.toString()
        }

        /**
         * 获取总运存
         */
        fun getTotalMemory(context: Context): String {
            var manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            var outInfo = ActivityManager.MemoryInfo()
            manager.getMemoryInfo(outInfo)
            // Total RAM in bytes, also returned as a string, unlike the storage helpers below,
            // which return Long.
            return outInfo.totalMem.toString()
        }


        /**
         *获取内部存储总大小
         */
        fun getTotalInternalSize(): Long {
            val path = Environment.getDataDirectory()
            val stat = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            val totalBlocks = stat.blockCountLong
            // The result is in bytes. For example, 1,000,000 blocks of 4096 bytes gives
            // 4,096,000,000.
            return totalBlocks * blockSize
        }

        /**
         *获取内部存储可用容量
         */
        fun getAvailableInternalSize(): Long {
            val path = Environment.getDataDirectory()
            val stat = StatFs(path.path)
            val blockSize = stat.blockSizeLong
            val availableBlocks = stat.availableBlocksLong
            return availableBlocks * blockSize
        }


        /**
         * 检测sd卡是否可用
         */
        fun isSDCardEnable(): Boolean = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()


        /**
         * 获取sd卡总容量
         */
        fun getTotalSDSize(): Long {
            // The result is in bytes, and 0 when external storage is not mounted.
            if (isSDCardEnable()) {
                val path = Environment.getExternalStorageDirectory()
                val stat = StatFs(path.path)
                val blockSize = stat.blockSizeLong
                val totalBlocks = stat.blockCountLong
                return totalBlocks * blockSize
            } else {
                return 0L
            }
        }


        /**
         * 获取sd卡可用容量
         */
        fun getAvailableSDSize(): Long {
            if (isSDCardEnable()) {
                val sdcard = Environment.getExternalStorageState()
                val path = Environment.getExternalStorageDirectory()
                val stat = StatFs(path.path)
                if (sdcard == Environment.MEDIA_MOUNTED) {
                    val availableBlocks = stat.availableBlocksLong
                    val blockSize = stat.blockSizeLong
                    // Unlike getTotalSDSize, this returns decimal megabytes with integer division.
                    // For example, 2,500,000 blocks × 4096 bytes = 10,240,000,000 bytes, which
                    // gives 10240.
                    return availableBlocks * blockSize / 1000 / 1000  //MB为单位
                } else {
                    return 0L
                }
            } else {
                return 0L
            }
        }


        /**
         * 检测字符串是否有空格
         */
        fun containsSpaces(str: String): Boolean {
            return if (str.isEmpty()) {
                oneSDKBranchLogUtils.e(TAG, "containsSpaces str is null")
                false
            } else {
                // Only the ASCII space character is checked, so tabs or other whitespace return
                // false.
                str.contains(" ")
            }
        }

        /**
         * 检测字符串最大长度和最小长度
         */
        fun strIsLength(str: String, minLen: Int, maxLen: Int, toast: String): Boolean {
            // Both bounds are inclusive. An empty string only logs and shows no toast.
            if (str.isEmpty()) {
                oneSDKBranchLogUtils.e(TAG, "strIsLength str is null")
                return false
            } else if (maxLen <= minLen) {
                oneSDKBranchLogUtils.e(TAG, "strIsLength maxLen must be greater than minLen")
                return false
            } else if (str.length < minLen || str.length > maxLen) {
                oneSDKBranchGameJniHelper.showToastShort(toast)
                return false
            } else {
                return true
            }
        }


        /**
         * 检测邮箱格式
         */
        fun isEmail(email: String): Boolean {
            if (email.isEmpty()) {
                oneSDKBranchLogUtils.e(TAG, "isEmail str is null")
                return false
            } else {
                // Surrounding whitespace is accepted by the \s* anchors, and the domain must end
                // in a dot followed by letters. "a.b@x-y.com" matches. The local part is a word
                // character, then word characters or "-", with each dot followed by one of them.
                val pattern: Pattern =
                    Pattern.compile("^\\s*\\w[\\w-]*(?:\\.[\\w-]+)*@[a-zA-Z0-9]+(?:[-.][a-zA-Z0-9]+)*\\.[a-zA-Z]+\\s*$")
                val matcher: Matcher = pattern.matcher(email)
                return matcher.matches()
            }
        }


        /**
         * 检测手机号
         */
        fun isMobilePhone(str: String): Boolean {
            if (str.isEmpty()) {
                oneSDKBranchLogUtils.e(TAG, "isMobilePhone str is null")
                return false
            } else {
                // matches() requires the whole string to match, so it must be exactly 11 ASCII
                // digits starting with 1. "12345678901" passes, while a leading "+" or any spaces
                // fail.
                val pattern = Pattern.compile("1[0-9]{10}")
                val matcher = pattern.matcher(str);
                return matcher.matches()
            }

        }


        /**
         * 复制文本
         */
        fun copyText(context: Context, str: String) {
            if (str.isEmpty()) {
                oneSDKBranchLogUtils.e(TAG, "copyText str is null")
            } else {
                var clipboardManager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                // The clip is plain text with no label, and it replaces whatever was on the
                // clipboard.
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, str))
            }
        }


        /**
         * 粘贴文本
         */
        fun pasteText(context: Context): String {
            var manager = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val primaryClip = manager.primaryClip
            // Only the first clip item is read. A missing clip, an empty clip or an item without
            // text all return "".
            if (primaryClip == null || !(primaryClip.itemCount > 0)) {
                return ""
            } else {
                val itemAt = primaryClip.getItemAt(0)
                return itemAt.text?.toString() ?: ""
            }
        }


        /**
         * 永久保存文本
         */
       fun permanentSave(context: Context, key: String, value: String) {
            if (key.isEmpty()) {
                oneSDKBranchLogUtils.e(TAG, "permanentSave key is null")
            } else {
                // The preferences file name "file" is shared with permanentLoad. apply() updates
                // memory at once and writes to disk in the background. An empty value is stored
                // as-is.
                var sharedPreferences =
                    context.getSharedPreferences("file", Context.MODE_PRIVATE)
                sharedPreferences.edit().putString(key, value).apply()
            }
        }


        /**
         * 从本地永久数据中取值
         */
        fun permanentLoad(context: Context, key: String): String {
            if (key.isEmpty()) {
                oneSDKBranchLogUtils.e(TAG, "permanentLoad key is null")
                return ""
            } else {
                var preferences = context.getSharedPreferences("file", Context.MODE_PRIVATE)
                // A missing key returns the "" default, which cannot be told apart from a stored
                // empty string.
                return preferences.getString(key, "").toString()
            }

        }

        /**
         * 从xml文件取键值
         */
        @JvmStatic
        fun getValueFromXML(context: Context, index: Int): String {
            // index must be a string resource id such as R.string.noaccount. Otherwise Resources
            // throws NotFoundException.
            return context.resources.getString(index)
        }


        /**
         * 验证账号密码
         */
        fun verificatAccount(context: Context, account: String): Boolean {
            // The checks never return early, so one input can raise several toasts. An empty
            // account shows noaccount, then shortaccount, then mustemail, because isEmail also
            // rejects "". "abc" shows shortaccount and mustemail.
            var bool = true

            if (account.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort(getValueFromXML(context, R.string.noaccount))
                oneSDKBranchLogUtils.e(TAG, "verificatAccount account is null")
                bool = false
            }

            // Accepted accounts are 6 to 30 characters long and must also pass the isEmail
            // pattern.
            if (account.length > 30) {
                oneSDKBranchGameJniHelper.showToastShort(getValueFromXML(context, R.string.longaccount))
                bool = false
            }

            if (account.length < 6) {
                oneSDKBranchGameJniHelper.showToastShort(getValueFromXML(context, R.string.shortaccount))
                bool = false
            }

            if (!isEmail(account)) {
                oneSDKBranchGameJniHelper.showToastShort(getValueFromXML(context, R.string.mustemail))
                bool = false
            }
            return bool
        }


        /**
         * 验证密码
         */
        fun verificatPassword(context: Context, password: String): Boolean {
            // An empty password only logs and shows no toast, unlike verificatAccount.
            if (password.isEmpty()) {
                oneSDKBranchLogUtils.e(TAG, "verificatPassword password is null")
                return false
            } else {
                // Lengths 6 to 20 inclusive pass. Both length checks run, though only one of them
                // can fail for any given length.
                var bool = true

                if (password.length > 20) {
                    oneSDKBranchGameJniHelper.showToastShort(getValueFromXML(context, R.string.longpassword))
                    bool = false
                }
                if (password.length < 6) {
                    oneSDKBranchGameJniHelper.showToastShort(getValueFromXML(context, R.string.shortpassword))
                    bool = false
                }
                return bool
            }
        }


        /**
         * 验证验证码
         */
        fun verificatCode(context: Context, code: String): Boolean {
            if (code.isEmpty()) {
                oneSDKBranchLogUtils.e(TAG, "verificatCode code is null")
                return false
            } else {
                // With matches(), "[0-9]*" accepts only ASCII digits of any length. The empty case
                // was already rejected above.
                val pattern: Pattern = Pattern.compile("[0-9]*")
                val matcher: Matcher = pattern.matcher(code)
                if (!matcher.matches()) {
                    oneSDKBranchGameJniHelper.showToastShort(getValueFromXML(context, R.string.nonumcode))
                    return false
                } else {
                    return true
                }
            }
        }


        /**
         * 获取json的从小到大排序
         */
        fun getJsonSort(json: JSONObject): String {
            val keys = json.keys()
            // The TreeMap orders keys by natural String order, which is case-sensitive, so "B"
            // sorts before "a". optString turns numbers, booleans and nested objects into their
            // text form.
            val treeMap = TreeMap<String, String>()
            while (keys.hasNext()) {
                val key = keys.next()
                val value = json.optString(key)
                treeMap.put(key, value)
            }
            val sbReq = StringBuilder()
            // The second loop relies on sortJson keeping the TreeMap's key order when its keys are
            // read back.
            val sortJson = JSONObject(treeMap)

            val it = sortJson.keys()
            while (it.hasNext()) {
                val next = it.next()
                sbReq.append("&$next")
                sbReq.append("=${sortJson.getString(next)}")
            }
            // substring(1) drops the leading "&". For example, {"b":2,"a":"x"} gives "a=x&b=2".
            // Values are not URL-encoded. An object with no keys leaves the builder empty, and
            // substring(1) then throws, so callers must pass at least one key.
            return sbReq.substring(1)
        }

        /**
         * 从小到大排序并且SHA256
         */
        fun sortAndSHA256(json: JSONObject): String {
            // This guard keeps getJsonSort from seeing an empty object.
            if (json.length() == 0) {
                oneSDKBranchLogUtils.e(TAG, "sortAndSHA256 json is null")
                return ""
            } else {
                // The hashed input is appId, then the sorted query, then appKey, with no
                // separators. For example, appId "1", {"a":"x"} and appKey "k" hash "1a=xk".
                return getSHA256(
                    oneSDKBranchPlayerConfig.getInstance().appId +
                            getJsonSort(json) +
                            oneSDKBranchPlayerConfig.getInstance().appKey
                )
            }
        }


        /**
         * 遍历JSON键值对
         */
        fun jsonErgodic(jsonInfo: JSONObject): String {
            var sbReq = StringBuilder()

            // The format is the same as getJsonSort, but keys come in the object's own iteration
            // order, unsorted. An object with no keys also makes substring(1) throw.
            val it = jsonInfo.keys()
            while (it.hasNext()) {
                val next = it.next()
                sbReq.append("&$next")
                sbReq.append("=${jsonInfo.getString(next)}")
            }
            return sbReq.substring(1)


        }


        /**
         * 是否横屏
         */
        fun isHorizontal(context: Context): Boolean {
            // Only ORIENTATION_LANDSCAPE returns true. Portrait, square or undefined orientation
            // all give false.
            return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        }


        /**
         * 字符串截取到maxLength长度，末尾加入“...”
         */
        fun addDotsToEnd(str: String, maxLength: Int): String {
            var str = str
            if (str.length > maxLength) {
                // maxLength must not be negative, or substring throws. "..." is appended only when
                // the text is cut, so ("abcdef", 3) gives "abc..." and ("ab", 3) gives "ab".
                str = str.substring(0, maxLength) + "..."
            }
            return str
        }


    }
}
