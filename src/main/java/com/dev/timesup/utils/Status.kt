/*
 * States an operation's result can report, such as loading or a network error.
 */
package com.dev.timesup.utils

enum class Status {
    SUCCESS, ERROR, LOADING, NETWORK_ERROR,UNAUTHORIZED
}
