/*
 * logIfError wraps non-storage FirebaseException errors in this before crash logging.
 */
package com.zentaza.doctalk.common.extensions.rx

class DocTalkDatabaseException(msg: String? = null, throwable: Throwable) : Exception(msg, throwable)
