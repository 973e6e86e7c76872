/*
 * Holds single shared comparator instances for sorting FastSortItem lists and search strings.
 * Every sort comparator first compares sortKeyCategory in ascending order, so reversing a sort
 * never changes how categories are grouped; only the chosen key flips. getSortComparator picks one
 * of six instances by a byte sort type, and getSearchComparator returns a comparator that orders
 * strings by length.
 */
package com.uncopt.android.filebrowser.sdk

import java.util.Comparator

object Comparators {

    /**
     * Orders items by category and then by name, so items in the same category are listed
     * alphabetically by sortKeyName.
     */
    private val NAME_ASC_COMPARATOR = object : Comparator<FastSortItem> {
        override fun compare(lhs: FastSortItem, rhs: FastSortItem): Int {
            var result = lhs.sortKeyCategory.compareTo(rhs.sortKeyCategory)
            if (result == 0) {
                result = lhs.sortKeyName.compareTo(rhs.sortKeyName)
            }
            return result
        }
    }

    /**
     * Falls back to name when both category and time are equal, so items with identical times
     * still get a fixed order.
     */
    private val TIME_ASC_COMPARATOR = object : Comparator<FastSortItem> {
        override fun compare(lhs: FastSortItem, rhs: FastSortItem): Int {
            var result = lhs.sortKeyCategory.compareTo(rhs.sortKeyCategory)

            if (result == 0) {
                result = lhs.sortKeyTime.compareTo(rhs.sortKeyTime)

                if (result == 0) {
                    result = lhs.sortKeyName.compareTo(rhs.sortKeyName)
                }

            }
            return result
        }
    }


    /**
     * Has the same layout as the time comparator but uses sortKeySize as the middle key.
     */
    private val SIZE_ASC_COMPARATOR = object : Comparator<FastSortItem> {
        override fun compare(lhs: FastSortItem, rhs: FastSortItem): Int {
            var result = lhs.sortKeyCategory.compareTo(rhs.sortKeyCategory)
            if (result == 0) {
                result = lhs.sortKeySize.compareTo(rhs.sortKeySize)

                if (result == 0) {
                    result = lhs.sortKeyName.compareTo(rhs.sortKeyName)
                }
            }
            return result
        }
    }

    /**
     * Swaps lhs and rhs only in the name step, so categories stay ascending while names within
     * each category run in reverse.
     */
    private val NAME_DSC_COMPARATOR = object : Comparator<FastSortItem> {
        override fun compare(lhs: FastSortItem, rhs: FastSortItem): Int {
            var result = lhs.sortKeyCategory.compareTo(rhs.sortKeyCategory)

            if (result == 0) {
                result = rhs.sortKeyName.compareTo(lhs.sortKeyName)
            }
            return result
        }
    }

    /**
     * Reverses only the time step. For times 5 and 9, the call becomes 9.compareTo(5), which is
     * positive, so 9 sorts first. The name tie-break stays ascending.
     */
    private val TIME_DSC_COMPARATOR = object : Comparator<FastSortItem> {
        override fun compare(lhs: FastSortItem, rhs: FastSortItem): Int {
            var result = lhs.sortKeyCategory.compareTo(rhs.sortKeyCategory)

            if (result == 0) {
                result = rhs.sortKeyTime.compareTo(lhs.sortKeyTime)
                if (result == 0) {
                    result = lhs.sortKeyName.compareTo(rhs.sortKeyName)
                }

            }
            return result
        }
    }

    /**
     * Reverses size but keeps the category and name tie-break ascending, in the same way as the
     * time descending comparator.
     */
    private val SIZE_DSC_COMPARATOR = object : Comparator<FastSortItem> {
        override fun compare(lhs: FastSortItem, rhs: FastSortItem): Int {
            var result = lhs.sortKeyCategory.compareTo(rhs.sortKeyCategory)

            if (result == 0) {
                result = rhs.sortKeySize.compareTo(lhs.sortKeySize)
                if (result == 0) {
                    result = lhs.sortKeyName.compareTo(rhs.sortKeyName)
                }

            }
            return result
        }
    }

    /**
     * Compares length only, so two different strings of equal length count as equal, and their
     * order comes from the sort itself.
     */
    private val SEARCH_COMPARATOR = object : Comparator<String> {
        override fun compare(lhs: String, rhs: String): Int {
            return lhs.length.compareTo(rhs.length)
        }
    }

    /**
     * Any sort type not matched below falls back to name ascending, so this function never fails
     * on an unknown value.
     */
    fun getSortComparator(sortType: Byte): Comparator<FastSortItem> {
        return when (sortType) {
            Plugin.SORT_ALPHA -> NAME_ASC_COMPARATOR
            Plugin.SORT_ALPHA_REV -> NAME_DSC_COMPARATOR
            Plugin.SORT_SIZE -> SIZE_ASC_COMPARATOR
            Plugin.SORT_SIZE_REV -> SIZE_DSC_COMPARATOR
            Plugin.SORT_TIME -> TIME_ASC_COMPARATOR
            Plugin.SORT_TIME_REV -> TIME_DSC_COMPARATOR
            else -> NAME_ASC_COMPARATOR
        }
    }

    fun getSearchComparator(): Comparator<String> {
        return SEARCH_COMPARATOR
    }
}
