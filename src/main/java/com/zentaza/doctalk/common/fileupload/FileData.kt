/*
 * Holds a picked file together with its MIME type and source for an upload.
 */
package com.zentaza.doctalk.common.fileupload

import java.io.File

class FileData(val file: File, val mimeType: String, val fileSource: FileSource)
