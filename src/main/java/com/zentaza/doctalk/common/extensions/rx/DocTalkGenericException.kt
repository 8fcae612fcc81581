/*
 * logIfError wraps any error that is not a Firebase exception in this before crash logging.
 */
package com.zentaza.doctalk.common.extensions.rx

class DocTalkGenericException(msg: String? = null, throwable: Throwable) : Exception(msg, throwable)
