/*
 * Exercises the doctor's profile screen against a profile seeded in the Realtime Database, along
 * with Firebase Storage and FirebaseAuth. open writes the current user's profile and waits until
 * the full name is shown. It returns the controller so that a test can recreate the screen. The
 * tests cover editing the name and the speciality through dialogs, and a fee that appears after
 * the screen has opened. They also cover taking, size-checking, cropping and uploading a picture,
 * signing out, and a camera result that reaches a recreated screen.
 */
package com.zentaza.doctalk.app.doctor.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.ListPopupWindow
import android.widget.TextView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.FirebaseStorage
import com.zentaza.doctalk.app.doctor.R
import com.zentaza.doctalk.app.doctor.TestDoctorApplication
import com.zentaza.doctalk.app.doctor.TestDoctorApplication.Companion.idleUntil
import com.zentaza.doctalk.app.doctor.clickText
import com.zentaza.doctalk.app.doctor.onboarding.EntryActivity
import com.zentaza.doctalk.app.doctor.shownTexts
import com.zentaza.doctalk.app.doctor.signInDoctor
import com.zentaza.doctalk.common.imageviewer.CropImageActivity
import com.zentaza.doctalk.common.uielements.SelectedAutoCompleteTextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class SalesProfileActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Needs a signed-in user first. fee may be null to seed a profile that has no fee.
     */
    private fun open(fee: Int? = 500): ActivityController<SalesProfileActivity> {
        val uid = FirebaseAuth.getInstance().currentUser!!.uid
        FirebaseDatabase.getInstance().reference.updateChildren(mapOf("doctorProfiles/$uid" to mapOf("firstName" to "Asha", "lastName" to "Rao", "fee" to fee, "speciality" to "Dermatologist",
                        "mobileNumber" to "+919800000000", "city" to "Pune", "subscriptionCode" to "ASHA1")))
        val screen = Robolectric.buildActivity(SalesProfileActivity::class.java, Intent(app, SalesProfileActivity::class.java)).setup()
        // The "Dr."-prefixed full name appearing shows that the profile has loaded.
        idleUntil { screen.get().shownTexts().contains("Dr. Asha Rao") }
        return screen
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun editsTheNameOnlyWithBothPartsAndTheSpecialityOnlyFromTheList() {
        val uid = signInDoctor()
        val activity = open().get()

        activity.findViewById<View>(R.id.text_name_value).performClick()
        // Only the first name is filled in. Saving is expected to leave the stored first name
        // unchanged.
        dialog().findViewById<EditText>(R.id.edit_text_first_name)!!.setText("Meera")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        assertEquals("Asha", FirebaseDatabase.valueAt("doctorProfiles/$uid/firstName"))

        activity.findViewById<View>(R.id.text_name_value).performClick()
        // Now the last name is filled in as well. With both parts present the save goes through
        // and the combined name is shown.
        dialog().findViewById<EditText>(R.id.edit_text_last_name)!!.setText("Menon")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { activity.shownTexts().contains("Dr. Meera Menon") }
        assertEquals("Menon", FirebaseDatabase.valueAt("doctorProfiles/$uid/lastName"))

        activity.findViewById<View>(R.id.text_speciality_value).performClick()
        val speciality = dialog().findViewById<SelectedAutoCompleteTextView>(R.id.auto_complete_text_doctor_speciality)!!
        // Text typed freely, without picking from the list, is not saved, so the old speciality
        // stays.
        speciality.setText("Pediatrician")
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        assertEquals("Dermatologist", FirebaseDatabase.valueAt("doctorProfiles/$uid/speciality"))

        activity.findViewById<View>(R.id.text_speciality_value).performClick()
        speciality.showDropDown()
        (AutoCompleteTextView::class.java.getDeclaredField("mPopup").apply { isAccessible = true }.get(speciality) as ListPopupWindow)
                .listView!!.performItemClick(null, 0, 0)
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil { activity.shownTexts().contains("Pediatrician") }
        assertEquals("Pediatrician", FirebaseDatabase.valueAt("doctorProfiles/$uid/speciality"))
    }

    @Test
    fun showsAFeeSetAfterTheProfileOpenedWithoutOne() {
        val uid = signInDoctor()
        val activity = open(fee = null).get()
        // Set after the screen has opened. The screen must pick up the change without being
        // reopened.
        FirebaseDatabase.getInstance().reference.child("doctorProfiles/$uid/fee").setValue(700)
        idleUntil { activity.shownTexts().contains("700") }
        assertEquals("700", activity.findViewById<TextView>(R.id.text_fee_value).text.toString())
    }

    @Test
    fun takesCropsAndUploadsAPictureOfAtMost15MbThenSignsOut() {
        val uid = signInDoctor()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = open().get()

        // Chooses Camera in the picture dialog and expects an image-capture request. It then finds
        // the empty temp file that the screen made for the photo, fills it and returns RESULT_OK.
        fun takePhoto(write: (File) -> Unit): File {
            activity.findViewById<View>(R.id.button_edit_profile_pic).performClick()
            ShadowDialog.getLatestDialog().window!!.decorView.clickText("Camera")
            val capture = shadowOf(activity).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.action)
            // The length-0 filter skips the earlier, already filled photo, so on the second call
            // only the new file matches.
            val photo = app.cacheDir.listFiles { f -> f.name.startsWith("JPEG_temp_") && f.length() == 0L }!!.single()
            write(photo)
            shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent())
            return photo
        }
        // 15 × 1024 × 1024 + 1 = 15,728,641 bytes, one byte over the limit. The toast appears and
        // no crop is started.
        takePhoto { RandomAccessFile(it, "rw").use { file -> file.setLength(15L * 1024 * 1024 + 1) } }
        assertEquals("The file is larger than 15 MB.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivityForResult)
        val photo = takePhoto { file ->
            FileOutputStream(file).use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }

        // A small valid JPEG goes on to the crop screen. The crop result returns the file path,
        // which starts the upload.
        val crop = shadowOf(activity).nextStartedActivityForResult
        assertEquals(CropImageActivity::class.java.name, crop.intent.component!!.className)
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, Intent().putExtra(CropImageActivity.EXTRA_FILE_PATH, photo.path))
        idleUntil { FirebaseDatabase.valueAt("doctorProfiles/$uid/profileImageLastUpdatedOn") != null }
        assertTrue(FirebaseDatabase.valueAt("doctorProfiles/$uid/profileImageLastUpdatedOn") is Long)
        // The stored original is read back through its download URL's path and must not be empty.
        val stored = File(FirebaseStorage.getInstance().reference.child("profilePictures/$uid/original").downloadUrl.result.path!!)
        assertTrue(stored.length() > 0)

        // A refresh token for this device. Signing out is expected to remove it later, so the test
        // waits for that.
        val token = "refreshTokens/$uid/${TestDoctorApplication.DEVICE_ID}"
        FirebaseDatabase.getInstance().reference.child(token).setValue("token1")
        activity.findViewById<View>(R.id.button_sign_out).performClick()
        val entry = shadowOf(app).nextStartedActivity
        assertEquals(EntryActivity::class.java.name, entry.component!!.className)
        // EntryActivity must start with FLAG_ACTIVITY_CLEAR_TASK, and the Firebase user is cleared
        // straight away.
        assertTrue(entry.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertNull(FirebaseAuth.getInstance().currentUser)
        idleUntil { FirebaseDatabase.valueAt(token) == null }
        assertNull(FirebaseDatabase.valueAt(token))
    }

    @Test
    fun aPhotoTakenWhileTheScreenWasRecreatedGoesToTheCrop() {
        signInDoctor()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val screen = open()
        screen.get().findViewById<View>(R.id.button_edit_profile_pic).performClick()
        ShadowDialog.getLatestDialog().window!!.decorView.clickText("Camera")
        val capture = shadowOf(screen.get()).nextStartedActivityForResult
        // This test makes only one temp file, so the name prefix alone finds it.
        val photo = app.cacheDir.listFiles { f -> f.name.startsWith("JPEG_temp_") }!!.single()
        FileOutputStream(photo).use { Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }

        // e.g. the phone is turned while the camera is open
        screen.recreate()
        screen.get().onActivityResult(capture.requestCode, Activity.RESULT_OK, Intent())
        assertEquals(CropImageActivity::class.java.name, shadowOf(screen.get()).nextStartedActivityForResult.intent.component!!.className)
    }
}
