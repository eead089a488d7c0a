/*
 * Sort kinds; Member_Forum is the only constant defined here.
 */
package com.cyvotor.android.helper

enum class SortType {
    Member_Forum
}
