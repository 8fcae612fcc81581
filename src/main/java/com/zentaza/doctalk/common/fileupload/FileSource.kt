/*
 * Tags each FileData with the picker button it came through.
 */
package com.zentaza.doctalk.common.fileupload

/**
 * Where a picked file came from. PDFs are uploaded as they are; the others are images.
 */
enum class FileSource {
    PDF,
    CAMERA,
    GALLERY
}
