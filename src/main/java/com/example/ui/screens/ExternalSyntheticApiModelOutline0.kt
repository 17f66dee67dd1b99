/*
 * Declares an empty abstract class with no members or subclasses here.
 */
package com.example.ui.screens

abstract class ExternalSyntheticApiModelOutline0
