package uk.co.quarator.smpan.sampling

class SampleCounter {

    /**
     * Starts below zero so the first call sees 0 and returns false, and the second returns true.
     */
    private var count = -1

    // True when the count is 1 and whenever it is a non-zero multiple of six.
    fun shouldRefresh(): Boolean {

        count += 1

        return when (count){
            0 -> false
            1 -> true
            else -> {
                // Calls seven, thirteen and nineteen return true.
                when(count % 6){
                    0 -> true
                    else -> false
                }
            }
        }
    }
}
