/*
 * Action that signals a file upload was canceled.
 */
package com.zentaza.doctalk.common.repos.fileupload

import com.zentaza.doctalk.common.core.Action

class FileUploadCanceledAction : Action()
