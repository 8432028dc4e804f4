package util

object CollectionUtils {

    /**
     * A snapshot of the list to iterate over, so that the list may change while the snapshot is
     * walked; null for a null list.
     */
    @JvmStatic
    fun <T> toIterable(list: List<T>?): Iterable<T>? = list?.toList()
}
