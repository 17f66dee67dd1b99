/*
 * A function object that returns null for any argument given.
 */
package com.example.ui.screens

object NullContentType : (Any?) -> Any? {
    override operator fun invoke(it: Any?): Nothing? = null
}
