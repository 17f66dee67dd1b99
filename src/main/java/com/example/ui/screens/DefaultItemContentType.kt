/*
 * A content-type function that ignores its item and always returns null.
 */
package com.example.ui.screens

object DefaultItemContentType : Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? = null
}
