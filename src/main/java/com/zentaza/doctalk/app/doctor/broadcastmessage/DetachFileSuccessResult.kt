/*
 * Result emitted when a file is detached, carrying the related attachment model.
 */
package com.zentaza.doctalk.app.doctor.broadcastmessage

import com.zentaza.doctalk.common.core.Result

class DetachFileSuccessResult constructor(val attachedFileModel: AttachedFileModel) : Result()
