/*
 * Lists every outcome a doctor sign-up can report: success, in progress, an image-upload or
 * general error with an optional message, and three account-specific failures.
 */
package com.zentaza.doctalk.app.doctor.onboarding

sealed class DoctorSignUpResult {
    object Success : DoctorSignUpResult()
    object InProgress: DoctorSignUpResult()
    class ImageUploadError(val message: String?): DoctorSignUpResult()
    class Error(val message: String?): DoctorSignUpResult()
    object WeakPasswordError : DoctorSignUpResult()
    object EmailMalformedError : DoctorSignUpResult()
    object EmailExistsError : DoctorSignUpResult()
}
