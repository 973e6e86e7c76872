/*
 * Four levels; ordinal and compareTo follow declaration order, with HIGH first.
 */
package com.uncopt.android.task

enum class Priority { HIGH, NORMAL, BACKGROUND, QUEUE }
