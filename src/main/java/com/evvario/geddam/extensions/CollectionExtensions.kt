/*
 * Treats a null list and an empty list alike as empty.
 */
package com.evvario.geddam.extensions

fun List<*>?.isNullOrEmpty(): Boolean{
    return this == null || isEmpty()
}
