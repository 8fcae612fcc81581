/*
 * Lists the two categories an uploaded file can belong to, each with a display name.
 */
package com.zentaza.doctalk.common.fileupload

enum class FileCategory(var simpleName: String) {
  REPORT("Report"),
  PRESCRIPTION("Prescription")
}
