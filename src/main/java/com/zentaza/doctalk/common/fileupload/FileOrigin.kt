/*
 * Lists three file origins, each paired with a lowercase name.
 */
package com.zentaza.doctalk.common.fileupload

enum class FileOrigin(val simpleName: String) {
  MESSAGES("messages"),
  FILES("files"),
  HOME("home")
}
