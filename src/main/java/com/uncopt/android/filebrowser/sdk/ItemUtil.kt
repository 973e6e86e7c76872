package com.uncopt.android.filebrowser.sdk

object ItemUtil {
    /**
     * Removes the first label if it is directly followed by another label, and removes a trailing label
     */
    fun checkLabels(itemList: MutableList<FastSortItem>) {
        // Only the first label is checked for a following label. Example: [A, L1, L2, B, L3]
        // becomes [A, L2, B]. A list with no labels stays unchanged.
        var firstLabel = -1
        for (i in itemList.indices) {
            val fastSortItem = itemList[i]
            if (fastSortItem is Label) {
                firstLabel = i
                break
            }
        }
        if (firstLabel == -1) {
            return
        }
        if (itemList.size > firstLabel + 1 && itemList[firstLabel] is Label && itemList[firstLabel + 1] is Label) {
            itemList.removeAt(firstLabel)
        }
        if (itemList.size > 0 && itemList[itemList.size - 1] is Label) {
            itemList.removeAt(itemList.size - 1)
        }
    }

}
