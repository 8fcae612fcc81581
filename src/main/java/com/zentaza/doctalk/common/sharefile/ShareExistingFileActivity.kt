/*
 * Lets a user pick one of their existing files from the inherited file list and send it, using
 * patient, doctor and sharer ids read from the launching intent that createIntent builds. Each
 * click logs an analytics event. Images go to a preview screen whose OK result carries the file
 * back; other files must be confirmed in a dialog. Both paths push a ShareButton intent into
 * shareFileSubject, which is composed through the view model. The resulting states drive a
 * progress dialog, toasts and finishing the activity.
 */
package com.zentaza.doctalk.common.sharefile

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.support.v4.view.MenuItemCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SearchView
import android.view.Menu
import android.view.MenuItem

import com.zentaza.doctalk.common.R
import com.zentaza.doctalk.common.analytics.AnalyticsManager
import com.zentaza.doctalk.common.helpers.DateTime
import com.zentaza.doctalk.common.imageviewer.ShareImagePreviewActivity
import com.zentaza.doctalk.common.models.File
import com.zentaza.doctalk.common.repos.messages.MessagesDao
import com.zentaza.doctalk.common.repos.messages.MessagesFbDao
import com.zentaza.doctalk.common.repos.messages.MessagesRepository
import com.zentaza.doctalk.common.viewfiles.BaseFilesAdapter
import com.zentaza.doctalk.common.viewfiles.FilesActivity
import com.google.firebase.database.FirebaseDatabase

import io.reactivex.subjects.PublishSubject

class ShareExistingFileActivity : FilesActivity() {
    /**
     * A PublishSubject only delivers to subscribers attached when it emits, so share requests rely
     * on the subscription made in onCreate already being in place.
     */
    private var shareFileSubject: PublishSubject<ShareExistingFileUiIntent.ShareButton> = PublishSubject.create()
    private lateinit var shareExistingFileViewModel: ShareExistingFileViewModel

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Must run before initRxViewBindings, because the binding calls bind() on the lateinit
        // view model and would throw if it were still unset.
        initViewModel()
        initRxViewBindings()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        // Only results with RESULT_OK are handled here. An OK result with any other request code
        // does nothing and does not reach super.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SHARE_IMAGE_RESULT_CODE) {
                val patientUid = intent.getStringExtra(EXTRA_PATIENT_UID)
                val doctorUid = intent.getStringExtra(EXTRA_DOCTOR_UID)
                val sharedBy = intent.getStringExtra(EXTRA_SHARED_BY)
                if (data != null) {
                    val file = data.getParcelableExtra<File>("EXTRA_FILE_RESULT")
                    shareFileSubject.onNext(
                        ShareExistingFileUiIntent.ShareButton(file, sharedBy, patientUid, doctorUid)
                    )
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun showEmpty(emptyDrawableRes: Int, emptyHeading: Int, emptyDescription: Int) {
        // The caller's heading and description ids are ignored in favour of share-specific
        // strings, while the drawable passes through unchanged.
        super.showEmpty(emptyDrawableRes, R.string.share_existing_file_empty_title, R.string.share_existing_file_empty_description)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar home arrow behaves the same as the back button.
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun createFilesAdapter(files: List<File>): BaseFilesAdapter {
        // Images (or files without a mime type) open a preview first;
        // other files are confirmed in a dialog before being shared
        return BaseFilesAdapter(this, files, object : BaseFilesAdapter.FileItemClickListener {
            override fun onFileItemClicked(file: File) {
                logFileSharingToAnalytics("messages", file)
                // A null mimeType gives null, which is not false, so it takes the preview branch;
                // "image/png" gives true and also previews; "application/pdf" gives false and
                // opens the confirm dialog.
                if (file.mimeType?.contains("image") != false) {
                    startActivityForResult(ShareImagePreviewActivity.createShareImagePreviewIntent(this@ShareExistingFileActivity, file),
                        SHARE_IMAGE_RESULT_CODE)
                } else {
                    showConfirmFileDialog(file)
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_share_existing_file, menu)
        val searchViewMenuItem = menu?.findItem(R.id.menu_files_search)
        // Assigns the inherited searchView field. fetchFiles then runs only after the menu and its
        // search view exist, so loading the files is tied to menu creation rather than to
        // onCreate.
        searchView = MenuItemCompat.getActionView(searchViewMenuItem) as SearchView
        fetchFiles()
        return true
    }

    private fun initRxViewBindings() {
        // Loading shows a progress dialog. Error and Success both hide it and close the screen,
        // and Error shows a toast only when it carries a message. InitialState or a null state
        // fall through to the empty branch and change nothing.
        addCreateSubscription(shareFileSubject
            .compose(shareExistingFileViewModel.bind())
            .subscribe { shareExistingFileUiState: ShareExistingFileUiState? ->
                when (shareExistingFileUiState) {
                    is ShareExistingFileUiState.Loading -> {
                        showProgressDialog("Sharing File...")
                    }
                    is ShareExistingFileUiState.Error -> {
                        hideProgressDialog()
                        if (shareExistingFileUiState.message != null) {
                            showToast(shareExistingFileUiState.message)
                        }
                        finish()
                    }
                    is ShareExistingFileUiState.Success -> {
                        hideProgressDialog()
                        showToast("File shared")
                        finish()
                    }
                    else -> {
                    }
                }
            })
    }

    /**
     * Builds the chain from the Firebase root reference to MessagesFbDao, MessagesRepository and
     * the view model, creating a new one on each onCreate.
     */
    private fun initViewModel() {
        val firebaseDatabase = FirebaseDatabase.getInstance()
        val databaseReference = firebaseDatabase.reference
        val messagesDao: MessagesDao = MessagesFbDao(databaseReference)
        val messagesRepository = MessagesRepository(messagesDao)
        shareExistingFileViewModel = ShareExistingFileViewModel(messagesRepository)
    }

    // Pops up an AlertDialog with a message displaying
    // name of the file - date of procedure of file - file type
    // asking the user to confirm if they want to share the file or not
    private fun showConfirmFileDialog(file: File) {
        // Prescriptions are dated by prescribedOn and every other type by testedOn.
        val dateTime = DateTime(if (file.type == File.PRESCRIPTION) file.prescribedOn else file.testedOn)
        val month = dateTime.fullMonth
        val dateString = getString(R.string.date_datewithsuffix_longmonth, dateTime.date, dateTime.dateSuffix, month)
        val fileType = file.type

        // For example, a prescription named scan.pdf produces Send "scan.pdf" which was prescribed
        // on, then the formatted date and a question mark.
        val dialogMessage = "Send \"${file.name}\" which was " +
                (if (fileType == File.PRESCRIPTION) {
                    "prescribed on "
                } else {
                    "tested on "
                }) +
                " $dateString?"
        // Send reads the three ids from the launching intent at click time and emits the share
        // request. Cancel has an empty handler, so the dialog simply dismisses.
        val alertDialog = AlertDialog.Builder(this)
            .setMessage(dialogMessage)
            .setPositiveButton("Send", DialogInterface.OnClickListener { _: DialogInterface?, _: Int ->
                val patientUid = intent.getStringExtra(EXTRA_PATIENT_UID)
                val doctorUid = intent.getStringExtra(EXTRA_DOCTOR_UID)
                val sharedBy = intent.getStringExtra(EXTRA_SHARED_BY)
                shareFileSubject.onNext(
                    ShareExistingFileUiIntent.ShareButton(file, sharedBy, patientUid, doctorUid)
                )
            })
            .setNegativeButton("Cancel", DialogInterface.OnClickListener { _: DialogInterface?, _: Int -> })
            .create()
        alertDialog.show()
    }

    private fun logFileSharingToAnalytics(origin: String, file: File) {
        val paramMap: MutableMap<String, Any> = HashMap()
        paramMap["origin"] = origin
        // Any type other than REPORT is logged as "prescription".
        paramMap["file"] = if (file.type == File.REPORT) "report" else "prescription"
        AnalyticsManager.client.logEvent(AnalyticsManager.EventType.SHARE_EXISTING_FILE_CLICKED, paramMap)
    }

    companion object {
        /**
         * Request code for the image preview; onActivityResult matches on it to recognise a
         * returned file.
         */
        private const val SHARE_IMAGE_RESULT_CODE = 110
        private const val EXTRA_PATIENT_UID = "EXTRA_PATIENT_UID"
        private const val EXTRA_DOCTOR_UID = "EXTRA_DOCTOR_UID"
        private const val EXTRA_SHARED_BY = "EXTRA_SHARED_BY"

        @JvmStatic
        fun createIntent(context: Context, patientUid: String, doctorUid: String, sharedBy: String): Intent {
            val intent = Intent(context, ShareExistingFileActivity::class.java)
            intent.putExtra(EXTRA_PATIENT_UID, patientUid)
            intent.putExtra(EXTRA_DOCTOR_UID, doctorUid)
            intent.putExtra(EXTRA_SHARED_BY, sharedBy)
            return intent
        }
    }
}
