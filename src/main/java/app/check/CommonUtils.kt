/*
 * Collects static helpers shared across the app, plus an abstract base that answers ServiceLocator
 * lookups through provider methods it leaves to subclasses. The companion holds null checks that
 * throw with this class's frames trimmed, log tags sized for old platforms, cached device and
 * process facts, TradingSetting component builders, list helpers driven by small callback
 * interfaces, and readers for a length-prefixed Parcel format. The Parcel readers share one rule:
 * readSize turns a field header into a byte length, and each reader then moves the data position
 * to that field's end. Cached companion fields are filled on first use and reused after that.
 */
package app.check

import android.app.DatePickerDialog
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Parcel
import android.os.Parcelable
import android.os.Process
import android.os.StrictMode
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageView
import androidx.appcompat.widget.DatePickerHandle
import androidx.fragment.app.ParcelReadException
import app.concurrent.NamedThreadFactory
import app.data.Helper
import app.di.Component
import app.di.ComponentDependency
import app.di.ServiceLocator
import app.factory.ComponentFactory
import app.insets.ViewReleaseListener
import app.io.IoUtils
import app.logging.Describer
import app.logging.TypedEventListener
import app.logging.Filter
import app.logging.Formatter
import app.logging.Transformer
import app.setting.PairSettingFactory
import app.setting.TradingSetting
import app.shutdown.ShutdownHookRunnable
import app.trading.SimpleDate as BusinessDay
import app.trading.SwitchDispatcher
import jp.ralvovik.ui.DatePickerListener
import jp.ralvovik.ui.DateSelectionListener
import jp.ralvovik.app.MainActivity
import jp.ralvovik.v2.ui.currency_pair_setting.OrderFilter
import jp.ralvovik.v2.ui.newchart.setting_content.SettingDispatcher
import jp.ralvovik.v2.ui.rate.RateFunctionAdapter
import jp.ralvovik.v2.util.Tuple2
import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Arrays
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong

abstract class CommonUtils : ViewReleaseListener, ServiceLocator {
    companion object {
        val helper = Helper(3)
        val EMPTY_OBJECTS: Array<Any> = arrayOf()
        /**
         * Set by getProcessName only. Null means not yet read or not readable, so a failed read is
         * tried again on the next call.
         */
        @JvmField var processName: String? = null
        /**
         * Zero means the pid has not been fetched yet; getProcessName fills it once.
         */
        var pid = 0
        /**
         * Null until isWatchDevice first queries the feature; after that the stored answer is
         * reused without asking the package manager again.
         */
        var isWatch: Boolean? = null
        var hasCnGoogle: Boolean? = null
        var cachedFlag: Boolean? = null

        /**
         * Builds a TradingSetting component that declares a Context dependency and leaves creation
         * to a PairSettingFactory bound to id and service. createPairComponent differs: it
         * declares no dependency and uses an OrderFilter over a setting built up front.
         */
        fun createComponent(id: String, service: ComponentFactory): Component {
            val builder = Component.builder(TradingSetting::class.java)
            builder.type = 1
            builder.add(ComponentDependency(1, 0, Context::class.java))
            builder.factory = PairSettingFactory(id, service)
            return builder.build()
        }

        /**
         * Below API 24 the tag is cut to 23 characters, the length Log.isLoggable accepts on those
         * releases. For example, "TRuntime." (9 chars) plus a 20-char name makes 29, which is cut
         * to 23 and keeps 14 chars of the name.
         */
        @JvmStatic fun makeLogTag(str: String): String {
            if (Build.VERSION.SDK_INT < 24) {
                val str2 = "TRuntime.".toString() + str
                return if (str2.length > 23) str2.substring(0, 23) else str2
            }
            return "TRuntime.".plus(str)
        }

        /**
         * Returns true only when the device reports the watch feature. It is then true below API
         * 24, and true at API 24 and 25 only if the second feature flag is present. From API 26 on
         * it is false.
         */
        fun isWatchDevice(context: Context): Boolean {
            if (isWatch == null) {
                isWatch = context.packageManager.hasSystemFeature(PackageManager.FEATURE_WATCH)
            }
            if (isWatch != true) {
                return false
            }
            if (Build.VERSION.SDK_INT < 24) {
                return true
            }
            if (hasCnGoogle == null) {
                hasCnGoogle = context.packageManager.hasSystemFeature("cn.google")
            }
            return hasCnGoogle == true && !isOreoOrLater()
        }

        /**
         * Keeps only the frames after the last one whose class name equals CommonUtils's own name,
         * so the trace starts past this class. If no frame matches, i2 stays -1 and the whole
         * trace is kept. For example, a match at index 1 of three frames leaves just the third.
         */
        fun trimStackTrace(e: RuntimeException) {
            val cls = CommonUtils::class.java.name
            val stackTrace = e.stackTrace
            var i2 = -1
            val length = stackTrace.size
            for (i: Int in 0 until length) {
                if (cls == stackTrace[i].className) i2 = i
            }
            e.stackTrace = stackTrace.copyOfRange(i2 + 1, length)
        }

        /**
         * Always throws. The message uses the wording Kotlin gives for an unset lateinit property.
         */
        @JvmStatic fun throwUninitialized(propertyName: String) {
            val message = "lateinit property $propertyName has not been initialized"
            val e = UninitializedPropertyAccessException(message)
            trimStackTrace(e)
            throw e
        }

        // Reads an object header and returns the position where the object ends
        fun Parcel.validateObjectHeader(): Int {
            val header = this.readInt()
            val readSize = this.readSize(header)
            // The position is taken after readSize, so when the size is stored in a second int,
            // the body starts after that int as well.
            val dataPosition = this.dataPosition()
            // toChar keeps only the low 16 bits, so only that half is compared; the upper half
            // carries the size or the all-ones marker.
            if (header.toChar() != '\u4f45') {
                throw ParcelReadException("Expected object header. Got 0x" + Integer.toHexString(header), this)
            }
            val end = readSize + dataPosition
            // end < dataPosition catches Int overflow from a negative or huge size. For example,
            // position 100, size 40 and dataSize 120 give end 140, which exceeds the parcel, so
            // the call throws.
            if (end < dataPosition || end > this.dataSize()) {
                throw ParcelReadException("Size read is invalid start=$dataPosition end=$end", this)
            }
            return end
        }

        fun newShutdownExecutor(name: String): ExecutorService {
            val counter = AtomicLong(1)
            // One worker thread over an unbounded queue, wrapped so callers cannot reconfigure it.
            // DiscardPolicy silently drops tasks submitted after shutdown instead of throwing.
            // Threads take their names from name and a counter starting at 1.
            val newSingleThreadExecutor = Executors.unconfigurableExecutorService(ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, LinkedBlockingQueue(), NamedThreadFactory(name, counter), ThreadPoolExecutor.DiscardPolicy()))
            Runtime.getRuntime().addShutdownHook(Thread(ShutdownHookRunnable(name, newSingleThreadExecutor, TimeUnit.SECONDS), "Crashlytics Shutdown Hook for $name"))
            return newSingleThreadExecutor
        }

        /**
         * Throws a NullPointerException naming the caller's class, method and parameter, read from
         * the stack below.
         */
        @JvmStatic fun requireNonNullParam(value: Any?, paramName: String) {
            if (value == null) {
                // Depth 3 is the method whose parameter was null (0 is getStackTrace, 1 this method,
                // 2 the static bridge Java calls); adding or removing a call level between here
                // and that method shifts the frame reported.
                val element = Thread.currentThread().stackTrace[3]
                val e = NullPointerException("Parameter specified as non-null is null: method " + element.className + "." + element.methodName + ", parameter " + paramName)
                trimStackTrace(e)
                throw e
            }
        }

        /**
         * Same type and kind as createComponent, but the factory is an OrderFilter over a
         * TradingSetting built from the two arguments.
         */
        fun createPairComponent(tradingType: String, currencyPair: String): Component {
            val setting = TradingSetting(tradingType, currencyPair)
            val builder = Component.builder(TradingSetting::class.java)
            builder.type = 1
            builder.factory = OrderFilter(0, setting)
            return builder.build()
        }

        /**
         * Reads the first line of /proc/<pid>/cmdline and trims characters at or below space from
         * both ends, which removes the NUL bytes that end the file's entries. A non-positive pid
         * or an IOException leaves the result null.
         */
        fun getProcessName(): String? {
            if (Companion.processName == null) {
                if (Companion.pid == 0) Companion.pid = Process.myPid()
                var str: String? = null
                var bufferedReader: BufferedReader? = null
                if (Companion.pid > 0) {
                    try {
                        val sb = StringBuilder(25)
                        sb.append("/proc/")
                        sb.append(Companion.pid)
                        sb.append("/cmdline")
                        // Only opening the file runs with disk reads allowed. The previous thread
                        // policy is restored even if opening throws.
                        val allowThreadDiskReads = StrictMode.allowThreadDiskReads()
                        val bufferedReader2 = try {
                            BufferedReader(FileReader(sb.toString()))
                        } finally {
                            StrictMode.setThreadPolicy(allowThreadDiskReads)
                        }
                        bufferedReader = bufferedReader2
                        val line = bufferedReader2.readLine()
                        IoUtils.checkNotNull(line)
                        str = line.trim { it <= ' ' }
                    } catch (e: IOException) {
                        // The process name stays unknown when it cannot be read
                    } finally {
                        IoUtils.closeQuietly(bufferedReader)
                    }
                }
                Companion.processName = str
            }
            return Companion.processName
        }

        /**
         * Returns element 0, or defaultValue for an empty list; a null stored at index 0 is
         * returned as it is.
         */
        @JvmStatic fun <T> List<T>.firstOrDefault(defaultValue: T): T = if (isEmpty()) defaultValue else this[0]

        /**
         * Counts positions in iteration order. Returns -1 when nothing matches or the iterable is
         * empty.
         */
        @JvmStatic fun <T> Iterable<T>.indexOfFirst(predicate: Filter<in T>): Int {
            var index = 0
            for (item in this) {
                if (predicate.test(item))
                    return index
                index++
            }
            return -1
        }

        fun isOreoOrLater(): Boolean {
            return Build.VERSION.SDK_INT >= 26
        }

        /**
         * A null receiver, an empty list or a negative index gives false. For example, a list of
         * size 3 accepts 0 through 2 and rejects 3.
         */
        @JvmStatic fun <T> List<T>?.isValidIndex(index: Int): Boolean {
            if (index < 0) return false
            if (this == null) return false
            if (this.isEmpty()) return false
            return index < this.size
        }

        /**
         * Maps each element through prop.transform in iteration order. The result is a new
         * ArrayList of the same size.
         */
        @JvmStatic fun <T, R> List<T>.mapList(prop: Transformer<in T, out R>): ArrayList<R> {
            return ArrayList(this.mapTo(ArrayList<R>(), { t -> prop.transform(t) }))
        }

        /**
         * The result length equals the list size, and each slot holds prop.select of the element
         * at the same index.
         */
        @JvmStatic fun List<*>.mapToIntArray(prop: RateFunctionAdapter): IntArray {
            return IntArray(this.size, { index -> prop.select(get(index)) })
        }

        /**
         * Slots stay null wherever format yields null, which is why the element type is nullable.
         */
        @JvmStatic fun <T> List<T>.mapToStringArray(prop: Describer<in T>): Array<String?> {
            return Array(size, { index -> prop.format(get(index)) })
        }

        /**
         * Formats every element with a SwitchDispatcher.
         */
        @JvmStatic fun joinToString(elements: List<*>, prefix: String?, separator: String?, postfix: String?): String {
            return elements.joinWithTransform(SwitchDispatcher(7), prefix, separator, postfix)
        }

        /**
         * The separator goes only between elements, so [a, b] with "[", ", " and "]" gives "[a,
         * b]". A null prefix or postfix is skipped, but StringBuilder appends a null separator as
         * the text "null".
         */
        @JvmStatic fun Collection<*>.joinWithTransform(prop: Formatter, prefix: String?, separator: String?, postfix: String?): String {
            val buffer = StringBuilder()
            if (prefix != null) buffer.append(prefix)
            val it = this.iterator()
            if (it.hasNext()) {
                buffer.append(prop.format(it.next()))
                while (it.hasNext()) {
                    buffer.append(separator)
                    buffer.append(prop.format(it.next()))
                }
            }
            if (postfix != null) buffer.append(postfix)
            return buffer.toString()
        }

        // A header whose upper half is all ones keeps the size in the next int
        fun Parcel.readSize(i: Int): Int {
            // Otherwise the size is the header's upper 16 bits; for example, an upper half of
            // 0x0008 gives size 8 and reads nothing more from the parcel.
            return if (i and -0x10000 != -0x10000) ((i shr 16) and 0xFFFF).toChar().code else this.readInt()
        }

        fun recycleDrawable(drawable: Drawable?) {
            if (drawable is BitmapDrawable) {
            }
            // Detaching the callback drops the drawable's reference back to the view that hosted
            // it; a null drawable is ignored.
            drawable?.callback = null
        }

        /**
         * Clears a view tree depth first: the background and its callback, listeners, drawing
         * cache and animation, then each child, then any image content.
         */
        @JvmStatic fun recycleView(view: View?) {
            if (view == null) {
                return
            }
            val background = view.background
            if (background != null) {
                background.callback = null
            }
            recycleDrawable(view.background)
            view.background = null
            // AdapterView is spared setOnClickListener and removeAllViews, because AdapterView
            // throws on both.
            val z = view is AdapterView<*>
            if (!z) {
                view.setOnClickListener(null as View.OnClickListener?)
            }
            view.setOnTouchListener(null as View.OnTouchListener?)
            view.destroyDrawingCache()
            view.clearAnimation()
            view.removeCallbacks(null)
            if (view is ViewGroup) {
                val childCount = view.childCount
                // Children are recycled before the group is emptied, so each is still reachable by
                // index inside the loop.
                for (i in 0 until childCount) {
                    recycleView(view.getChildAt(i))
                }
                if (!z) {
                    view.removeAllViews()
                }
            }
            if (view is ImageView) {
                recycleDrawable(view.drawable)
                view.setImageDrawable(null)
                view.setImageBitmap(null)
            }
        }

        @JvmStatic fun showDatePicker(activity: MainActivity, defaultDate: BusinessDay?, limitDate: BusinessDay?, listener: DateSelectionListener): DatePickerHandle {
            // Today comes from the activity's server calendar rather than the device clock, and it
            // also opens the picker when defaultDate is null.
            val today = activity.raptor.getServerCalendar().toLocalDate()
            val defaultDate = defaultDate ?: today
            // DatePickerDialog and GregorianCalendar both count months from zero, so month 3 of a
            // BusinessDay is passed as 2.
            val datePickerDialog = DatePickerDialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog, DatePickerListener(1, listener), defaultDate.year, defaultDate.month - 1, defaultDate.day)
            val startDate = BusinessDay(1998, 1, 1)
            // Dates range from 1998-01-01 to limitDate, or to today when no limit is given. The
            // picker reads its bounds in the device's zone, so they are those days' midnights there.
            val endDate = limitDate ?: today
            datePickerDialog.datePicker.minDate = java.util.GregorianCalendar(startDate.year, startDate.month - 1, startDate.day).timeInMillis
            datePickerDialog.datePicker.maxDate = java.util.GregorianCalendar(endDate.year, endDate.month - 1, endDate.day).timeInMillis
            datePickerDialog.show()
            // The dialog is already showing when the handle is returned.
            return DatePickerHandle(datePickerDialog)
        }

        /**
         * Jumps past a field's body without reading it. When the upper half is all ones, the extra
         * size int is read first, so the jump starts after it.
         */
        fun Parcel.skipUnknownField(i: Int) {
            val readSize = this.readSize(i)
            this.setDataPosition(this.dataPosition() + readSize)
        }

        /**
         * Stops once count items are taken, and copies a shorter iterable whole. A count of 0
         * gives an empty list; a negative count never equals i, so everything is copied.
         */
        @JvmStatic fun <T> Iterable<T>.takeFirst(count: Int): ArrayList<T> {
            val list = ArrayList<T>()
            var i = 0
            for (item in this) {
                if (i == count) {
                    break
                }
                list.add(item)
                i++
            }
            return list
        }

        // Copies the collection into the given array, or into a new array of the same component type
        fun Collection<*>.toTypedArray(reference: Array<Any?>): Array<Any?> {
            val size = this.size
            // An empty collection puts a null into slot 0 of a non-empty reference array and
            // returns that array.
            if (size == 0) {
                if (reference.isNotEmpty()) {
                    reference[0] = null
                }
                return reference
            }
            val iterator = this.iterator()
            // Handles a collection whose reported size is larger than what its iterator actually
            // yields.
            if (!iterator.hasNext()) {
                if (reference.isNotEmpty()) {
                    reference[0] = null
                }
                return reference
            }
            // The reference array is reused when it is large enough. Otherwise a new array of its
            // component type is allocated at the reported size.
            var result: Array<Any?> = if (size <= reference.size) {
                reference
            } else {
                @Suppress("UNCHECKED_CAST")
                java.lang.reflect.Array.newInstance(reference::class.java.componentType, size) as Array<Any?>
            }
            var i = 0
            while (true) {
                val next = i + 1
                result[i] = iterator.next()
                if (next >= result.size) {
                    if (!iterator.hasNext()) {
                        return result
                    }
                    // The iterator yielded more elements than the array holds, so the array grows
                    // by about half; for example, next 4 gives 13 ushr 1 = 6.
                    var newSize = (next * 3 + 1) ushr 1
                    // If growth overflowed Int, the size is pinned to a fixed cap, and
                    // OutOfMemoryError is thrown once that cap is reached.
                    if (newSize <= next) {
                        newSize = 2147483645
                        if (next >= 2147483645) {
                            throw OutOfMemoryError()
                        }
                    }
                    result = Arrays.copyOf(result, newSize)
                } else if (!iterator.hasNext()) {
                    if (result === reference) {
                        reference[next] = null
                        return reference
                    }
                    return Arrays.copyOf(result, next)
                }
                i = next
            }
        }

        /**
         * Drains the iterator, which is exhausted afterwards.
         */
        @JvmStatic fun <T> Iterator<T>.iteratorToList(): ArrayList<T> {
            val list = arrayListOf<T>()
            for (element in this) {
                list.add(element)
            }
            return list
        }

        /**
         * Each byte becomes two lowercase hex digits, with a leading 0 below 16, so a digest
         * always gives 32 characters; byte 0x0A becomes "0a". Returns null only when the MD5
         * algorithm is unavailable.
         */
        @JvmStatic fun md5Hex(keyStr: String): String? {
            var bArr: ByteArray? = null
            try {
                val instance = MessageDigest.getInstance("MD5")
                val bytes = keyStr.toByteArray()
                bArr = instance.digest(bytes)
            } catch (e: NoSuchAlgorithmException) {
                e.printStackTrace()
            }

            if (bArr == null) {
                return null
            }
            val sb = StringBuilder()
            for (by in bArr) {
                val i = by.toInt() and 255
                if (i < 16) {
                    sb.append("0")
                }
                sb.append(Integer.toHexString(i))
            }
            return sb.toString()
        }

        /**
         * Pairs elements by index up to the shorter list; sizes 3 and 5 give 3 pairs, and the
         * extra elements are dropped.
         */
        @JvmStatic fun <T1, T2> zipLists(list1: List<T1>, list2: List<T2>): ArrayList<Tuple2<T1, T2>> {
            val arrayList = ArrayList<Tuple2<T1, T2>>()
            val count = Math.min(list1.size, list2.size)
            for (i in 0 until count) {
                arrayList.add(Tuple2(list1[i], list2[i]))
            }
            return arrayList
        }

        /**
         * Decodes the header's size and throws unless it equals size exactly. The message shows
         * the size read in both decimal and hex.
         */
        fun Parcel.enforceExpectedSize(i: Int, size: Int) {
            val readSize = this.readSize(i)
            if (readSize != size) {
                throw ParcelReadException("Expected size $size got $readSize (0x${Integer.toHexString(readSize)})", this)
            }
        }

        /**
         * Null equals only null; otherwise the first argument's equals decides.
         */
        @JvmStatic fun areEqual(any: Any?, any2: Any?): Boolean {
            return if (any == null) any2 == null else any == any2
        }

        /**
         * Like the other check helpers, the exception has this class's frames trimmed, so it
         * points at the caller.
         */
        @JvmStatic fun checkNotNull(value: Any?) {
            if (value == null) {
                val e = NullPointerException()
                trimStackTrace(e)
                throw e
            }
        }

        @JvmStatic fun checkNotNullWithName(value: Any?, message: String) {
            if (value == null) {
                val e = NullPointerException(message)
                trimStackTrace(e)
                throw e
            }
        }

        @JvmStatic fun checkNotNullExpressionValue(value: Any?, expression: String) {
            if (value == null) {
                // The message is the expression text followed by " must not be null".
                val e = NullPointerException(expression + " must not be null")
                trimStackTrace(e)
                throw e
            }
        }

        /**
         * Tests every element, even after matches are found; an empty list gives 0.
         */
        @JvmStatic fun <T> List<T>.countMatching(predicate: Filter<in T>): Int {
            var count = 0
            for (element in this) {
                if (predicate.test(element)) {
                    count++
                }
            }
            return count
        }

        /**
         * Size 0 marks a null field and leaves the position just after the header. Otherwise the
         * position is set to the field's end after createFromParcel, so a creator that reads less
         * still leaves the parcel at the next field.
         */
        fun Parcel.readParcelable(i: Int, creator: Parcelable.Creator<out Parcelable>): Parcelable? {
            val readSize = this.readSize(i)
            val dataPosition = this.dataPosition()
            if (readSize == 0) {
                return null
            }
            val parcelable = creator.createFromParcel(this)
            this.setDataPosition(dataPosition + readSize)
            return parcelable
        }

        /**
         * Same layout rule as readParcelable, with the body read by readString.
         */
        fun Parcel.readStringField(i: Int): String? {
            val readSize = this.readSize(i)
            val dataPosition = this.dataPosition()
            if (readSize == 0) {
                return null
            }
            val readString = this.readString()
            this.setDataPosition(dataPosition + readSize)
            return readString
        }

        @JvmStatic fun logDebug(str: String, str2: String, arg: Any?) {
            // str2 is formatted with arg only when debug logging is on for the tag, so disabled
            // calls skip the formatting.
            if (Log.isLoggable(makeLogTag(str), Log.DEBUG)) {
                Log.d(makeLogTag(str), String.format(str2, arg))
            }
        }

        @JvmStatic fun logError(str: String, str2: String, e: Exception) {
            // The tag passes through makeLogTag, so the check and the log call use the same name,
            // cut short on old API levels.
            val tag = makeLogTag(str)
            if (Log.isLoggable(tag, Log.ERROR)) {
                Log.e(tag, str2, e)
            }
        }

        fun Parcel.checkNoOverread(i: Int) {
            // Any position other than i throws, whether it lies before or past the expected end.
            if (this.dataPosition() != i) {
                throw ParcelReadException("Overread allowed size end=$i", this)
            }
        }

        fun equalsNullSafe(obj1 : Any?, obj2 : Any?) : Boolean {
            // Identical references match first, so two nulls are equal; a null first argument
            // against a non-null one gives false.
            return obj1 === obj2 || obj1?.equals(obj2) ?: false
        }

        @JvmStatic fun stringsMatch(s1: String?, s2: String?): Boolean {
            // Two nulls match; otherwise Kotlin's == decides, which also treats a single null as
            // unequal.
            if (s1 == null && s2 == null) {
                return true
            }
            return s1 == s2
        }

        /**
         * Keeps matching elements in iteration order in a new ArrayList.
         */
        @JvmStatic fun <T> Collection<T>.filterList(predicate: Filter<in T>): ArrayList<T> {
            return ArrayList(this.filterTo(ArrayList<T>(), { predicate.test(it) }))
        }

        /**
         * Returns the first match in iteration order. T is non-null, so a null result always means
         * nothing matched.
         */
        @JvmStatic fun <T: Any> Collection<T>.findFirst(predicate: Filter<in T>): T? {
            for (element in this) {
                if (predicate.test(element)) {
                    return element
                }
            }
            return null
        }

        /**
         * Calls onEvent once per element, in order; an exception thrown by the action stops the
         * loop.
         */
        @JvmStatic fun <T> Iterable<T>.forEachItem(action: TypedEventListener<in T>) {
            for (element in this) {
                action.onEvent(element)
            }
        }
    }

    /**
     * Returns the provider's instance, or null when getProvider returns null for cls.
     */
    override fun get(cls: Class<*>): Any? {
        return getProvider(cls)?.get()
    }

    /**
     * Unlike get, the set provider is not null-checked, and its value is cast to a nullable Set.
     */
    override fun getSet(cls: Class<*>): Set<*>? {
        return getSetProvider(cls).get() as Set<*>?
    }

    /**
     * Both release hooks do nothing here, and subclasses may override them.
     */
    override fun releaseView(view: View) {
    }

    override fun release() {
    }
}
