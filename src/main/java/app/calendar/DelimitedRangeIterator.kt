/*
 * Splits input.text into index ranges that lie between delimiters from input.style.items, starting
 * at input.start, and yields them one at a time. hasNext and next both run calculateNext only when
 * nothing is cached. calculateNext finds the next delimiter, stores the range before it and moves
 * the cursor past it. A positive input.end caps how many ranges come out, and the last range takes
 * the rest of the text.
 */
package app.calendar

internal class DelimitedRangeIterator(
    private val input: ItemData
) : MutableIterator<IntRange> {
    /**
     * -1 means the next range is not computed yet, 1 means range holds it, and 0 means iteration
     * has finished.
     */
    private var state = -1
    private var nextSearch = input.start.coerceIn(0, input.text.length)
    private var searchStart = nextSearch

    private var counter = 0
    private var range: IntRange? = null

    private fun calculateNext() {
        if (nextSearch < 0) {
            state = 0
            range = null
            return
        }

        val text = input.text
        val limit = input.end

        // With delimiter "," and limit 2 on "a,b,c", the first call yields 0..0 and the second
        // reaches the limit and yields the tail 2..4. The cursor passes the end only after an
        // empty delimiter, and that case yields a final empty range.
        if (limit > 0 && ++counter >= limit || nextSearch > text.length) {
            range = IntRange(searchStart, text.length - 1)
            nextSearch = -1
        } else {
            val delimiters: List<String> = input.style.items
            val ignoreCase = input.style.hasMore
            var currentDelimiter: String?

            var startIndex = nextSearch
            var delimiterIndex = -1
            var delimiterLength = 0

            if (!ignoreCase && delimiters.size == 1) {
                val singleDelimiter = delimiters[0]
                val index = text.indexOf(singleDelimiter, startIndex, ignoreCase = false)
                if (index >= 0) {
                    delimiterIndex = index
                    delimiterLength = singleDelimiter.length
                }
            } else {
                val currentIndex = startIndex.coerceAtLeast(0)
                val lastIndex = text.length
                // Every start position up to and including text.length is tried. At each position
                // the first delimiter in list order that matches wins, so an earlier position
                // beats a longer delimiter.
                loop@ for (index in currentIndex..lastIndex) {
                    currentDelimiter = delimiters.firstOrNull { delimiter ->
                        delimiter.regionMatches(0, text, index, delimiter.length, ignoreCase)
                    }

                    if (currentDelimiter != null) {
                        delimiterIndex = index
                        delimiterLength = currentDelimiter.length
                        break@loop
                    }
                }
            }

            if (delimiterIndex >= 0) {
                range = searchStart until delimiterIndex
                searchStart = delimiterIndex + delimiterLength
                // An empty delimiter must still move the search forward by one character
                nextSearch = searchStart + if (delimiterLength == 0) 1 else 0
            } else {
                range = IntRange(searchStart, text.length - 1)
                nextSearch = -1
            }
        }

        this.state = 1
    }

    override fun hasNext(): Boolean {
        if (state == -1) {
            calculateNext()
        }
        return state == 1
    }

    override fun next(): IntRange {
        if (state == -1) {
            calculateNext()
        }
        if (state == 0) {
            throw NoSuchElementException()
        }
        val result = range
        range = null
        // Resetting to -1 makes the following hasNext or next compute a fresh range.
        this.state = -1
        return result as IntRange
    }

    override fun remove() {
        throw UnsupportedOperationException("Operation is not supported for read-only collection")
    }
}
