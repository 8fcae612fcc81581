/*
 * logIfError wraps Firebase StorageException errors in this before crash logging.
 */
package com.zentaza.doctalk.common.extensions.rx

class DocTalkStorageException(msg: String? = null, throwable: Throwable) : Exception(msg, throwable)
