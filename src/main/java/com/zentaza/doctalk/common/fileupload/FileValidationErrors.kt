/*
 * Failed checks of the file form travel as these Results, one class per check.
 */
package com.zentaza.doctalk.common.fileupload

import com.zentaza.doctalk.common.core.Result

/** The form's validation failures, each with the message shown to the user. */
class FileNotSelectedError(val message: String) : Result()

class FileInfoValidationError(val message: String) : Result()

class FileDateValidationError(val message: String) : Result()
